/*
 * Sends analytics through EventTracker. reportConnectState tags a "connectView" event with the
 * given name and a Chinese label for the current WifiManager state. reportEvent sends one
 * key/value pair under any event name. Each call creates, fills and reports its own tracker at
 * once.
 */
package app.netutil;

import app.core.analytics.EventTracker;
import lib.qfq.wifi.network.NetworkStateMonitor;
import vip.qfq.wifi.manager.WifiManager;

public class ReportUtils {

    public static void reportConnectState(String eventName) {
        byte state = WifiManager.getInstance().getState();
        String netState = "";
        // -1 为无网络，4 为 Wi-Fi
        if (state == NetworkStateMonitor.STATE_NONE) {
            netState = "无网络";
        } else if (state == NetworkStateMonitor.STATE_WIFI) {
            netState = "Wi-Fi连接";
        } else {
            // Any state other than none or Wi-Fi lands here.
            netState = "非Wi-Fi连接";
        }
        EventTracker tracker = EventTracker.create("connectView");
        tracker.put("con_event", eventName);
        tracker.put("con_state", netState);
        tracker.report();
    }

    public static void reportEvent(String eventName, String key, String value) {
        EventTracker tracker = EventTracker.create(eventName);
        tracker.put(key, value);
        tracker.report();
    }
}
