// Stand-in for the maker's SDK: QfqManager, which holds the SDK config and reports when it is ready.
package vip.qfq.component.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import lib.app.base.config.SdkConfig;
import lib.qfq.component.config.AppConfig;

public class QfqManager {
    private static final QfqManager INSTANCE = new QfqManager();
    private final List<InitListener> pending = new ArrayList<>();
    private SdkConfig config;
    private AppConfig appConfig;
    private boolean ready;

    public interface InitListener {
        void onInit(boolean ready);
    }

    public static QfqManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application app, SdkConfig config) {
        this.config = config;
        appConfig = new AppConfig(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
        ready = true;
        for (InitListener l : pending) {
            report(l);
        }
        pending.clear();
    }

    /** Reports true on the main looper once init has run. */
    public synchronized void addInitListener(InitListener listener) {
        if (ready) {
            report(listener);
        } else {
            pending.add(listener);
        }
    }

    private void report(InitListener l) {
        new Handler(Looper.getMainLooper()).post(() -> l.onInit(true));
    }

    public SdkConfig getConfig() {
        return config;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }
}
