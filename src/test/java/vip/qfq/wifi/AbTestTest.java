/*
 * Robolectric tests that run MainActivity against a local StubServer and check what follows the
 * first-launch wallpaper chooser. In variant A, WifiSpeedUpActivity opens once for request 2. In
 * variant B, a WifiGuideView points at the accelerate button. A failed request falls back to
 * speed-up, and a returning user skips the A/B step, seeing speed-up only when no future expiry is
 * stored. Two further tests check HttpRequest's callbacks and TimerHelper's config load. Because
 * HTTP replies arrive on other threads, the helpers poll with short sleeps while idling the main
 * looper.
 */
package vip.qfq.wifi;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lib.app.base.net.AppUrls;
import lib.app.base.util.HttpRequest;
import lib.app.base.util.SpHelper;
import lib.qfq.wifi.config.ABTestConfigProvider;
import stub.server.StubServer;
import vip.qfq.wifi.ab.ABTestConfig;
import vip.qfq.wifi.core.MainActivity;
import vip.qfq.wifi.core.WifiSpeedUpActivity;
import vip.qfq.wifi.timer.TimerHelper;
import vip.qfq.wifi.view.WifiGuideView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AbTestTest {
    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, and useFor points the app's base URL at it, which the
        // HTTP test confirms.
        server = StubServer.start();
        StubServer.useFor(server);
        app = RuntimeEnvironment.getApplication();
        // ABTestConfigProvider state is static and outlives each test, so this clears the config
        // and any callbacks still queued.
        ABTestConfigProvider.setConfig(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The home page comes up, the shell reports its state, the chooser opens for request 1 and returns.
    private MainActivity launch() {
        // setup drives the activity to resumed, and idling runs the work it posted during startup.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult picker;
        do { // the chooser, past what another test's page may have started
            picker = next(a);
        } while (!WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER.equals(picker.intent.getAction()));
        assertEquals(1, picker.requestCode);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, null);
        return a;
    }

    // Next started activity, skipping the Wi-Fi settings the home page opens without a network.
    private static IntentForResult next(Activity a) {
        IntentForResult r;
        do {
            // Each call pops one queued start, and null means the queue is empty.
            r = shadowOf(a).getNextStartedActivityForResult();
        } while (r != null && Settings.ACTION_WIFI_SETTINGS.equals(r.intent.getAction()));
        return r;
    }

    /**
     * Checks every 20 ms for about 5 seconds, idling the main looper between checks so main-thread
     * callbacks posted from network threads run. The last value decides the assertion, so a
     * condition met on the final check still passes.
     */
    private static void poll(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }

    private static IntentForResult awaitStarted(Activity a) throws InterruptedException {
        IntentForResult[] r = new IntentForResult[1];
        // A one-element array carries the result out of the lambda; each check pops starts through
        // next, consuming any skipped Wi-Fi settings starts.
        poll(() -> (r[0] = next(a)) != null);
        return r[0];
    }

    private static void assertSpeedUp(IntentForResult r) {
        assertEquals(WifiSpeedUpActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(2, r.requestCode);
    }

    /**
     * Searches only the content view's direct children, where show adds the overlay; returns null
     * when none is found.
     */
    private static WifiGuideView guide(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WifiGuideView) {
                return (WifiGuideView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void newUserVariantAOpensSpeedUpOncePerActivity() throws Exception {
        // All weight goes to the first variant.
        server.setAbWeights(100, 0);
        MainActivity a = launch();
        // The read defaults to true, so passing means the launch stored false.
        assertFalse(SpHelper.getBoolean(app, "is_new_user", true));
        assertSpeedUp(awaitStarted(a));
        assertNull(guide(a));

        // A second chooser result on the same activity runs nothing.
        shadowOf(a).receiveResult(new android.content.Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER),
                Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A null here means nothing beyond a skipped Wi-Fi settings start was launched.
        assertNull(next(a));
    }

    @Test
    public void newUserVariantBShowsGuideOverAccelerate() throws Exception {
        server.setAbWeights(0, 100);
        MainActivity a = launch();
        // Waits for the overlay, then idles once more so the posted finger placement has run
        // before the margins are read.
        poll(() -> guide(a) != null);
        shadowOf(Looper.getMainLooper()).idle();
        WifiGuideView g = guide(a);
        TextView anchor = a.findViewById(R.id.btn_accelerate);
        assertEquals("一键加速", anchor.getText().toString());
        int[] at = new int[2], self = new int[2];
        anchor.getLocationInWindow(at);
        g.getLocationInWindow(self);
        // Child 0 is the finger image, the only child the constructor adds.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) g.getChildAt(0).getLayoutParams();
        // This is the same formula as pointAt, recomputed from live positions.
        assertEquals(at[0] - self[0] + anchor.getWidth() / 2, lp.leftMargin);
        assertEquals(at[1] - self[1] + anchor.getHeight() / 2, lp.topMargin);
        // Variant B launches no speed-up page.
        assertNull(next(a));
    }

    @Test
    public void failedRequestOpensSpeedUpAndIsNotRetried() throws Exception {
        // With the server already down, the A/B request fails, yet speed-up must still open and
        // the new-user flag must still be cleared.
        server.stop();
        MainActivity a = launch();
        assertSpeedUp(awaitStarted(a));
        assertFalse(SpHelper.getBoolean(app, "is_new_user", true));
    }

    @Test
    public void returningUserSkipsRequestAndOpensSpeedUpOnlyWhenExpired() throws Exception {
        server.setAbWeights(0, 100); // a request would show the guide
        SpHelper.putBoolean(app, "is_new_user", false);
        MainActivity first = launch();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult r = next(first);
        assertSpeedUp(r);
        assertNull(guide(first));

        // Shown, the speed-up page stores the next expiry; a launch right after opens nothing.
        Robolectric.buildActivity(WifiSpeedUpActivity.class, r.intent).setup();
        assertTrue(SpHelper.getLong(app, "SHOW_SPEED_UP_EXPIRED_TIME") > System.currentTimeMillis());
        MainActivity second = launch();
        shadowOf(Looper.getMainLooper()).idle();
        for (IntentForResult o; (o = next(second)) != null; ) { // the shown page may go on to its result page
            assertNotEquals(new ComponentName(app, WifiSpeedUpActivity.class), o.intent.getComponent());
        }
        assertNull(guide(second));
    }

    @Test
    public void httpRequestCallsBackOnMainThreadAndFailsWithOnCompleteFalse() throws Exception {
        // The app must talk to this server's loopback address.
        assertEquals(server.getBaseUrl(), AppUrls.getBaseUrl());
        assertTrue(AppUrls.getBaseUrl().startsWith("http://127.0.0.1:"));
        server.setAbWeights(0, 100);
        List<Object> seen = new ArrayList<>();
        HttpRequest.ResponseCallback<JSONObject> cb = new HttpRequest.ResponseCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onSuccess(JSONObject json) {
                seen.add(Looper.myLooper() == Looper.getMainLooper());
                seen.add(json.optString("testid") + json.optString("parameters"));
            }

            @Override
            public void onComplete(boolean success) {
                seen.add(Looper.myLooper() == Looper.getMainLooper());
                seen.add(success);
            }
        };
        // enqueue returns before any callback runs, so the list stays empty until polling idles
        // the looper.
        HttpRequest.create(AppUrls.getBaseUrl(), "/Home/AbTest").addParam("testid", 7).enqueue(cb);
        assertTrue(seen.isEmpty());
        poll(() -> seen.size() == 4);
        // The expected values are: onSuccess ran on the main thread, testid and parameters
        // concatenate to "7b", then onComplete ran on the main thread with true.
        assertEquals(java.util.Arrays.asList(true, "7b", true, true), seen);

        // An error status (no testid) and a stopped server both end in onComplete(false) only.
        seen.clear();
        // Waiting for two entries lets this request finish before the server is stopped below.
        HttpRequest.create(AppUrls.getBaseUrl(), "Home/AbTest").enqueue(cb);
        poll(() -> seen.size() == 2);
        server.stop();
        HttpRequest.create(AppUrls.getBaseUrl(), "Home/AbTest").addParam("testid", 1).enqueue(cb);
        poll(() -> seen.size() == 4);
        // Each failure records only a main-thread flag and false, with no onSuccess entries.
        assertEquals(java.util.Arrays.asList(true, false, true, false), seen);
    }

    @Test
    public void serverServesAbConfigTimerHelperLoads() throws Exception {
        server.setResNotice(false);
        TimerHelper.loadAbTestConfig(app);
        ABTestConfig[] got = new ABTestConfig[1];
        // Since setUp cleared the config, this callback is queued and runs only when the load
        // calls setConfig.
        ABTestConfigProvider.getConfig(c -> got[0] = c);
        poll(() -> got[0] != null);
        // resNotice is false only if the server's override reached the parsed config.
        assertFalse(got[0].isResNotice());
        assertEquals(10, got[0].getPullUpNumber());
    }
}
