/*
 * Tests the per-app usage features: the detail page, the two-step permission guide, and the
 * NetflowUtils helpers. The helpers tested include per-UID WiFi and mobile byte totals, per-sort
 * time ranges, package lookups and formatting. Fake packages, usage events and network stats are
 * fed through Robolectric shadows and dynamic proxies. The detail page is started from the intent
 * its own launch helper builds. Its rows are read back as one '|'-joined string of every TextView
 * in the list, which keeps each expected screen a single literal.
 */
package vip.qfq.wifi;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.netutil.NetflowUtils;
import vip.qfq.wifi.constant.AppUsageSortConstant;
import vip.qfq.wifi.usage.AppUsageDetailActivity;
import vip.qfq.wifi.usage.AppUsagePermissionGuideActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vip.qfq.wifi.constant.AppUsageSortConstant.*;

@RunWith(RobolectricTestRunner.class)
public class AppUsageTest {
    static final String CHAT = "com.demo.chat", NEWS = "com.demo.news";
    // 1536 bytes under the default locale, as formatBytes means it
    static final String KB = "1" + DecimalFormatSymbols.getInstance().getDecimalSeparator() + "5 KB";
    /**
     * Robolectric gives each test a fresh application, so packages and usage events added through
     * its shadows do not leak into other tests.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Re-checks done every 20 ms and drains the main looper after each sleep, so results posted
     * from background work get delivered. It fails with "timed out" once 5 s pass, and returns at
     * once if done already holds.
     */
    static void poll(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Walks the view tree depth-first, parents before children, adding each TextView's text
     * followed by '|'. For example, a group holding TextViews "a" and "b" gives "a|b|". Views
     * without text add nothing, but their children are still visited.
     */
    static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    static Calendar cal(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        return c;
    }

    /**
     * The four fields are never negative, so their sum is zero only when each is zero, that is
     * exactly at 00:00:00.000 local time.
     */
    static boolean midnight(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND) == 0;
    }

    /**
     * Registers a fake package with the shadow package manager. The label goes in
     * nonLocalizedLabel, so getAppLabel can read it without a resource lookup.
     */
    void install(String pkg, String label, int uid, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.uid = uid;
        pi.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /** Yesterday 10:00: NEWS in front for 3 s, then CHAT for 70 s, the last events. */
    void addEvents() {
        // The YESTERDAY range starts at midnight, as timeRangesPerSort checks, so setting only the
        // hour gives 10:00:00.000 yesterday.
        Calendar c = cal(NetflowUtils.getTimeRange(YESTERDAY)[0]);
        c.set(Calendar.HOUR_OF_DAY, 10);
        long t = c.getTimeInMillis();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // In UsageEvents.Event, type 1 is move-to-foreground and type 2 is move-to-background.
        // This gives NEWS one 3 s stretch and CHAT one 70 s stretch, from 10:00:03 to 10:01:13.
        shadowOf(usm).addEvent(NEWS, t, 1);
        shadowOf(usm).addEvent(NEWS, t + 3000, 2);
        shadowOf(usm).addEvent(CHAT, t + 3000, 1);
        shadowOf(usm).addEvent(CHAT, t + 73000, 2);
    }

    ActivityController<AppUsageDetailActivity> launch(String pkg) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The 1536 WiFi bytes and 1023 mobile bytes are what the KB and "1023 B" strings expect.
        // The intent is captured from the host activity rather than started, and then fed to the
        // detail activity's controller.
        AppUsageDetailActivity.launch(host, pkg, 1536, 1023, YESTERDAY.sortValue());
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals(AppUsageDetailActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(AppUsageDetailActivity.class, i);
    }

    String shown(AppUsageDetailActivity a) throws InterruptedException {
        // Waits for the loaded rows, then gives the main looper 100 ms so the RecyclerView can
        // bind them before its text is read.
        poll(() -> a.adapter.getData().size() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return texts(a.findViewById(R.id.recyclerView));
    }

    @Test
    public void detailShowsStretchesOfThePackage() throws Exception {
        // The uid 10123 and the label match what usagePerUidNeedsUsageAccess and
        // packageInfoAndFormatting use for the same package.
        install(CHAT, "聊天", 10123, 0);
        Drawable icon = new ColorDrawable(0xFF28CA71);
        shadowOf(app.getPackageManager()).setApplicationIcon(CHAT, icon);
        addEvents();
        AppUsageDetailActivity a = launch(CHAT).setup().get();
        assertEquals("昨日使用详情", a.titleView.getText().toString());
        // Shows the header rows, then one stretch row: 70 000 ms between foreground and background
        // formats as "1分钟 10秒". NEWS's events belong to another package, so they do not appear.
        assertEquals("聊天|" + CHAT + "|WiFi流量：" + KB + "|移动流量：1023 B|使用次数：1次|使用时长：1分钟 10秒|"
                + "10:00:03 - 10:01:13|1分钟 10秒|", shown(a));
        assertSame(icon, ((ImageView) a.findViewById(R.id.detailIconIv)).getDrawable());
    }

    @Test
    public void detailWithoutStretchOver5sShowsFooter() throws Exception {
        addEvents();
        // NEWS is not installed, so the label falls back to the package name. Its only stretch is
        // 3 s, which the test name says is not over 5 s. So the count and duration are zero and
        // only the empty-list footer row follows the header.
        assertEquals(NEWS + "|" + NEWS + "|WiFi流量：" + KB + "|移动流量：1023 B|使用次数：0次|使用时长：0秒|暂无使用记录|", shown(launch(NEWS).setup().get()));
    }

    @Test
    public void leavingTheDetailCancelsTheTask() throws Exception {
        addEvents();
        // create() does not run the main looper, so the result cannot arrive before destroy
        ActivityController<AppUsageDetailActivity> c = launch(CHAT).create();
        AppUsageDetailActivity a = c.get();
        c.destroy();
        // Destroying the page must drop its load task reference.
        assertNull(a.loadTask);
        // A full second of real time passes while the looper keeps running, and the adapter stays
        // empty, so the cancelled task delivered nothing.
        long end = System.currentTimeMillis() + 1000;
        poll(() -> System.currentTimeMillis() > end);
        assertEquals(0, a.adapter.getData().size());
    }

    @Test
    public void permissionGuideShowsAndClosesOnTap() {
        // Without the hasPkgName extra the guide shows its step-one title, and a tap anywhere on
        // contentPnl closes it.
        AppUsagePermissionGuideActivity a = Robolectric.setupActivity(AppUsagePermissionGuideActivity.class);
        assertEquals("1. 请找到【WiFi】，点击进入", ((TextView) a.findViewById(R.id.titleTv)).getText().toString());
        a.findViewById(R.id.contentPnl).performClick();
        assertTrue(a.isFinishing());

        // With hasPkgName set, a different layout is used: it has no titleTv, and the panel
        // carries the step-two text instead.
        Intent i = new Intent(app, AppUsagePermissionGuideActivity.class).putExtra("hasPkgName", 1);
        a = Robolectric.buildActivity(AppUsagePermissionGuideActivity.class, i).setup().get();
        assertNull(a.findViewById(R.id.titleTv));
        assertTrue(texts(a.findViewById(R.id.contentPnl)).contains("2. 打开【允许访问使用记录】开关"));
        a.findViewById(R.id.contentPnl).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * Builds fake per-UID stats keyed by the template's match rule. The arguments are interface,
     * uid, set, tag, rx bytes, rx packets, tx bytes, tx packets and operations. WiFi gives uid
     * 10123 100+50+10+5 = 165 bytes over two rows, and uid 10200 1+2 = 3 bytes. Any other rule
     * gives uid 10123 1000+24 = 1024 mobile bytes.
     */
    static NetworkStats stats(int rule) {
        NetworkStats s = new NetworkStats(0, 3);
        if (rule == NetworkTemplate.MATCH_WIFI) {
            return s.insertEntry("wlan0", 10123, 0, 0, 100, 1, 50, 1, 0)
                    .insertEntry("wlan0", 10123, 0, 0, 10, 1, 5, 1, 0)
                    .insertEntry("wlan0", 10200, 0, 0, 1, 1, 2, 1, 0);
        }
        return s.insertEntry("rmnet0", 10123, 0, 0, 1000, 1, 24, 1, 0);
    }

    @Test
    public void usagePerUidNeedsUsageAccess() {
        // The session proxy answers only getSummaryForAllUid, and returns null for every other
        // method. The service proxy hands back that same session for any call, so the real
        // NetworkStatsManager runs over the fake data.
        Object session = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{INetworkStatsSession.class},
                (p, m, a) -> m.getName().equals("getSummaryForAllUid") ? stats(((NetworkTemplate) a[0]).getMatchRule()) : null);
        NetworkStatsManager nsm = new NetworkStatsManager(app, (INetworkStatsService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{INetworkStatsService.class}, (p, m, a) -> session));
        // Rows are summed per uid, and the map keys are "u" followed by the uid.
        Map<String, Long> wifi = new HashMap<>();
        wifi.put("u10123", 165L);
        wifi.put("u10200", 3L);
        assertEquals(wifi, NetflowUtils.queryWifiUsage(app, nsm, 0, 1));
        assertEquals(Collections.singletonMap("u10123", 1024L), NetflowUtils.queryMobileUsage(app, nsm, 0, 1));

        // Once the usage-stats app op is set to ignored for this app, both queries return empty
        // maps instead of data.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertTrue(NetflowUtils.queryWifiUsage(app, nsm, 0, 1).isEmpty());
        assertTrue(NetflowUtils.queryMobileUsage(app, nsm, 0, 1).isEmpty());
    }

    @Test
    public void timeRangesPerSort() {
        long now = System.currentTimeMillis();
        // The range for sort value 9 is treated here as today: it starts at local midnight less
        // than a day ago and ends no earlier than now.
        long[] today = NetflowUtils.getTimeRange(AppUsageSortConstant.getSortEnum(9));
        assertTrue(midnight(cal(today[0])) && now - today[0] < 86400000L && today[1] >= now);
        long[] y = NetflowUtils.getTimeRange(YESTERDAY);
        Calendar c = cal(y[0]);
        c.add(Calendar.DAY_OF_MONTH, 1);
        // Yesterday ends exactly where today starts. Adding one calendar day, rather than 86 400
        // 000 ms, keeps the check true across days that are not 24 hours long.
        assertTrue(midnight(cal(y[0])) && y[1] == today[0] && c.getTimeInMillis() == today[0]);
        long[] w = NetflowUtils.getTimeRange(THIS_WEEK);
        // The week starts at Monday midnight, fewer than seven days before today's start.
        assertTrue(midnight(cal(w[0])) && cal(w[0]).get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
                && today[0] - w[0] < 7 * 86400000L && w[1] >= now);
        long[] m = NetflowUtils.getTimeRange(MONTH);
        // The month starts at midnight on day 1 of the current month.
        assertTrue(midnight(cal(m[0])) && cal(m[0]).get(Calendar.DAY_OF_MONTH) == 1
                && cal(m[0]).get(Calendar.MONTH) == cal(now).get(Calendar.MONTH) && m[1] >= now);
    }

    @Test
    public void packageInfoAndFormatting() {
        PackageManager pm = app.getPackageManager();
        install(CHAT, "聊天", 10123, 0);
        install(NEWS, "新闻", 10200, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // A missing package gives uid 0, its package name as the label, and is counted as a system
        // app. FLAG_UPDATED_SYSTEM_APP alone is enough to count as a system app.
        assertEquals(10123, NetflowUtils.getUid(pm, CHAT));
        assertEquals(0, NetflowUtils.getUid(pm, "com.missing"));
        assertEquals("聊天", NetflowUtils.getAppLabel(pm, CHAT));
        assertEquals("com.missing", NetflowUtils.getAppLabel(pm, "com.missing"));
        assertFalse(NetflowUtils.isSystemApp(pm, CHAT));
        assertTrue(NetflowUtils.isSystemApp(pm, NEWS));
        assertTrue(NetflowUtils.isSystemApp(pm, "com.missing"));
        assertTrue(NetflowUtils.hasSystemFlag(ApplicationInfo.FLAG_SYSTEM));

        // Durations drop partial seconds, so 59 999 ms shows as 59 s. 90 061 000 ms splits as 86
        // 400 000 (1 day) + 3 600 000 (1 h) + 60 000 (1 min) + 1 000 (1 s).
        assertEquals("1023 B", NetflowUtils.formatBytes(1023));
        assertEquals("59秒", NetflowUtils.formatDuration(59999));
        assertEquals("1天 1小时 1分钟 1秒", NetflowUtils.formatDuration(90061000));
    }
}
