/*
 * A process-wide singleton that keeps status callbacks and sends each location change to every one
 * of them as a byte code plus a text label.
 */
package lib.common.wifi.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callback.StatusCallback;

/**
 * Tells its callbacks when location is switched on (status 1) or off (status 0), fed by WifiHelper.
 */
public class LocationStateManager {
    private static final LocationStateManager INSTANCE = new LocationStateManager();
    /**
     * The copy-on-write list lets callbacks register or unregister during notifyChanged without an
     * exception, and the loop sees the list as it was when it began.
     */
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<>();

    public static LocationStateManager getInstance() {
        return INSTANCE;
    }

    public void register(StatusCallback callback) {
        callbacks.add(callback);
    }

    public void unregister(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyChanged(boolean enabled) {
        for (StatusCallback callback : callbacks) {
            callback.onStatus((byte) (enabled ? 1 : 0), enabled ? "定位开启" : "定位关闭");
        }
    }
}
