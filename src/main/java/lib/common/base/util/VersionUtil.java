/*
 * Android version helpers: a check for API level Q or newer, and the app's own version name.
 */
package lib.common.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class VersionUtil {

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null version name and NameNotFoundException both return an empty string, so this
            // never returns null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
