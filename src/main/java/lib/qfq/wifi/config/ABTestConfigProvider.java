package lib.qfq.wifi.config;

import java.util.ArrayList;
import java.util.List;

import vip.qfq.wifi.ab.ABTestConfig;

/**
 * Holds the A/B config TimerHelper loads. getConfig delivers it at once when loaded, otherwise
 * once setConfig stores it; setConfig(null) resets. Used on the main thread.
 */
public class ABTestConfigProvider {
    public interface Callback {
        void onConfig(ABTestConfig config);
    }

    private static ABTestConfig config;
    private static final List<Callback> pending = new ArrayList<>();

    public static synchronized void getConfig(Callback callback) {
        if (config != null) {
            callback.onConfig(config);
        } else {
            pending.add(callback);
        }
    }

    public static synchronized void setConfig(ABTestConfig newConfig) {
        config = newConfig;
        if (newConfig == null) {
            pending.clear(); // a reset: those still waiting are dropped too
            return;
        }
        List<Callback> waiting = new ArrayList<>(pending);
        pending.clear();
        for (Callback callback : waiting) {
            callback.onConfig(newConfig);
        }
    }
}
