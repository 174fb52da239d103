package lib.app.wifi.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.qfq.wifi.network.NetworkStateMonitor;

/**
 * Hands Wi-Fi scan results, Wi-Fi connection changes and the location grant to their listeners.
 * WifiHelper's receivers and MainActivity's permission result feed it, on the main thread.
 */
public class NetworkStateManager {
    private static final NetworkStateManager INSTANCE = new NetworkStateManager();

    private final List<ScanListener> scanListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static NetworkStateManager getInstance() {
        return INSTANCE;
    }

    public void addScanListener(ScanListener l) {
        scanListeners.add(l);
    }

    public void addConnectionListener(ConnectionListener l) {
        connectionListeners.add(l);
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeScanListener(ScanListener l) {
        scanListeners.remove(l);
    }

    public void removeConnectionListener(ConnectionListener l) {
        connectionListeners.remove(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    /**
     * 定位权限结果：通知 Listener，并让扫描监听方重新读取列表
     */
    public void setLocationGranted(boolean granted) {
        byte state = (byte) (granted ? 1 : 0);
        for (Listener l : listeners) {
            l.onStateChanged(granted, state, "location");
        }
        notifyScanResults(granted);
    }

    // Wi-Fi 扫描结果到达
    public void notifyScanResults(boolean updated) {
        for (ScanListener l : scanListeners) {
            l.onScanResults(updated, (byte) (updated ? 1 : 0), "scan");
        }
    }

    // Wi-Fi 连接变化：state 4 已连接，-1 未连接；name 为 SSID
    public void notifyConnection(boolean connected, String name) {
        for (ConnectionListener l : connectionListeners) {
            l.onConnectionChanged(connected, connected ? NetworkStateMonitor.STATE_WIFI : NetworkStateMonitor.STATE_NONE, name);
        }
    }

    public interface ScanListener {
        void onScanResults(boolean updated, byte state, String message);
    }

    public interface ConnectionListener {
        void onConnectionChanged(boolean connected, byte state, String message);
    }

    public interface Listener {
        void onStateChanged(boolean granted, byte state, String message);
    }
}
