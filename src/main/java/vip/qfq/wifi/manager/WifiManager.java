/*
 * Tracks the device's network state and mirrors it in an ongoing notification. initialize wires
 * NetworkStateMonitor to onStateChanged, which publishes the state through LiveData and then asks
 * ABTestConfigProvider for the config. If resNotice is on, the notification is shown for WiFi or
 * mobile data, or cancelled when there is no network. Tapping the notification sends a broadcast
 * that ClickReceiver, registered once, turns into a launch of WifiSpeedUpActivity. The builder and
 * RemoteViews are cached on the singleton and reused across updates.
 */
package vip.qfq.wifi.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import lib.qfq.component.config.AppConfig;
import lib.qfq.component.notification.NotificationHelper;
import lib.qfq.wifi.config.ABTestConfigProvider;
import lib.qfq.wifi.network.NetworkStateMonitor;
import lib.qfq.wifi.util.LogUtil;
import lib.qfq.wifi.util.WifiHelper;

import vip.qfq.component.sdk.QfqManager;
import vip.qfq.wifi.R;
import vip.qfq.wifi.ab.ABTestConfig;
import vip.qfq.wifi.core.WifiSpeedUpActivity;
import vip.qfq.wifi.timer.TimerHelper;

public class WifiManager {

    /**
     * Created eagerly when the class loads; every caller shares this one instance and its cached
     * notification objects.
     */
    public static WifiManager instance = new WifiManager();

    public static WifiManager getInstance() {
        return instance;
    }

    public final MutableLiveData<Byte> wifiState = new MutableLiveData<>();

    private void updateNotification(byte state, Context context, ABTestConfig config) {
        if (config == null || !config.isResNotice()) {
            return;
        }

        // Cancelling notification 1120 also drops the cached builder and views, so the next show
        // builds them afresh.
        if (state == NetworkStateMonitor.STATE_NONE) {
            NotificationHelper.cancel(context, 1120);
            notificationBuilder = null;
            remoteViews = null;
        } else {
            // Any state other than STATE_NONE shows the notification, and only STATE_WIFI counts
            // as free.
            showNotification(context, state == NetworkStateMonitor.STATE_WIFI);
        }
    }

    private void onStateChanged(Context context, byte state, String name) {
        // LiveData allows setValue only on the main thread, so the monitor's listener must be
        // called there.
        wifiState.setValue(state);
        applyNotice(context, state);
    }

    public byte getState() {
        Byte value = this.wifiState.getValue();
        // The LiveData is empty before the first change, so STATE_NONE is returned until then.
        return value == null ? NetworkStateMonitor.STATE_NONE : value;
    }

    public LiveData<Byte> getStateData() {
        return wifiState;
    }

    public final void applyNotice(Context context, byte state) {
        // The config arrives through a callback, and the state and context captured here are
        // applied when it does.
        ABTestConfigProvider.getConfig(config -> updateNotification(state, context, config));
    }

    public void initialize(Context context) {
        if (context != null) {
            WifiHelper.init(context);

            NetworkStateMonitor.getInstance().init(context);
        }

        // 监听
        NetworkStateMonitor.getInstance().setListener((state, name) -> onStateChanged(context, state, name));
        // The listener is set even when context is null; in that case only the helper and monitor
        // init are skipped.
        TimerHelper.loadAbTestConfig(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("vip.qfq.wifi.notification");
        // Once per application: a re-created home page must not add a second receiver (one tap
        // would start the page twice), and the receiver must outlive the activity.
        if (clickContext != context.getApplicationContext()) {
            clickContext = context.getApplicationContext();
            clickContext.registerReceiver(new ClickReceiver(), filter);
        }
    }

    /**
     * Holds the application context that ClickReceiver is registered on; it is compared by
     * identity so the receiver is registered only once.
     */
    private Context clickContext;

    public RemoteViews remoteViews;
    public NotificationCompat.Builder notificationBuilder;

    public final void showNotification(Context context, boolean free) {
        if (context == null) {
            return;
        }
        // Built once and then reused; its tap action broadcasts vip.qfq.wifi.notification to
        // ClickReceiver rather than opening an activity.
        if (notificationBuilder == null) {
            LogUtil.d("展示");
            String channelId = context.getPackageName();
            String channelName = context.getPackageName();
            AppConfig config = QfqManager.getInstance().getAppConfig();
            // Falls back to the package name when no app config is available.
            if (config != null) {
                channelName = config.getAppName();
            }
            notificationBuilder = NotificationHelper.createBuilder(context, channelId, channelName, R.mipmap.ic_launcher);
            notificationBuilder.setOngoing(true).setAutoCancel(false);
            Intent intent = new Intent("vip.qfq.wifi.notification");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
        }

        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_wifi);
        }
        // free selects the WiFi labels shown in green; otherwise the mobile-data labels are shown
        // in blue.
        remoteViews.setTextViewText(R.id.tv_title, free ? "WiFi" : "流量");
        remoteViews.setTextViewText(R.id.tv_desc, free ? "免费" : "流量连接");
        remoteViews.setTextColor(R.id.tv_desc, Color.parseColor(free ? "#06DC85" : "#279EFF"));

        notificationBuilder.setCustomContentView(remoteViews);

        // Reusing id 1120 replaces the previous notification instead of adding another.
        NotificationHelper.show(context, 1120, notificationBuilder.build());
    }

    public static class ClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("vip.qfq.wifi.notification".equals(action)) {
                LogUtil.d("点击");
                Intent skipIntent = new Intent(context, WifiSpeedUpActivity.class);
                skipIntent.putExtra("LAUNCH_APP", true);
                // NEW_TASK is needed because a receiver context has no activity task, and
                // NO_ANIMATION skips the transition.
                skipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                PendingIntent pi = PendingIntent.getActivity(context, 0, skipIntent, PendingIntent.FLAG_UPDATE_CURRENT
                );
                //点击后进行跳转
                try {
                    // If the PendingIntent was cancelled, only a stack trace is printed and
                    // nothing is launched.
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
