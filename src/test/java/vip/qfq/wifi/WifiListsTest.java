/*
 * Robolectric tests for the home screen's two Wi-Fi lists: the free-network list with its connect
 * dialog, and the nearby list with its prompts, connect dialog, saved passwords and network
 * requests. They also cover listener cleanup, the guide overlay and the list's ordering rules.
 * RxJava's computation scheduler is replaced by a TestScheduler, and tap moves it one second
 * before each click, so the 800 ms click throttle never swallows a tap. setUp clears the listener
 * lists of three singleton state managers by reflection. launch sets scan results before building
 * MainActivity. Tests then change Wi-Fi, location, permission or network state through shadows and
 * send the matching broadcast.
 */
package vip.qfq.wifi;

import android.app.*;
import android.content.*;
import android.location.LocationManager;
import android.net.*;
import android.net.wifi.*;
import android.os.Looper;
import android.view.*;
import android.view.animation.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;

import lib.app.base.util.SpHelper;
import lib.app.wifi.network.NetworkStateManager;
import lib.common.wifi.manager.*;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import vip.qfq.wifi.core.MainActivity;
import vip.qfq.wifi.view.*;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.provider.Settings.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiListsTest {
    Application app = RuntimeEnvironment.getApplication();
    WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    TestScheduler clock = new TestScheduler(); // drives ViewClickUtils' 800 ms throttle
    /**
     * Set by launch and destroyed in tearDown, so each test must call launch.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Any request for the computation scheduler now gets the test clock.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        ShadowView.setUseRealViewAnimations(true); // emulated ones jump the clock
        // these keep earlier tests' listeners
        listeners().forEach(List::clear);
    }

    /**
     * Collects each field declared with exactly the type List in the three managers. A field
     * declared as ArrayList or another type is not included.
     */
    static List<List<?>> listeners() throws Exception {
        List<List<?>> all = new ArrayList<>();
        for (Object o : new Object[]{NetworkStateManager.getInstance(), WifiStateManager.getInstance(), LocationStateManager.getInstance()}) {
            for (Field f : o.getClass().getDeclaredFields()) {
                if (f.getType() == List.class) all.add((List<?>) get(o, f.getName()));
            }
        }
        return all;
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
        ShadowView.setUseRealViewAnimations(false);
        // Destroying home lets it unregister from the managers before the next test.
        controller.pause().stop().destroy();
    }

    static Object get(Object o, String name) throws Exception {
        // A Class argument reads a static field of that class. Any other object reads its own
        // instance field.
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    void launch(ScanResult... scan) {
        // Scan results are set first, so home's first read of the list already sees them.
        results(scan);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(100);
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    void results(ScanResult... r) {
        shadowOf(wm).setScanResults(new ArrayList<>(Arrays.asList(r)));
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void tap(View v) {
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        // performClick returns false when the view has no click listener, so the assert also
        // checks that the view is tappable.
        assertTrue(v.performClick());
        idle(50);
    }

    void send(String action) {
        app.sendBroadcast(new Intent(action));
    }

    void location(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
    }

    void nearby() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        location(true);
    }

    static ScanResult scan(String ssid, String bssid, int level, long ts) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.level = level;
        r.timestamp = ts;
        return r;
    }

    void connectedTo(String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(wm).setConnectionInfo(info);
    }

    ViewGroup list(int id) {
        // Lets list updates and layout finish before rows are read.
        idle(50);
        return activity.findViewById(id);
    }

    // rows shown: name (+"*" if its status shows), prompt, footer button if visible
    String rows(int id) {
        ViewGroup rv = list(id);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // A network row has nameTv and a prompt row has titleTv. The footer's moreTv counts
            // only while visible, giving strings such as "没有权限|立即授权" or "Home*|Cafe".
            View r = rv.getChildAt(i), status = r.findViewById(R.id.statusTv), more = r.findViewById(R.id.moreTv);
            TextView name = r.findViewById(R.id.nameTv), title = r.findViewById(R.id.titleTv);
            if (name != null) {
                out.add(name.getText() + (status != null && status.getVisibility() == View.VISIBLE ? "*" : ""));
            } else if (title != null || more.getVisibility() == View.VISIBLE) {
                out.add(((TextView) (title != null ? title : more)).getText().toString());
            }
        }
        return String.join("|", out);
    }

    View footer() {
        return list(R.id.realWifiView).findViewById(R.id.moreTv);
    }

    static String text(Dialog d, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(((TextView) d.findViewById(id)).getText().toString());
        }
        return String.join("|", out);
    }

    static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    NetflowRealWifiView real() {
        return activity.findViewById(R.id.realWifiView);
    }

    String started() {
        ShadowActivity.IntentForResult s = shadowOf(activity).getNextStartedActivityForResult();
        // Reads the next for-result start as its short class name, or its action when it has no
        // component, followed by the request code.
        return (s.intent.getComponent() != null ? s.intent.getComponent().getShortClassName() : s.intent.getAction()) + " " + s.requestCode;
    }

    @Test
    public void freeWifiDialogConnectsFailsOptimisesRetriesCancels() {
        launch();
        // A header row comes first, then three generated names. Element 2 is the second name,
        // which belongs to child row 2.
        String shown = rows(R.id.fakeWifiView), name = shown.split("\\|")[2];
        assertTrue(shown, shown.matches("附近免费WiFi(\\|[A-Z]{5}[0-9]{3}){3}"));
        View row = list(R.id.fakeWifiView).getChildAt(2);
        tap(row);
        Dialog d = ((NetflowFakeWifiView) activity.findViewById(R.id.fakeWifiView)).dialog;
        int[] ids = {R.id.titleTv, R.id.messageTv, R.id.infoTv, R.id.positiveButton, R.id.negativeButton};
        assertEquals(name + "|类型: 免费网络|连接人数: 10000+人|连接|取消", text(d, ids));
        ImageView icon = d.findViewById(R.id.imageIv);
        View ok = d.findViewById(R.id.positiveButton), cancel = d.findViewById(R.id.negativeButton);
        // Connecting swaps in the connecting icon and a rotate animation.
        tap(ok);
        Animation spin = icon.getAnimation();
        assertTrue(spin instanceof RotateAnimation);
        assertEquals(R.mipmap.ic_fake_wifi_connecting, res(icon));
        tap(ok); // ignored while connecting
        assertSame(spin, icon.getAnimation());
        // After 1.8 s the message moves on, and after 6 s in all the attempt fails. The spinner
        // stops and the texts change to the failure set.
        idle(1800);
        assertEquals("线路连接中...", text(d, R.id.messageTv));
        idle(4200);
        assertEquals(R.mipmap.ic_fake_wifi_failure + " null", res(icon) + " " + icon.getAnimation());
        assertEquals(name + "|附近免费WiFi连接数已满|请稍后再试|优化网络|继续尝试", text(d, ids));
        // The positive button now opens the speed-up page and closes the dialog.
        tap(ok);
        assertEquals(".core.WifiSpeedUpActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        assertFalse(d.isShowing());

        shadowOf(cm).setActiveNetworkInfo(null); // no network: 优化网络 hidden
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        tap(row);
        tap(ok);
        // After the failure with no network, the positive button stays GONE.
        idle(6100);
        assertEquals(View.GONE, ok.getVisibility());
        tap(cancel); // 继续尝试
        assertFalse(d.isShowing());
        tap(row);
        tap(ok);
        tap(cancel); // 取消 while connecting
        assertFalse(d.isShowing());
        // Seven seconds after cancelling, the message still shows the connecting text, because the
        // cancelled attempt never timed out into failure.
        idle(7000);
        assertEquals("线路连接中...", text(d, R.id.messageTv));
        tap(row);
        tap(ok);
        d.onBackPressed(); // back while connecting, then connect again: one timeout
        tap(row);
        tap(ok);
        idle(7000);
        // Only one failure follows, although two attempts were started.
        assertEquals("附近免费WiFi连接数已满", text(d, R.id.messageTv));
    }

    @Test
    public void nearbyListPromptsInOrderThenResults() {
        location(false);
        wm.setWifiEnabled(false);
        launch();
        // The prompts come in a fixed order: permission, then location, then Wi-Fi, then an empty
        // list, then results.
        assertEquals("没有权限|立即授权", rows(R.id.realWifiView));
        tap(list(R.id.realWifiView).getChildAt(0)); // a prompt row opens nothing
        assertNull(real().connectDialog);
        tap(footer());
        // The footer asks for the location permission with request code 123.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Granting through the result callback moves the list to the location prompt.
        activity.onRequestPermissionsResult(123, new String[]{ACCESS_FINE_LOCATION}, new int[]{0});
        assertEquals("请打开定位|开启定位", rows(R.id.realWifiView));
        tap(footer());
        assertEquals(ACTION_LOCATION_SOURCE_SETTINGS + " 20013", started());

        location(true);
        send(LocationManager.MODE_CHANGED_ACTION);
        assertEquals("请打开WiFi|立即开启", rows(R.id.realWifiView));
        tap(footer());
        assertEquals(ACTION_WIFI_SETTINGS + " 20014", started());

        wm.setWifiEnabled(true);
        send(WifiManager.WIFI_STATE_CHANGED_ACTION);
        assertEquals("暂无可用WiFi|刷新", rows(R.id.realWifiView));
        // Stronger signals come first, so Home at -40 lists above Cafe at -60.
        results(scan("Cafe", "c", -60, 1), scan("Home", "h", -40, 1));
        tap(footer()); // 刷新 reads again
        assertEquals("Home|Cafe", rows(R.id.realWifiView));

        connectedTo("c");
        send(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The connected network moves to the top with its status shown, whatever its signal.
        assertEquals("Cafe*|Home", rows(R.id.realWifiView));
        results(scan("Cafe", "c", -60, 1), scan("Home", "h", -40, 1), scan("Shop", "s", -30, 1));
        send(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The new, stronger Shop takes second place, above Home.
        assertEquals("Cafe*|Shop|Home", rows(R.id.realWifiView));
    }

    @Test
    public void connectDialogSavesPasswordAndRequestsNetwork() throws Exception {
        nearby();
        connectedTo("h");
        // Cafe's BSSID is a valid MAC address, so a network request can be built for it.
        launch(scan("Home", "h", -70, 1), scan("Cafe", "00:00:00:00:00:02", -50, 1));
        assertEquals("Home*|Cafe", rows(R.id.realWifiView));
        ViewGroup rv = list(R.id.realWifiView);
        tap(rv.getChildAt(0)); // the connected row opens nothing
        assertNull(real().connectDialog);
        tap(rv.getChildAt(1));
        Dialog d = real().connectDialog;
        assertEquals("true 连接Cafe", d.isShowing() + " " + text(d, R.id.titleTv));
        EditText pwd = d.findViewById(R.id.contentTv);
        ImageView eye = d.findViewById(R.id.pwdIv);
        tap(eye); // input type: text + visible password, then text + password
        // The first tap shows the password and the second hides it, each with a matching eye icon.
        assertEquals(0x91 + " " + R.mipmap.ic_wifi_pwd_show, pwd.getInputType() + " " + res(eye));
        tap(eye);
        assertEquals(0x81 + " " + R.mipmap.ic_wifi_pwd_hide, pwd.getInputType() + " " + res(eye));
        tap(d.findViewById(R.id.closeIv));
        assertFalse(d.isShowing());

        tap(rv.getChildAt(1));
        assertEquals("", pwd.getText().toString()); // nothing saved yet
        pwd.setText("secret123");
        tap(d.findViewById(R.id.positiveButton));
        // The password is saved under "wifi_pwd" followed by the SSID.
        assertEquals("secret123", SpHelper.getString(app, "wifi_pwdCafe"));
        ConnectivityManager.NetworkCallback cb = shadowOf(cm).getNetworkCallbacks().iterator().next();
        // The request sits in the shadow's static callback map, which is read by reflection to
        // reach the network specifier.
        Object registration = ((Map<?, ?>) get(ShadowConnectivityManager.class, "networkCallbacks")).get(cb);
        WifiNetworkSpecifier spec = (WifiNetworkSpecifier) ((NetworkRequest) get(registration, "request")).getNetworkSpecifier();
        assertEquals("Cafe 00:00:00:00:00:02 \"secret123\"", spec.ssidPatternMatcher.getPath() + " "
                + spec.bssidPatternMatcher.first + " " + spec.wifiConfiguration.preSharedKey);
        d.show();
        // The dialog is shown again so that onAvailable can be seen closing it.
        cb.onAvailable(ShadowNetwork.newInstance(7));
        assertFalse(d.isShowing());
        assertEquals(Collections.singleton(cb), shadowOf(cm).getNetworkCallbacks()); // the request stays
        tap(rv.getChildAt(1)); // the saved password stands in the field
        assertEquals("true secret123", d.isShowing() + " " + pwd.getText());
    }

    @Test
    public void closedHomeLeavesNoListeners() throws Exception {
        launch();
        controller.pause().stop().destroy();
        launch();
        for (List<?> l : listeners()) {
            // After the first home is destroyed, each list holds exactly one listener, the one
            // from the second home.
            assertEquals(1, l.size());
        }
    }

    @Test
    public void wifiGuideOverAccelerateStartsSpeedUp() {
        launch();
        activity.refreshNativeWifiFragment(); // the A/B "b" branch
        idle(50);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The guide is the last child added to the content view.
        ViewGroup guide = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        View button = activity.findViewById(R.id.btn_accelerate), finger = guide.getChildAt(0);
        int[] b = new int[2], f = new int[2];
        button.getLocationInWindow(b);
        finger.getLocationInWindow(f);
        // The finger's top-left corner must sit at the centre of the accelerate button.
        assertArrayEquals(new int[]{b[0] + button.getWidth() / 2, b[1] + button.getHeight() / 2}, f);
        // Tapping the guide removes it and starts the speed-up page with request code 2.
        tap(guide);
        assertNull(guide.getParent());
        assertEquals(".core.WifiSpeedUpActivity 2", started());
    }

    @Test
    public void rulesDedupeSortConfigPerCipherBadPassword() {
        // one row per SSID: the connected one, else stronger or newer; connected first, then strongest
        nearby();
        connectedTo("b1");
        launch(scan("A", "a1", -75, 1), scan("A", "a2", -40, 1), scan("B", "b1", -90, 1), scan("B", "b2", -20, 1),
                scan("C", "c1", -50, 1), scan("C", "c2", -80, 5), scan("D", "d", -70, 1), scan("", "", -10, 1));
        // B shows first because b1 is connected, despite -90. A keeps a2 at -40. C keeps c2, at
        // -80 but newer, so it sorts after D at -70. The entry with an empty SSID is dropped.
        assertEquals("B*|A|D|C", rows(R.id.realWifiView));
        NetflowRealWifiView view = real();
        // Expected values for each cipher: pre-shared key, hidden flag, key management, group
        // ciphers and pairwise ciphers. An unknown cipher leaves all of them unset.
        String[] c = {"NOPASS", "WEP", "WPA", "x"}, want = {"null false {0} {} {}", "\"pw\" true {0} {0, 1, 2, 3} {}",
                "\"pw\" true {1} {2, 3} {1, 2}", "null false {} {} {}"};
        for (int i = 0; i < 4; i++) { // pre-Q: the configuration per cipher
            WifiConfiguration w = view.buildWifiConfiguration("Home", "pw", "WIFICIPHER_" + c[i]);
            assertEquals("\"Home\" " + want[i], w.SSID + " " + w.preSharedKey + " " + w.hiddenSSID + " "
                    + w.allowedKeyManagement + " " + w.allowedGroupCiphers + " " + w.allowedPairwiseCiphers);
        }
        // row A's BSSID "a2" is no MAC address, so the request can't be built: a toast and no request
        tap(list(R.id.realWifiView).getChildAt(1));
        ((EditText) view.connectDialog.findViewById(R.id.contentTv)).setText("123");
        // The failure shows a toast, and no network callback is registered.
        tap(view.connectDialog.findViewById(R.id.positiveButton));
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
