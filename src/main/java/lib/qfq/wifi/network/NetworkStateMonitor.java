package lib.qfq.wifi.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Turns the active network into a state byte: -1 none, 4 Wi-Fi, 1 mobile (any other type).
 * Read once at init and again on every CONNECTIVITY_ACTION; the listener is called on the main thread.
 */
public class NetworkStateMonitor {
    public static final byte STATE_NONE = -1;
    public static final byte STATE_MOBILE = 1;
    public static final byte STATE_WIFI = 4;

    private static final NetworkStateMonitor INSTANCE = new NetworkStateMonitor();

    private Context appContext;
    private Listener listener;
    private byte state = STATE_NONE;
    private String name = "";
    private boolean known;

    public static NetworkStateMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Registers once per application context.
     */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == appContext) {
            return;
        }
        appContext = app;
        // a listener of an earlier application is dropped; setListener gives the new one the state
        listener = null;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                update(ctx);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        update(app);
    }

    /**
     * The current state, once known, is delivered to the new listener at once.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        if (known) {
            deliver(state, name);
        }
    }

    public byte getState() {
        return state;
    }

    private void update(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            state = STATE_NONE;
            name = "";
        } else {
            state = info.getType() == ConnectivityManager.TYPE_WIFI ? STATE_WIFI : STATE_MOBILE;
            name = info.getTypeName();
        }
        known = true;
        deliver(state, name);
    }

    private void deliver(byte s, String n) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (listener != null) {
                listener.onStateChanged(s, n);
            }
        } else {
            new Handler(Looper.getMainLooper()).post(() -> deliver(s, n));
        }
    }

    public interface Listener {
        void onStateChanged(byte state, String name);
    }
}
