/*
 * Opens the system location settings screen for a result and does nothing for a null activity.
 */
package lib.common.wifi.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

public class LocationSettingsUtil {

    // 打开系统定位设置，结果回到 requestCode
    public static void open(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        // On a device with no such screen, ActivityNotFoundException is swallowed, so the caller
        // never receives a result.
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
