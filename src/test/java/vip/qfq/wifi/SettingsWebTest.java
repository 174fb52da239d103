/*
 * Robolectric tests for the settings screen, web page routing, the web fragment's show and hide
 * calls into the page, its mixed-content setting, and the update dialog. Tests that need a backend
 * start a StubServer and point the app at it. tearDown stops that server, clears the two base-URL
 * properties and restores the SDK config that the web-fragment test replaced. The click helper
 * taps a view, drains the main looper and returns the next started activity. The toolbar helper
 * checks the JSON "options" extra that web intents carry. Each test drives real activities and
 * checks the intents, dialogs, toasts, services or JavaScript calls they produce.
 */
package vip.qfq.wifi;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Pattern;

import app.update.UpdateDialog;
import app.util.PageRouter;
import app.web.CommonWebFragment;
import common.base.wifi.setting.SettingFragmentProvider;
import lib.app.base.config.SdkConfig;
import lib.app.base.net.AppUrls;
import stub.server.StubServer;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.service.QfqUpdateService;
import vip.qfq.sdk.ad.inner.entities.QfqUpdateInfoModel;
import vip.qfq.wifi.core.MainActivity;
import vip.qfq.wifi.setting.SettingActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsWebTest {
    /**
     * The part of a timed query that follows the random "r=" number: version, channel and app id,
     * in that order. A full timed URL is the web base plus a path, then "?r=", then digits, then
     * this string.
     */
    static final String QUERY = "&_av=1.0.0&_ch=default&_appid=YOUR_APP_ID";
    StubServer server;
    SdkConfig config;

    /**
     * Runs even when a test fails, so a running server or a replaced SDK config does not leak into
     * the next test in the same JVM.
     */
    @After
    public void tearDown() {
        if (server != null) server.stop();
        // The URL overrides are cleared so the next test starts from the app's default base URLs.
        System.clearProperty("app.base.url");
        System.clearProperty("app.web.base.url");
        // config is non-null only after webFragmentInAHostTellsThePageOncePerChange saved it, so
        // the SDK is re-initialised only when a test changed it.
        if (config != null) QfqManager.getInstance().init(RuntimeEnvironment.getApplication(), config);
    }

    /**
     * Runs every task already due on the main looper without moving its clock, so work posted by a
     * click finishes before the test asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the click started no activity. Any activity started before the click must
     * be drained first, or it would be returned instead.
     */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Fails on a missing key through JSONException. It returns the parsed options so callers can
     * check further fields such as buttonInfo.
     */
    static JSONObject toolbar(Intent i, String title) throws Exception {
        JSONObject o = new JSONObject(i.getStringExtra("options"));
        assertEquals("#ee4235", o.getJSONObject("toolbar").getString("toolbarBgColor"));
        assertEquals(title, o.getJSONObject("toolbar").getString("title"));
        assertFalse(o.getJSONObject("statusbar").getBoolean("isPenetrable"));
        return o;
    }

    @Test
    public void settingsIconOpensSettingsAndItsThreePages() throws Exception {
        server = StubServer.start();
        StubServer.useFor(server);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The loop below empties the started-activity queue, so that click returns the intent from
        // the settings icon rather than one queued at startup.
        ShadowActivity sm = shadowOf(main);
        while (sm.getNextStartedActivity() != null) ; // Wi-Fi settings, wallpaper chooser
        Intent open = click(main, R.id.settingIv);
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());

        // Robolectric only records the intent, so the settings activity is built from it by hand
        // to continue the flow.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        assertEquals("设置", ((TextView) s.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(s.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingFragmentProvider.SettingFragment);
        String web = server.getBaseUrl();
        // Each pair is a view id and the page path it must open. The URL must be the server base,
        // then the path, then "?r=", then digits, then QUERY. Pattern.quote keeps "?" and "."
        // literal around the \d+ part.
        for (Object[] p : new Object[][]{{R.id.userProtocolTv, "page/help/protocol"}, {R.id.privacyProtocolTv, "page/help/privacy_protocol"}}) {
            Intent i = click(s, (Integer) p[0]);
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertTrue(i.getDataString(), i.getDataString().matches(Pattern.quote(web + p[1] + "?r=") + "\\d+" + Pattern.quote(QUERY)));
            // The two protocol pages open without toolbar options, unlike the feedback page below.
            assertNull(i.getStringExtra("options"));
        }
        // Feedback uses the plain path with no query at all, and it carries toolbar options.
        Intent f = click(s, R.id.feedbackTv);
        assertEquals(web + "page/help/feedbacklist", f.getDataString());
        JSONObject b = toolbar(f, "意见反馈").getJSONObject("buttonInfo");
        assertTrue(b.getBoolean("hasRefresh") && b.getBoolean("hasBack") && b.getBoolean("hasClose"));
        assertFalse(b.getBoolean("hasInterceptBackBtn") || b.getBoolean("hasPullToRefresh"));
    }

    @Test
    public void pageRouterOpensEachPageFromAnActivity() throws Exception {
        // A bare Activity is enough as host, because the test reads only the intents it records.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        // No server is started here, so pages resolve against the default web base URL.
        String web = AppUrls.getWebBaseUrl();
        PageRouter.openProfile(a);
        Intent i = sa.getNextStartedActivity();
        assertEquals(web + "page/member/bind", i.getDataString());
        toolbar(i, "个人资料");
        PageRouter.openCashout(a);
        i = sa.getNextStartedActivity();
        // Cashout is the only page here whose URL carries the untimed query from buildQuery.
        assertEquals(web + "page/account/cashout?_av=1.0.0&_ch=default&_appid=YOUR_APP_ID", i.getDataString());
        toolbar(i, "提现");
        PageRouter.openCashoutList(a);
        i = sa.getNextStartedActivity();
        assertEquals(web + "page/account/cashoutlist", i.getDataString());
        toolbar(i, "提现明细");
        // A full URL is used as given, and a blank title of spaces yields an empty toolbar title.
        PageRouter.openWebPageWithTitle(a, "https://127.0.0.1/x?y=1", "  ");
        i = sa.getNextStartedActivity();
        assertEquals("https://127.0.0.1/x?y=1", i.getDataString()); // used as it is
        toolbar(i, "");

        // Home goes to the base URL, not the web base, with a signed query. The sign is checked
        // only as 64 lowercase hex digits, and the intent has no options extra.
        PageRouter.openHome(a);
        i = sa.getNextStartedActivity();
        assertTrue(i.getDataString().startsWith(AppUrls.getBaseUrl() + "home/demouser?"));
        Uri u = i.getData();
        assertEquals("YOUR_APP_ID", u.getQueryParameter("appid"));
        assertEquals("2.0.6-ks", u.getQueryParameter("_component"));
        assertTrue(u.getQueryParameter("time").matches("\\d+"));
        assertTrue(u.getQueryParameter("sign").matches("[0-9a-f]{64}"));
        assertNull(i.getStringExtra("options"));
    }

    @Test
    public void pageRouterRules() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A null activity, and an empty or null path, must each start nothing and throw nothing.
        PageRouter.openWebPage(null, 0, "page/x", null);
        PageRouter.openWebPage(a, 0, "", null);
        PageRouter.openWebPage(a, 0, null, null);
        assertNull(shadowOf(a).getNextStartedActivity());
        // buildQuery starts with "?". buildQueryWithTime puts "r=" and digits first and then
        // appends QUERY.
        assertEquals("?_av=1.0.0&_ch=default&_appid=YOUR_APP_ID", PageRouter.buildQuery(a));
        assertTrue(PageRouter.buildQueryWithTime(a).matches("\\?r=\\d+" + Pattern.quote(QUERY)));
    }

    /** Starts its web view at the platform's default NEVER_ALLOW, which Robolectric's settings lack. */
    public static class Web extends CommonWebFragment {
        /**
         * Ensures the reset happens only once, so a mode set later through this getter is not
         * overwritten.
         */
        boolean set;

        @Override
        public WebView getWebView() {
            // The reset waits for the first non-null view, because the base fragment has no web
            // view before its view is created.
            if (!set && super.getWebView() != null) {
                set = true;
                super.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            return super.getWebView();
        }
    }

    @Test
    public void webFragmentInAHostTellsThePageOncePerChange() {
        // Saves the current config so tearDown can restore it.
        config = QfqManager.getInstance().getConfig();
        QfqManager.getInstance().init(RuntimeEnvironment.getApplication(),
                new SdkConfig.Builder().setAppId("YOUR_APP_ID").setMixedContentAllowed(true).build());
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fm = c.get().getSupportFragmentManager();
        CommonWebFragment f = new Web();
        // commitNow attaches the fragment synchronously, so its web view and first show call exist
        // on the next line.
        fm.beginTransaction().add(android.R.id.content, f).commitNow();
        ShadowWebView w = shadowOf(f.getWebView());
        // The config that allows mixed content overrides the NEVER_ALLOW start set by Web.
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, f.getWebView().getSettings().getMixedContentMode());
        assertEquals("javascript:webOnShow()", w.getLastEvaluatedJavascript());
        fm.beginTransaction().hide(f).commitNow();
        assertEquals("javascript:webOnHide()", w.getLastEvaluatedJavascript());
        fm.beginTransaction().show(f).commitNow();
        assertEquals("javascript:webOnShow()", w.getLastEvaluatedJavascript());
        c.pause();
        assertEquals("javascript:webOnHide()", w.getLastEvaluatedJavascript());
        // "mark" is a sentinel. If the hide below sent another script, the last evaluated script
        // would no longer be "mark".
        f.getWebView().evaluateJavascript("mark", null);
        fm.beginTransaction().hide(f).commitNow(); // already hidden from the page: no second webOnHide
        assertEquals("mark", w.getLastEvaluatedJavascript());
        c.resume();
        assertEquals("javascript:webOnShow()", w.getLastEvaluatedJavascript());

        // without the config's consent mixed content stays blocked
        QfqManager.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig.Builder().build());
        CommonWebFragment g = new Web();
        fm.beginTransaction().add(android.R.id.content, g).commitNow();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, g.getWebView().getSettings().getMixedContentMode());
    }

    /**
     * must 0 gives an optional update and 1 a forced one. The message and apk URL embed must, so
     * each dialog can be told apart.
     */
    static UpdateDialog show(Activity a, int must) {
        QfqUpdateInfoModel m = new QfqUpdateInfoModel();
        m.must = must;
        m.content = "修复问题" + must;
        m.apk = AppUrls.getBaseUrl() + "app" + must + ".apk";
        UpdateDialog d = new UpdateDialog(a, m);
        d.show();
        idle();
        return d;
    }

    @Test
    public void optionalUpdateDownloadsThroughTheService() {
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        UpdateDialog d = show(a, 0);
        assertEquals("检测到新版本", ((TextView) d.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("修复问题0", ((TextView) d.findViewById(R.id.messageTv)).getText().toString());
        assertEquals("立即升级", ((Button) d.findViewById(R.id.positiveButton)).getText().toString());
        // Tapping upgrade on an optional update closes the dialog, shows a toast and starts
        // QfqUpdateService with the apk URL.
        d.findViewById(R.id.positiveButton).performClick();
        assertFalse(d.isShowing());
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        Intent s = shadowOf(a).getNextStartedService();
        assertEquals(QfqUpdateService.class.getName(), s.getComponent().getClassName());
        String apk = AppUrls.getBaseUrl() + "app0.apk";
        assertEquals(apk, s.getStringExtra("appurl"));
        // Robolectric does not run a started service by itself, so the service is created and sent
        // the recorded intent, with flags 0 and start id 1.
        Robolectric.buildService(QfqUpdateService.class, s).create().startCommand(0, 1);
        DownloadManager dm = a.getSystemService(DownloadManager.class);
        // Exactly one DownloadManager request must be queued, and it must be for the apk URL.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(apk, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        UpdateDialog other = show(a, 0);
        // Declining closes the dialog, and the check after it shows no service was started.
        other.findViewById(R.id.negativeButton).performClick();
        assertFalse(other.isShowing());
        assertNull(shadowOf(a).getNextStartedService());
    }

    @Test
    public void forcedUpdateStaysOpenAndStartsTheServiceOnce() {
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        UpdateDialog d = show(a, 1);
        // A forced update hides the decline button.
        assertEquals(View.GONE, d.findViewById(R.id.negativeButton).getVisibility());
        Button ok = d.findViewById(R.id.positiveButton);
        // The second tap must not start a second download. The single started service and the null
        // that follows it show this.
        ok.performClick();
        ok.performClick();
        assertTrue(d.isShowing());
        assertEquals("正在下载更新...", ok.getText().toString());
        // The button switches to the dark drawable while downloading.
        assertEquals(vip.qfq.component.R.drawable.qfq_btn_app_upgrade_dark, shadowOf(ok.getBackground()).getCreatedFromResId());
        assertEquals(AppUrls.getBaseUrl() + "app1.apk", shadowOf(a).getNextStartedService().getStringExtra("appurl"));
        assertNull(shadowOf(a).getNextStartedService());
        // Back must not close a forced update.
        d.onBackPressed();
        assertTrue(d.isShowing());
    }
}
