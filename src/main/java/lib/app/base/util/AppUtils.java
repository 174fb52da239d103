package lib.app.base.util;

import android.content.Context;

public class AppUtils {
    private static final String KEY_AGREED_POLICY = "agreed_policy";

    /**
     * The consent the SDK's policy dialog records through setAgreedPolicy.
     */
    public static boolean hasAgreedPolicy(Context context) {
        return SpHelper.getBoolean(context, KEY_AGREED_POLICY, false);
    }

    public static void setAgreedPolicy(Context context, boolean agreed) {
        SpHelper.putBoolean(context, KEY_AGREED_POLICY, agreed);
    }
}
