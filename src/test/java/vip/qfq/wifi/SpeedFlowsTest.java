/*
 * Robolectric tests for the speed-up, security-check and speed-test flows started from the home
 * screen, plus how the speed test shows numbers, ranks results and stops. setUp starts a
 * StubServer and pauses the Choreographer, so animation frames arrive only as the test moves the
 * looper clock in 10 ms steps through idle. Background measurement runs on real threads, so poll
 * mixes real sleeps with clock steps until a condition holds. Ad requests are checked through log
 * lines under the QfqAdLoaderUtil tag. uploadOverSlowLink sends traffic through Relay, a throttled
 * loopback proxy, to compare the shown upload speed with the bytes actually carried.
 */
package vip.qfq.wifi;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.BooleanSupplier;

import app.netutil.TimeRangeUtils;
import common.base.wifi.speed.SpeedTestListener;
import common.base.wifi.speed.SpeedTester;
import lib.app.base.util.SpHelper;
import stub.server.StubServer;
import vip.qfq.wifi.core.*;
import vip.qfq.wifi.core.SafetyInspectionActivity.InspectionItemHolder;
import vip.qfq.wifi.speed.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedFlowsTest {
    /**
     * Group 1 is the range text, such as "1M~5M" or "0M". Group 2 is the whole-number percent.
     */
    static final Pattern RESULT = Pattern.compile("当前网速相当于(.*)宽带\n领先全国(\\d+)%的用户");
    /**
     * The shared Lottie executor is saved because speedUpFlow replaces it. tearDown puts it back
     * for later tests.
     */
    static final Executor LOTTIE = LottieTask.EXECUTOR;
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        StubServer.useFor(server);
        // frames come as the looper clock moves, not all at once
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        LottieTask.EXECUTOR = LOTTIE;
        server.stop();
    }

    /** In 10 ms steps: a frame comes at every vsync. */
    static void idle(long ms) {
        // Any ms that is not a multiple of 10 rounds up. For example, idle(15) takes two steps and
        // moves 20 ms, and idle(5) still takes one step.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void poll(BooleanSupplier done) throws InterruptedException {
        // Five seconds of wall time are allowed, because the work waited on runs on real threads.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(10); // a pending layout's sync barrier lifts at a vsync
        }
    }

    /** Skips the Wi-Fi settings and the wallpaper chooser. */
    static Intent next(Activity a) {
        // Skipped intents are consumed from the queue, not put back. The method returns null once
        // the queue is empty.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (!Settings.ACTION_WIFI_SETTINGS.equals(i.getAction())
                    && !WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    static Intent await(Activity a) throws InterruptedException {
        // A one-element array lets the lambda hand out the intent it found.
        Intent[] got = new Intent[1];
        poll(() -> (got[0] = next(a)) != null);
        return got[0];
    }

    static IntentForResult forResult(Activity a) {
        for (IntentForResult f; (f = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            // Starts with no component, such as the settings actions started at launch, are
            // skipped. Only the first explicit for-result start is returned.
            if (f.intent.getComponent() != null) {
                return f;
            }
        }
        return null;
    }

    static Intent is(Class<?> c, Intent i) {
        // Fails when the intent targets another class. It returns the intent so calls can nest, as
        // in open.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, is(c, i)).setup().get();
    }

    /**
     * The 100 ms idle lets home finish its startup work before the tap.
     */
    static MainActivity homeTap(int button) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        home.findViewById(button).performClick();
        return home;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean checked(View item) {
        ImageView iv = item.findViewById(R.id.iv_loading);
        // An item counts as done only when its spinning animation is gone and its icon came from
        // ic_wifi_checked.
        return iv.getAnimation() == null
                && shadowOf(iv.getDrawable()).getCreatedFromResId() == R.mipmap.ic_wifi_checked;
    }

    static boolean asked(String ad) {
        // Matches the whole log message, such as "video net_boost_fullscreen", not a part of it.
        return ShadowLog.getLogsForTag("QfqAdLoaderUtil").stream().anyMatch(l -> l.msg.equals(ad));
    }

    /** Job 1: 一键加速 -> speed-up page (request 2), rocket, video, result back home. */
    @Test
    public void speedUpFlow() throws Exception {
        LottieTask.EXECUTOR = Runnable::run; // the rocket starts with the page
        MainActivity home = homeTap(R.id.btn_accelerate);
        // The speed-up page is started for result with request code 2, the same code the security
        // check uses.
        IntentForResult fr = forResult(home);
        assertEquals(2, fr.requestCode);
        WifiSpeedUpActivity up = open(WifiSpeedUpActivity.class, fr.intent);
        assertEquals("网络加速", up.titleView.getText().toString());
        // Opening the page stores the expiry time from TimeRangeUtils under
        // SHOW_SPEED_UP_EXPIRED_TIME.
        assertEquals(TimeRangeUtils.getExpiredTime(), SpHelper.getLong(up, "SHOW_SPEED_UP_EXPIRED_TIME"));
        int[] ids = {R.id.pnl_speed_up_item_1, R.id.pnl_speed_up_item_2, R.id.pnl_speed_up_item_3};
        String[] titles = {"清理加速", "网络信号增强", "进入智能加速通道"};
        assertTrue(up.rocketAnimation.isRunning());
        // The three items finish in order, one per second of looper time. Each starts unchecked
        // and is checked after its 1000 ms.
        for (int i = 0; i < 3; i++) {
            View item = up.findViewById(ids[i]);
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.titleTv)).getText().toString());
            assertFalse(checked(item));
            idle(1000);
            assertTrue(checked(item));
        }
        // Back is ignored until the rocket ends. Four hundred more ms still leave the page open,
        // and another 200 ms close it.
        up.onBackPressed();
        idle(400);
        assertFalse(up.isFinishing());
        idle(200); // the rocket (frames 1-105 at 30 fps) ends on the looper clock
        assertTrue(asked("video net_boost_fullscreen"));
        assertTrue(up.isFinishing());
        is(WifiSpeedUpFinishedActivity.class, next(up));
        Intent data = shadowOf(up).getResultIntent();
        assertEquals("net_speed_interaction", data.getStringExtra("INTERACTION_CODE"));
        // Feeding the result back to home, with its interaction code, makes home ask for the
        // interaction ad.
        shadowOf(home).receiveResult(fr.intent, shadowOf(up).getResultCode(), data);
        assertTrue(asked("interaction net_speed_interaction"));
    }

    /** Job 2: the result page counts up for 3 s; back only then. */
    @Test
    public void speedUpFinished() {
        WifiSpeedUpFinishedActivity f = Robolectric.buildActivity(WifiSpeedUpFinishedActivity.class).setup().get();
        idle(1500);
        // After 1.5 s the count has started, but it is below its final value.
        int mid = Integer.parseInt(text(f, R.id.tv_percent));
        f.onBackPressed();
        assertFalse(f.isFinishing());
        idle(1600);
        int n = Integer.parseInt(text(f, R.id.tv_percent));
        // The final percent lies between 15 and 25 and is above the midway reading.
        assertTrue(0 < mid && mid < n && n >= 15 && n <= 25);
        assertEquals("已加速" + n + "%", text(f, R.id.resultTv));
        assertEquals(View.GONE, f.findViewById(R.id.ll_speed_up_container).getVisibility());
        assertTrue(f.findViewById(R.id.ll_speed_up_result_container).isShown());
        f.findViewById(R.id.tv_action).performClick();
        // Once the count ends, the action button opens the speed test.
        is(SpeedTestActivity.class, next(f));
        f.onBackPressed();
        assertTrue(f.isFinishing());
    }

    /** Job 3: 安全检测 -> six checks, video, result page. */
    @Test
    @Config(qualifiers = "h800dp")
    public void securityCheckFlow() {
        MainActivity home = homeTap(R.id.btn_security_check);
        IntentForResult fr = forResult(home);
        assertEquals(2, fr.requestCode);
        SafetyInspectionActivity s = open(SafetyInspectionActivity.class, fr.intent);
        RecyclerView rv = s.findViewById(R.id.rv_list);
        idle(500);
        // At step k the status shows item k. Rows before k show their finish icon, where 0 is
        // VISIBLE, and the others keep it GONE. Back is ignored during the checks, and each step
        // lasts one second.
        for (int k = 0; k < 6; k++) {
            assertEquals(s.adapter.items.get(k), text(s, R.id.tv_status));
            for (int i = 0; i < 6; i++) {
                View done = ((InspectionItemHolder) rv.findViewHolderForAdapterPosition(i)).finishIcon;
                assertEquals(i < k ? 0 : View.GONE, done.getVisibility());
            }
            s.onBackPressed();
            assertFalse(s.isFinishing());
            idle(1000);
        }
        assertTrue(asked("video net_check_reward"));
        assertTrue(s.isFinishing());
        SafetyInspectionFinishedActivity f = open(SafetyInspectionFinishedActivity.class, next(s));
        f.findViewById(R.id.tv_action).performClick();
        is(SpeedTestActivity.class, next(f));
    }

    /** Job 4: 点击测速 -> measurement, temp page 2 s, video, result page. */
    @Test
    public void speedTestFlow() throws Exception {
        MainActivity home = homeTap(R.id.btn_speed_measurement);
        // The speed test is started plainly, so next reads it rather than forResult.
        SpeedTestActivity t = open(SpeedTestActivity.class, next(home));
        // The measurement runs on a real thread against the stub server, so the temp page is
        // awaited in wall time.
        SpeedTestTempActivity tmp = open(SpeedTestTempActivity.class, await(t));
        assertTrue(text(t, R.id.tv_delay).matches("\\d+") && text(t, R.id.tv_shake).matches("\\d+"));
        assertTrue((text(t, R.id.tv_download_tips) + text(t, R.id.tv_upload_tips)).matches("下载 [KMG]?B/s上传 [KMG]?B/s"));
        // Bandwidth is rounded up and shown without decimals. For example, 12.3 would show as
        // "13".
        assertEquals(String.format("%.0f", Math.ceil(t.bandwidth)), text(t, R.id.tv_bandwidth));
        assertFalse(asked("reward net_speed_reward"));
        idle(2000);
        // Two seconds on the temp page close both pages and ask for the reward ad.
        assertTrue(tmp.isFinishing() && t.isFinishing() && asked("reward net_speed_reward"));
        // -120 is the needle's angle at zero speed, as speedShownAndNeedle shows, so any real
        // measurement moves it.
        assertTrue(t.needleAngle > -120 && t.indicatorView.getRotation() == t.needleAngle);
        SpeedTestFinishedActivity f = open(SpeedTestFinishedActivity.class, next(t));
        for (int id : new int[]{R.id.tv_delay, R.id.tv_shake, R.id.tv_download_tips, R.id.tv_download_speed,
                R.id.tv_upload_tips, R.id.tv_upload_speed}) {
            assertEquals(text(t, id), text(f, id));
        }
        Matcher m = RESULT.matcher(text(f, R.id.tv_result));
        assertTrue(m.matches());
        // This expects a two-ended range. "20M~50M" becomes ["20", "50"], and the bandwidth must
        // fall in [20, 50).
        String[] r = m.group(1).replace("M", "").split("~");
        assertTrue(m.group(1), Integer.parseInt(r[0]) <= t.bandwidth && t.bandwidth < Integer.parseInt(r[1]));
    }

    /** Job 5: no connection: toast and Wi-Fi settings instead. */
    @Test
    public void buttonsWithoutConnection() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no active network, the broadcast below lets home see the change before the taps.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        for (int id : new int[]{R.id.btn_accelerate, R.id.btn_security_check, R.id.btn_speed_measurement}) {
            // The empty loop drains earlier for-result starts, so each button's own start is the
            // one read.
            while (shadowOf(home).getNextStartedActivityForResult() != null) {
            }
            ShadowToast.reset();
            home.findViewById(id).performClick();
            assertEquals("未连接Wi-Fi", ShadowToast.getTextOfLatestToast());
            IntentForResult f = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_WIFI_SETTINGS, f.intent.getAction());
            // Each button shows the same toast, then opens Wi-Fi settings with request 20014 and
            // nothing else.
            assertEquals(20014, f.requestCode);
            assertNull(shadowOf(home).getNextStartedActivityForResult());
        }
    }

    static SpeedTestActivity idleTester() {
        SpeedTestActivity t = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        // Stopping the tester lets the tests feed values by hand, without a live measurement
        // racing them.
        t.speedTester.stop();
        return t;
    }

    /** Tiers: the result range and the percent per bandwidth (Mbit/s). */
    @Test
    public void speedTiersAndRanges() {
        // Each case is a bandwidth in Mbit/s, the expected range text, and the lowest and highest
        // percent accepted. For example, 3.0 must read "1M~5M" with 10 to 20 percent. Zero gives
        // "0M" and exactly 0 percent.
        Object[][] cases = {{0.0, "0M", 0, 0}, {0.7, "1M", 10, 20}, {3.0, "1M~5M", 10, 20}, {40.0, "20M~50M", 20, 50},
                {120.0, "100M~150M", 50, 80}, {345.0, "300M~400M", 80, 95}};
        for (Object[] c : cases) {
            HashMap<String, Object> data = new HashMap<>();
            // The page reads its bandwidth as a string from a HashMap extra named "data".
            data.put("bandwidth", String.valueOf(c[0]));
            Intent i = new Intent().putExtra("data", data);
            Matcher m = RESULT.matcher(text(Robolectric.buildActivity(SpeedTestFinishedActivity.class, i).setup().get(), R.id.tv_result));
            assertTrue(m.matches());
            assertEquals(c[1], m.group(1));
            int n = Integer.parseInt(m.group(2));
            assertTrue(c[0] + ": " + n, n >= (int) c[2] && n <= (int) c[3]);
        }
    }

    /** Units, the 0.6015625 Mbit/s floor, rounding up, the needle per tier. */
    @Test
    public void speedShownAndNeedle() {
        SpeedTestActivity t = idleTester();
        long mb = 1024 * 1024;
        // Each case gives download and upload bytes per second, then the expected download figure
        // and unit, the upload figure and unit, the bandwidth text and the needle angle. Below
        // 1024 B/s a figure is shown whole. Above that it is divided by 1024 per unit, with two
        // decimals: 91750 / 1024 = 89.599 gives "89.60" KB/s. Bandwidth is download times 8 over
        // 1048576, so 91750 gives 0.70 Mbit/s, shown "1", and 5 MB/s gives 40. Five hundred B/s
        // gives 0.0038, which is under the floor and so shows "0".
        Object[][] cases = {{500L, 1536L, "500", "下载 B/s", "1.50", "上传 KB/s", "0", -120},
                {91750L, 3 * mb, "89.60", "下载 KB/s", "3.00", "上传 MB/s", "1", -99},
                {5 * mb, 3 * 1024 * mb, "5.00", "下载 MB/s", "3.00", "上传 GB/s", "40", 24},
                {30 * mb, 0L, "30.00", "下载 MB/s", "0", "上传 B/s", "240", 120}};
        int[] ids = {R.id.tv_download_speed, R.id.tv_download_tips, R.id.tv_upload_speed, R.id.tv_upload_tips, R.id.tv_bandwidth};
        for (Object[] c : cases) {
            t.showSpeed((long) c[0], (long) c[1]);
            // The 1100 ms lets the needle reach its angle before the rotation is read.
            idle(1100);
            for (int i = 0; i < ids.length; i++) {
                assertEquals(c[i + 2], text(t, ids[i]));
            }
            assertEquals((int) c[7], (int) t.indicatorView.getRotation());
        }
    }

    /** onComplete before onResult moves on too, and only once. */
    @Test
    public void callbacksInEitherOrder() throws Exception {
        SpeedTestActivity t = idleTester();
        // The listener is private in SpeedTester, so reflection reads it to call the callbacks
        // directly.
        Field f = SpeedTester.class.getDeclaredField("listener");
        f.setAccessible(true);
        SpeedTestListener l = (SpeedTestListener) f.get(t.speedTester);
        // onComplete alone starts nothing. The page waits for onResult too.
        l.onComplete(2048, 1024);
        assertNull(next(t));
        l.onResult(true, 12.4, 11.6, 3.2, 2.4);
        is(SpeedTestTempActivity.class, next(t));
        // The delay and jitter are shown as whole numbers, here 12 and 2.
        assertEquals("12", text(t, R.id.tv_delay));
        assertEquals("2", text(t, R.id.tv_shake));
        // A repeated onResult must not start the temp page a second time.
        l.onResult(true, 1, 1, 1, 1);
        assertNull(next(t));
    }

    /** Server stopped: both callbacks still come; the result shows 0M. */
    @Test
    public void failedMeasurementGoesOn() throws Exception {
        // The server stops before the page opens, so every request fails. The flow must still
        // reach the temp page and then the result.
        server.stop();
        SpeedTestActivity t = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        is(SpeedTestTempActivity.class, await(t));
        assertEquals("0", text(t, R.id.tv_bandwidth));
        idle(2000);
        String result = text(open(SpeedTestFinishedActivity.class, next(t)), R.id.tv_result);
        assertTrue(result, result.contains("0M宽带") && result.contains("领先全国0%"));
    }

    /** A slow uplink: the upload figure is what the link carried, not what the system buffered. */
    @Test
    public void uploadOverSlowLink() throws Exception {
        // The relay forwards to the stub server's port with 96 KiB/s upward and 2 MiB/s downward.
        Relay relay = new Relay(URI.create(server.getBaseUrl()).getPort(), 96 * 1024, 2 * 1024 * 1024);
        // Points the app's base URL at the relay, so the measurement traffic passes through its
        // throttle.
        System.setProperty("app.base.url", "http://127.0.0.1:" + relay.socket.getLocalPort() + "/");
        SpeedTestActivity t = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        Thread.sleep(4000); // download 2 s, upload about 2 s
        is(SpeedTestTempActivity.class, await(t));
        // Character 3 of a tip such as "上传 KB/s" is the unit letter. Its index in "BKMG" gives the
        // power of 1024, so K multiplies by 1024 and B by 1.
        double shown = Double.parseDouble(text(t, R.id.tv_upload_speed))
                * Math.pow(1024, "BKMG".indexOf(text(t, R.id.tv_upload_tips).charAt(3)));
        // Bytes of the last upward burst divided by its length in nanoseconds, scaled to bytes per
        // second.
        double carried = relay.upBytes * 1e9 / (relay.upLast - relay.upFirst);
        // Each figure must be within a factor of 1.5 of the other.
        assertTrue(shown + " / " + carried, shown < 1.5 * carried && carried < 1.5 * shown);
    }

    interface Io {
        void run() throws Exception;
    }

    /**
     * Exceptions are dropped, so a pipe ends quietly when its socket closes. Daemon threads do not
     * keep the JVM alive after the tests.
     */
    static void daemon(Io io) {
        Thread t = new Thread(() -> {
            try {
                io.run();
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** A loopback link to a port carrying up and down bytes per second; counts the last burst sent up. */
    static class Relay {
        /**
         * Port 0 picks a free port, with a backlog of 50, bound to loopback only.
         */
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * Pipe threads write these fields and the test thread reads them, so they are volatile.
         */
        volatile long upBytes, upFirst, upLast;

        Relay(int port, int up, int down) throws Exception {
            daemon(() -> {
                while (true) {
                    // Each accepted client gets its own connection to the target port and one pipe
                    // thread per direction.
                    Socket c = socket.accept(), s = new Socket(InetAddress.getLoopbackAddress(), port);
                    daemon(() -> pipe(c.getInputStream(), s.getOutputStream(), up, true));
                    daemon(() -> pipe(s.getInputStream(), c.getOutputStream(), down, false));
                }
            });
        }

        void pipe(InputStream in, OutputStream out, int rate, boolean up) throws Exception {
            // Each read takes at most 20 ms worth of bytes. At 96 KiB/s that is 98304 / 50 = 1966
            // bytes.
            byte[] buf = new byte[rate / 50];
            long due = 0;
            try {
                for (int n; (n = in.read(buf)) != -1; ) {
                    long now = System.nanoTime();
                    if (up && now - upLast > 300_000_000L) { // after a pause: a new burst
                        upBytes = 0;
                        upFirst = now;
                    }
                    // Taking the later of due and now stops idle time from building up as credit.
                    // Each 1966-byte chunk at 98304 B/s adds about 20 ms.
                    due = Math.max(due, now) + n * 1_000_000_000L / rate; // n bytes take n / rate seconds
                    Thread.sleep(Math.max(0, (due - System.nanoTime()) / 1_000_000));
                    out.write(buf, 0, n);
                    if (up) {
                        upBytes += n;
                        upLast = System.nanoTime();
                    }
                }
            } finally {
                // Closing the output passes end of stream to the other side when the input ends.
                out.close();
            }
        }
    }

    /** Leaving the page ends the measurement, or the checks. */
    @Test
    public void destroyStopsMeasurement() throws Exception {
        ActivityController<SpeedTestActivity> c = Robolectric.buildActivity(SpeedTestActivity.class).setup();
        // The page is destroyed right after setup, before the measurement can finish.
        c.pause().stop().destroy();
        // Waits until no thread named SpeedTester remains, meaning the measurement thread has
        // ended.
        poll(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(th -> th.getName().equals("SpeedTester")));
        idle(3000);
        // Three seconds later no temp page has started, and the download figure never left "0".
        assertNull(next(c.get()));
        assertEquals("0", text(c.get(), R.id.tv_download_speed));
        ActivityController<SafetyInspectionActivity> s = Robolectric.buildActivity(SafetyInspectionActivity.class).setup();
        idle(1500);
        // The checks are destroyed midway, after 1.5 s. Six more seconds must bring neither a
        // result page nor the reward video.
        s.pause().stop().destroy();
        idle(6000);
        assertNull(next(s.get()));
        assertFalse(asked("video net_check_reward"));
    }
}
