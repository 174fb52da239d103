/*
 * Debug logging under one fixed tag; a null message logs as "null".
 */
package lib.qfq.wifi.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "QfqWifi";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
