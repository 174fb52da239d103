/*
 * Writes daemon messages to the Android log under one fixed tag; debug messages are dropped, and
 * only warn and error reach the log.
 */
package app.daemon;

import android.util.Log;

public class DaemonLog {
    private static final String TAG="QfqDaemon";
    // 调试日志不输出
    public static void debug(String msg){
    }
    public static void error(String msg){
        Log.e(TAG, msg);
    }
    public static void warn(String msg){
        Log.w(TAG, msg);
    }
}
