/*
 * Tests how the home page, the ongoing notification and the connection reports follow the active
 * network. It also checks the application's SDK callbacks and the manifest-declared lifecycle
 * provider. Each test starts a stub server and clears the A/B config and the WifiManager
 * singleton's cached state. It also redirects analytics events into a list and subscribes to
 * NetworkEvents on the default EventBus. Connectivity changes are simulated by setting
 * Robolectric's active NetworkInfo and broadcasting CONNECTIVITY_ACTION. Screen starts are drained
 * from shadow queues, so each check sees only the starts caused by the action under test.
 */
package vip.qfq.wifi;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.analytics.EventTracker;
import app.netutil.ReportUtils;
import lib.app.wifi.event.NetworkEvent;
import lib.qfq.component.splash.lifecycle.LifecycleTracker;
import lib.qfq.component.splash.lifecycle.ProcessLifecycleTracker;
import lib.qfq.wifi.config.ABTestConfigProvider;
import stub.server.StubServer;
import vip.qfq.external_ad.QfqExternalAdManager;
import vip.qfq.external_ad.activity.MiddleActivity;
import vip.qfq.wifi.ab.ABTestConfig;
import vip.qfq.wifi.core.MainActivity;
import vip.qfq.wifi.core.WifiSpeedUpActivity;
import vip.qfq.wifi.manager.WifiManager;
import vip.qfq.wifi.setting.SettingActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeNetworkTest {
    /**
     * NONE is not a ConnectivityManager type; net() turns it into "no active network".
     */
    static final int WIFI = ConnectivityManager.TYPE_WIFI, MOBILE = ConnectivityManager.TYPE_MOBILE, NONE = -1;
    Application app = RuntimeEnvironment.getApplication();
    StubServer server;
    ActivityController<MainActivity> ctl;
    MainActivity act;
    /**
     * Each entry is the event name followed by its parameter map's string form, for example
     * "ev{k=v}".
     */
    final List<String> events = new ArrayList<>();
    final List<NetworkEvent> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The app's requests go to this per-test server, which tearDown stops after the activity
        // is destroyed.
        server = StubServer.start();
        StubServer.useFor(server);
        // WifiManager is reached through getInstance and keeps its state between tests. Its state,
        // notification builder and remote views are cleared so a previous test's notification
        // cannot carry over.
        ABTestConfigProvider.setConfig(null);
        WifiManager wm = WifiManager.getInstance();
        wm.wifiState.setValue(null);
        wm.notificationBuilder = null;
        wm.remoteViews = null;
        EventTracker.setSink((e, p) -> events.add(e + p));
        // Registering makes onNetwork collect each NetworkEvent posted on the default bus;
        // tearDown unregisters it.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        EventTracker.setSink(null);
        // ctl is set only by launch, so tests that never open the home page skip this.
        if (ctl != null) ctl.pause().stop().destroy();
        server.stop();
    }

    @Subscribe
    public void onNetwork(NetworkEvent e) {
        posted.add(e);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Checks every 20 ms while running the main looper, and fails after 5 s.
        for (long end = System.currentTimeMillis() + 5000; !cond.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /**
     * Receivers see only the broadcast, so the shadow's active network must be set before sending
     * it. The idle then delivers the broadcast.
     */
    void net(int type) {
        NetworkInfo info = type == NONE ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    MainActivity launch(int type) {
        // The network is set before the activity is built, so the first view already reflects it.
        net(type);
        ctl = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle();
        return act = ctl.get();
    }

    List<IntentForResult> started() {
        List<IntentForResult> list = new ArrayList<>();
        // Empties the activity's started-for-result queue into the list, and the application's
        // started-activity queue into nothing. Later checks then see only starts made after this
        // call.
        for (IntentForResult r; (r = shadowOf(act).getNextStartedActivityForResult()) != null; ) list.add(r);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return list;
    }

    IntentForResult wifiSettings(List<IntentForResult> list) {
        for (IntentForResult r : list) {
            // Only a WiFi-settings start with request code 20014 counts.
            if (Settings.ACTION_WIFI_SETTINGS.equals(r.intent.getAction()) && r.requestCode == 20014) return r;
        }
        return null;
    }

    void assertStatus(String text, int color, int icon) {
        TextView tv = act.findViewById(R.id.statusTv);
        assertEquals(text, tv.getText().toString());
        assertEquals(color, tv.getCurrentTextColor());
        ImageView iv = act.findViewById(R.id.imageIv);
        // The icon is compared by the resource id the drawable was created from, not by instance.
        assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    Notification notice() {
        // Returns the notification posted with id 1120, or null when none is showing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1120);
    }

    void assertNotice(String title, String desc, String color) {
        // Applies the RemoteViews to a real parent so the title and description can be read like
        // ordinary views.
        View v = notice().contentView.apply(app, new FrameLayout(app));
        assertEquals(title, ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
        TextView d = v.findViewById(R.id.tv_desc);
        assertEquals(desc, d.getText().toString());
        assertEquals(Color.parseColor(color), d.getCurrentTextColor());
    }

    void awaitConfig() throws InterruptedException {
        ABTestConfig[] got = new ABTestConfig[1];
        // Waits until the provider delivers a config to the callback, so later steps see the
        // server's answer rather than the null set in setUp.
        ABTestConfigProvider.getConfig(c -> got[0] = c);
        waitFor(() -> got[0] != null);
    }

    @Test
    public void statusFollowsTheNetworkLive() {
        launch(WIFI);
        // WiFi shows green; mobile data and no network share the blue colour but use different
        // text and icons.
        assertStatus("免费", Color.parseColor("#28CA71"), R.mipmap.ic_network_4_wifi);
        net(MOBILE);
        assertStatus("非Wi-Fi流量", Color.parseColor("#7990DF"), R.mipmap.ic_network_4_dataflow);
        net(NONE);
        assertStatus("网络未连接", Color.parseColor("#7990DF"), R.mipmap.ic_network_4_disconnect);
        net(WIFI);
        assertStatus("免费", Color.parseColor("#28CA71"), R.mipmap.ic_network_4_wifi);
    }

    @Test
    public void bigCircleOffWifiToastsAndOpensWifiSettings() {
        launch(MOBILE);
        started();
        events.clear();
        // Off WiFi, tapping the big circle shows a toast, opens WiFi settings for a result, and
        // records one connectView event.
        act.findViewById(R.id.imageIv).performClick();
        assertEquals("未连接Wi-Fi", ShadowToast.getTextOfLatestToast());
        assertNotNull(wifiSettings(started()));
        assertEquals(Arrays.asList("connectView{con_event=大圆圈点击, con_state=非Wi-Fi连接}"), events);

        // On WiFi, the same tap shows no new toast and starts nothing.
        net(WIFI);
        int toasts = shadowOf(app).getShownToasts().size();
        act.findViewById(R.id.imageIv).performClick();
        assertEquals(toasts, shadowOf(app).getShownToasts().size());
        assertTrue(started().isEmpty());
    }

    @Test
    public void settingsIconShowsAndOpensSettings() {
        launch(WIFI);
        started();
        View setting = act.findViewById(R.id.settingIv);
        assertEquals(View.VISIBLE, setting.getVisibility());
        setting.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstViewWithoutNetworkAsksLocationAndWifiSettings() {
        launch(NONE);
        // Opening without a network first asks for fine location with request code 123, and opens
        // WiFi settings.
        assertEquals(123, shadowOf(act).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(act).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        IntentForResult settings = wifiSettings(started());
        assertNotNull(settings);

        // MainActivity hands the denial to NetworkStateManager, whose listener (the home page) asks again
        act.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        assertEquals("请打开位置授权权限", ShadowToast.getTextOfLatestToast());

        // Returning from settings without a network posts no NetworkEvent. After WiFi connects,
        // the same result posts exactly one.
        shadowOf(act).receiveResult(settings.intent, 0, null);
        assertTrue(posted.isEmpty());
        net(WIFI);
        shadowOf(act).receiveResult(settings.intent, 0, null);
        assertEquals(1, posted.size());
    }

    @Test
    public void notificationFollowsTheNetworkWithResNotice() throws Exception {
        launch(WIFI);
        // The notification is not checked right after launch; this polls until it exists while the
        // looper runs.
        waitFor(() -> notice() != null);
        assertNotice("WiFi", "免费", "#06DC85");
        net(MOBILE);
        assertNotice("流量", "流量连接", "#279EFF");

        // a re-created home page (initialize again) still gives one start per tap
        act = ctl.recreate().get();
        idle();
        // Clears the starts made while recreating, so the tap's start is the only one left. The
        // null check below then proves the tap started exactly one activity.
        started();
        notice().contentIntent.send();
        idle();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiSpeedUpActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("LAUNCH_APP", false));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Losing the network removes the notification entirely.
        net(NONE);
        assertNull(notice());
    }

    @Test
    public void noNotificationWithoutResNotice() throws Exception {
        // Waiting for the config first makes sure the missing notification comes from the server's
        // setting and not from a config still in flight.
        server.setResNotice(false);
        launch(WIFI);
        awaitConfig();
        net(MOBILE);
        assertNull(notice());
    }

    @Test
    public void sdkCallbacksAndManifestProvider() throws Exception {
        WifiApplication wa = (WifiApplication) app;
        // The splash tip is a format string taking the progress percentage.
        assertEquals("免费Wi-Fi连接中...42%", String.format(wa.getSplashConfig().getLoadSplashTips(), 42));
        assertEquals(R.mipmap.bg_wallpaper, wa.getWallpaperResId());
        assertEquals(MainActivity.class, wa.getMainActivityClass());
        // The expected list is the external ad manager's white list followed by MiddleActivity, in
        // that order.
        List<String> white = new ArrayList<>(QfqExternalAdManager.getInstance().getWhiteList());
        white.add(MiddleActivity.class.getName());
        assertEquals(white, new ArrayList<>(wa.getActivityWhiteList()));
        // Robolectric 4.18 installs no manifest provider itself: create the one the manifest declares, as the system does
        ProviderInfo info = app.getPackageManager().resolveContentProvider("vip.qfq.wifi.lifecycle-process", 0);
        Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create();
        assertSame(app, LifecycleTracker.appContext);
        assertSame(app, ProcessLifecycleTracker.appContext);
    }

    @Test
    public void stateByteAndReports() {
        // Before initialize the state is -1, which the first report records as "无网络".
        assertEquals(-1, WifiManager.getInstance().getState());
        ReportUtils.reportConnectState("x");
        WifiManager.getInstance().initialize(app);
        // Each pair is a network type and the state byte it should give. Ethernet counts the same
        // as mobile (1), and no network gives -1.
        int[][] cases = {{WIFI, 4}, {MOBILE, 1}, {ConnectivityManager.TYPE_ETHERNET, 1}, {NONE, -1}};
        String[] names = {"Wi-Fi连接", "非Wi-Fi连接", "非Wi-Fi连接", "无网络"};
        for (int i = 0; i < cases.length; i++) {
            net(cases[i][0]);
            assertEquals(cases[i][1], WifiManager.getInstance().getState());
            ReportUtils.reportConnectState("x");
        }
        // A plain event is recorded as its name followed by its one-entry parameter map.
        ReportUtils.reportEvent("ev", "k", "v");
        List<String> want = new ArrayList<>();
        want.add("connectView{con_event=x, con_state=无网络}");
        for (String n : names) want.add("connectView{con_event=x, con_state=" + n + "}");
        want.add("ev{k=v}");
        assertEquals(want, events);
    }
}
