/*
 * A singleton that keeps marker callbacks and calls onChanged on each of them. The call carries no
 * state, so a callback cannot tell which way Wi-Fi changed.
 */
package lib.common.wifi.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callback.MarkerCallback;

/**
 * Tells its callbacks when Wi-Fi is switched on or off (fed by WifiHelper).
 */
public class WifiStateManager {
    private static final WifiStateManager INSTANCE = new WifiStateManager();
    /**
     * The copy-on-write list allows adding or removing a callback during notifyChanged, and the
     * change takes effect on the next call.
     */
    private final List<MarkerCallback> callbacks = new CopyOnWriteArrayList<>();

    public static WifiStateManager getInstance() {
        return INSTANCE;
    }

    public void register(MarkerCallback callback) {
        callbacks.add(callback);
    }

    public void unregister(MarkerCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyChanged() {
        for (MarkerCallback callback : callbacks) {
            callback.onChanged();
        }
    }
}
