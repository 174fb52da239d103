/*
 * Two helpers for background services. One checks whether a service is running by comparing its
 * class name against the system's running-service list. The other starts a service, logging any
 * failure instead of throwing it.
 */
package app.daemon.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import app.daemon.DaemonLog;

public class ServiceHelper {

    /**
     * A null class returns false at once; otherwise the check matches on the fully qualified class
     * name of each running service's component.
     */
    public static boolean isServiceRunning(final Context context, final Class<? extends Service> clazz) {
        if (clazz == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList =
                manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : serviceList) {
            if (clazz.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void startServiceSafely(Context context, Class<? extends Service> clazz) {
        DaemonLog.debug("startService :" + clazz.getSimpleName());
        if (context == null) {
            DaemonLog.warn("context == null");
            return;
        }
        // Any exception from startService is caught and only its message is logged, so the caller
        // never learns whether the start failed.
        try {
            DaemonLog.warn("startService");
            Intent service = new Intent(context, clazz);
            context.startService(service);
        }catch (Exception e){
            DaemonLog.error("startService error:"+e.getMessage());
        }

    }
}
