/*
 * Tests the home-key popup that an app start with privacy consent arms. It also tests the popup's
 * one-tap and auto-play speed-up flows, its close button, and two helpers: the service starter and
 * the WeChat API holder. A new start is simulated by creating a second WifiApplication on the test
 * app's base context and running its onCreate. A home press is simulated by broadcasting
 * CLOSE_SYSTEM_DIALOGS with a reason extra and reading the next started activity. setUp and
 * tearDown reset the shared auto-play flag, the regular-action state, the WeChat API and the
 * qfq.exAdTurn property. They also keep only each event's other_ad_event value.
 */
package vip.qfq.wifi;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.analytics.EventTracker;
import app.daemon.service.ServiceHelper;
import app.wechat.WxApiHolder;
import lib.app.base.util.AppUtils;
import vip.qfq.component.service.QfqUpdateService;
import vip.qfq.external_ad.QfqExternalAdManager;
import vip.qfq.external_ad.R;
import vip.qfq.external_ad.activity.HomeTriggerActivity;
import vip.qfq.external_ad.tool.RegularActionManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTriggerTest {
    private Application app;
    /**
     * Each entry is only the other_ad_event parameter of a tracked event.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The desktop template, RegularActionManager and WxApiHolder come from shared instances,
        // so each is put back to a known state before every test.
        autoPlay(false);
        RegularActionManager.getInstance().doNext(null);
        WxApiHolder.api = null;
        EventTracker.setSink((e, p) -> events.add(p.get("other_ad_event")));
    }

    @After
    public void tearDown() {
        autoPlay(false);
        EventTracker.setSink(null);
        // Only nothingArmedWithoutConsentOrWithExAdTurnOff sets this property, but clearing it
        // here keeps it from reaching the tests that follow.
        System.clearProperty("qfq.exAdTurn");
    }

    private static void autoPlay(boolean on) {
        QfqExternalAdManager.getInstance().getTemplate().getDesktop().setAutoPlay(on);
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs every task due by then; with 0 it runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lottie loads its composition on a background thread: poll it while the looper runs. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Unlike a fail-fast poll, this stops at the deadline and then checks done once more, so
        // the assertion reports the final state.
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The next start after the user agreed: the consent is in the app's storage, and the system
     * creates WifiApplication (Instrumentation.newApplication attaches it to the app's context) and
     * calls its onCreate, as ActivityThread does when a process starts.
     */
    private void startAppWithConsent() throws Exception {
        AppUtils.setAgreedPolicy(app, true);
        Application next = Instrumentation.newApplication(WifiApplication.class, app.getBaseContext());
        InstrumentationRegistry.getInstrumentation().callApplicationOnCreate(next);
        idle(0);
    }

    private Intent press(String reason) {
        // The reason extra decides the outcome: "homekey" starts the popup and "recentapps" starts
        // nothing. Null is returned when no activity was started.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        idle(0);
        return shadowOf(app).getNextStartedActivity();
    }

    private HomeTriggerActivity popup() throws Exception {
        startAppWithConsent();
        Intent started = press("homekey");
        return Robolectric.buildActivity(HomeTriggerActivity.class, started).setup().get();
    }

    private static String text(HomeTriggerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertSpedUp(HomeTriggerActivity a) throws InterruptedException {
        // Waits for the second panel, then expects the animation hidden and a sped-up percentage
        // between 10 and 30 inclusive.
        until(() -> a.findViewById(R.id.popLl2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.animationView).getVisibility());
        Matcher m = Pattern.compile("手机已优化提速(\\d+)%").matcher(text(a, R.id.battery_tip2));
        assertTrue(m.matches());
        int n = Integer.parseInt(m.group(1));
        assertTrue(n >= 10 && n <= 30);
    }

    @Test
    public void consentArmsHomeKeyPopup() throws Exception {
        startAppWithConsent();
        Intent started = press("homekey");
        assertEquals(HomeTriggerActivity.class.getName(), started.getComponent().getClassName());
        assertNull(press("recentapps"));
    }

    @Test
    public void nothingArmedWithoutConsentOrWithExAdTurnOff() throws Exception {
        // RuntimeEnvironment's WifiApplication was created without consent
        assertFalse(AppUtils.hasAgreedPolicy(app));
        assertNull(press("homekey"));
        // With exAdTurn set to "0", even a start with consent arms nothing.
        System.setProperty("qfq.exAdTurn", "0");
        startAppWithConsent();
        assertNull(press("homekey"));
    }

    @Test
    public void oneKeyTapSpeedsUpAndAckFinishes() throws Exception {
        HomeTriggerActivity a = popup();
        // Showing the popup records exactly one event, before any tap.
        assertEquals(Collections.singletonList("弹窗展示"), events);
        assertEquals("一键加速", text(a, R.id.battery_btn));
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        a.findViewById(R.id.battery_btn).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.popLl).getVisibility());
        assertTrue(((LottieAnimationView) a.findViewById(R.id.animationView)).isAnimating());
        assertSpedUp(a);
        // The last action stays unset after the speed-up and becomes HOME_AC only when the second
        // button is tapped. By then three events exist, the third being the second button's label.
        assertNull(RegularActionManager.getInstance().getLastAction());
        a.findViewById(R.id.battery_btn2).performClick();
        assertTrue(a.isFinishing());
        assertEquals(RegularActionManager.HOME_AC, RegularActionManager.getInstance().getLastAction());
        assertEquals(3, events.size());
        assertEquals("我知道了", events.get(2));
    }

    @Test
    public void autoPlayRunsProgressThenAnimation() throws Exception {
        autoPlay(true);
        HomeTriggerActivity a = popup();
        // After 1 s of auto play the progress bar shows and the button is disabled. Its text
        // carries a percentage strictly between 0 and 100.
        idle(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
        assertFalse(a.findViewById(R.id.battery_btn).isEnabled());
        Matcher m = Pattern.compile("手机自动加速中\\.\\.\\.(\\d+)%").matcher(text(a, R.id.battery_btn));
        assertTrue(m.matches());
        int n = Integer.parseInt(m.group(1));
        assertTrue(n > 0 && n < 100);
        // Robolectric's unpaused Choreographer plays the animation out within the idle that starts it
        idle(1100);
        // Another 1.1 s brings the count to 100%, after which the sped-up panel must follow.
        assertEquals("手机自动加速中...100%", text(a, R.id.battery_btn));
        assertSpedUp(a);
    }

    @Test
    public void closeButtonFinishesAndAsksNextAction() throws Exception {
        autoPlay(true);
        startAppWithConsent();
        ActivityController<HomeTriggerActivity> c = Robolectric.buildActivity(HomeTriggerActivity.class, press("homekey")).setup();
        HomeTriggerActivity a = c.get();
        // Closing partway through auto play finishes the page and still records HOME_AC as the
        // last action.
        idle(500);
        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
        assertEquals(RegularActionManager.HOME_AC, RegularActionManager.getInstance().getLastAction());
        c.pause().stop().destroy();
        idle(3000); // the progress stops with the page
        // Three seconds after destroy, the first panel is still showing, so the speed-up never
        // moved on to the animation.
        assertEquals(View.VISIBLE, a.findViewById(R.id.popLl).getVisibility());
    }

    @Test
    public void serviceHelperStartsAndFindsTheService() {
        // A real context starts the service. A null context starts nothing and logs "context ==
        // null" under the QfqDaemon tag.
        ServiceHelper.startServiceSafely(app, QfqUpdateService.class);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(QfqUpdateService.class.getName(), started.getComponent().getClassName());
        ServiceHelper.startServiceSafely(null, QfqUpdateService.class);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(ShadowLog.getLogsForTag("QfqDaemon").stream().anyMatch(l -> l.msg.equals("context == null")));

        // A service counts as running only once ActivityManager lists a RunningServiceInfo for its
        // component; a null class is never running.
        assertFalse(ServiceHelper.isServiceRunning(app, QfqUpdateService.class));
        // the system's answer once the service runs
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, QfqUpdateService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
        assertTrue(ServiceHelper.isServiceRunning(app, QfqUpdateService.class));
        assertFalse(ServiceHelper.isServiceRunning(app, null));
    }

    @Test
    public void weChatAbsentToastsAndGivesNull() {
        for (int i = 0; i < 2; i++) { // each call, the second one too
            ShadowToast.reset();
            // With WeChat not installed, getApi gives null and shows the same toast every time,
            // even though setUp cleared any cached api.
            assertNull(WxApiHolder.getApi(app, "wx0123456789abcdef"));
            assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        }
    }
}
