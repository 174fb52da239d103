/*
 * Registers one receiver per application context and sends each broadcast to a manager. Wi-Fi
 * state changes go to WifiStateManager. Scan results and connection changes go to
 * NetworkStateManager. Every other action goes to LocationStateManager with a freshly read
 * location flag. init also requests one scan right away, so scan results can arrive without
 * waiting for the system.
 */
package lib.qfq.wifi.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.netutil.GpsUtil;
import lib.app.wifi.network.NetworkStateManager;
import lib.common.wifi.manager.LocationStateManager;
import lib.common.wifi.manager.WifiStateManager;

/**
 * Registers the Wi-Fi state, scan results, Wi-Fi connection and location mode receivers that feed
 * WifiStateManager, NetworkStateManager and LocationStateManager.
 */
public class WifiHelper {
    private static Context appContext;

    public static synchronized void init(Context context) {
        // If there is no application context, the given context is used, and comparing by identity
        // with the stored one makes a repeat init a no-op.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == appContext) {
            return;
        }
        // This is stored before registering, under the class lock, so concurrent calls with the
        // same context register once.
        appContext = app;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onEvent(ctx, intent);
            }
        }, filter);
        // A SecurityException from startScan is ignored, so only broadcasts the system sends on
        // its own arrive.
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            try {
                wm.startScan();
            } catch (SecurityException ignored) {
            }
        }
    }

    private static void onEvent(Context ctx, Intent intent) {
        // String.valueOf turns a null action into "null", which falls through to the default case.
        String action = String.valueOf(intent.getAction());
        switch (action) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // WIFI_STATE_UNKNOWN, which is used when the extra is missing, is not a
                // transitional state, so it also notifies.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // 只关心开、关两个结果
                if (state != WifiManager.WIFI_STATE_ENABLING && state != WifiManager.WIFI_STATE_DISABLING) {
                    WifiStateManager.getInstance().notifyChanged();
                }
                break;
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                // A missing EXTRA_RESULTS_UPDATED counts as updated.
                NetworkStateManager.getInstance().notifyScanResults(intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                // The connection counts as connected only when the NetworkInfo extra is present
                // and connected; a missing WifiInfo sends an empty SSID.
                NetworkStateManager.getInstance().notifyConnection(info != null && info.isConnected(), wifiInfo == null ? "" : wifiInfo.getSSID());
                break;
            // Both location actions land here; the flag is read from GpsUtil rather than from the
            // intent.
            default:
                // 定位开关变化
                LocationStateManager.getInstance().notifyChanged(GpsUtil.isLocationEnabled(ctx));
                break;
        }
    }
}
