/*
 * Builds addresses and option maps for in-app web pages and hands them to the SDK's web module.
 * Most open methods fill a params map with nested toolbar, status bar and button entries. They
 * then serialize it with CommonUtil.toJson and call openWebPage, which resolves relative paths
 * against the web base URL. The query helpers read the app version, plus the channel and app id
 * from QfqManager's config, and format them as a query string.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lib.app.base.net.AppUrls;
import lib.common.base.util.VersionUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.component.sdk.QfqManager;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;

public class PageRouter {

    /**
     * Adds the same parameters as buildQuery, plus a leading r set to the current time in
     * milliseconds, so each call yields a distinct URL.
     */
    public static String buildQueryWithTime(Context context) {
        StringBuilder query = new StringBuilder();
        query.append("?");
        query.append("r=").append(System.currentTimeMillis());
        query.append("&_av=").append(VersionUtil.getVersionName(context));
        query.append("&_ch=").append(QfqManager.getInstance().getConfig().getChannel());
        query.append("&_appid=").append(QfqManager.getInstance().getConfig().getAppId());
        return query.toString();
    }

    /**
     * The result begins with a question mark, so it must be appended to a path that has no query
     * yet, as openCashout does.
     */
    public static String buildQuery(Context context) {
        StringBuilder query = new StringBuilder();
        query.append("?");
        query.append("_av=").append(VersionUtil.getVersionName(context));
        query.append("&_ch=").append(QfqManager.getInstance().getConfig().getChannel());
        query.append("&_appid=").append(QfqManager.getInstance().getConfig().getAppId());
        return query.toString();
    }


    /**
     * 添加页面按钮信息
     */
    public static void putButtonInfo(
            Map<String, Object> params,
            boolean hasRefresh,
            boolean hasBack,
            boolean hasClose,
            boolean hasInterceptBackBtn,
            boolean hasPullToRefresh) {
        // All five flags go under the single key buttonInfo, replacing any earlier entry of that
        // key in params.
        Map<String, Object> buttonInfo = new HashMap<>();
        buttonInfo.put("hasRefresh", hasRefresh);
        buttonInfo.put("hasBack", hasBack);
        buttonInfo.put("hasClose", hasClose);
        buttonInfo.put("hasInterceptBackBtn", hasInterceptBackBtn);
        buttonInfo.put("hasPullToRefresh", hasPullToRefresh);
        params.put("buttonInfo", buttonInfo);
    }

    public static void putStatusBarInfo(Map<String, Object> params, boolean isPenetrable) {
        Map statusInfo = new HashMap();
        statusInfo.put("isPenetrable", isPenetrable);
        params.put("statusbar", statusInfo);
    }

    /**
     * openWebPageWithTitle replaces a blank title with an empty string before calling this.
     */
    public static void putToolbarInfo(Map<String, Object> params, String toolbarBgColor, String title) {
        Map toolbarInfo = new HashMap();
        toolbarInfo.put("toolbarBgColor", toolbarBgColor);
        toolbarInfo.put("title", title);
        params.put("toolbar", toolbarInfo);
    }


    /**
     * 开启反馈页
     * @param activity
     */
    public static void openFeedback(Activity activity) {
        HashMap<String, Object> params = new HashMap<>();
        putToolbarInfo(params, "#ee4235", "意见反馈");
        putStatusBarInfo(params, false);
        putButtonInfo(params, true, true, true, false, false);
        // Type 0 pages receive the serialized toolbar, status bar and button options, while the
        // type 1 calls below pass null options.
        openWebPage(activity, 0, "page/help/feedbacklist", CommonUtil.toJson(params));
    }

    /**
     * 开启个人信息填写页面
     *
     * @param activity
     */
    public static void openProfile(Activity activity) {
        HashMap<String, Object> params = new HashMap<>();
        putToolbarInfo(params, "#ee4235", "个人资料");
        putStatusBarInfo(params, false);
        putButtonInfo(params, true, true, true, false, false);
        openWebPage(activity, 0, "page/member/bind", CommonUtil.toJson(params));
    }

    /**
     * 开启隐私协议页
     *
     * @param activity
     */
    public static void openPrivacyProtocol(Activity activity) {
        // The timestamped query gives every opening of the protocol page a new URL.
        openWebPage(activity, 1, "page/help/privacy_protocol" + buildQueryWithTime(activity), null);
    }

    /**
     * 开启用户协议页
     *
     * @param activity
     */
    public static void openUserProtocol(Activity activity) {
        openWebPage(activity, 1, "page/help/protocol" + buildQueryWithTime(activity), null);
    }


    /**
     * 打开首页
     *
     * @param activity
     */
    public static void openHome(Activity activity) {
        try {
            // The signed empty object supplies the base parameters, and _component is added
            // afterward, so the key set is never empty.
            JSONObject jsonObject = new JSONObject(QfqInnerEventUtil.sign("{}"));
            jsonObject.put("_component", "2.0.6-ks");

            StringBuilder para = new StringBuilder();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                para.append("&").append(key).append("=").append(jsonObject.optString(key));
            }
            // Drops the leading ampersand. For example, with keys a=1 and _component, the builder
            // holds &a=1&_component=2.0.6-ks and becomes a=1&_component=2.0.6-ks. The builder is
            // never empty here because _component is always added.
            para.deleteCharAt(0);
            // Uses AppUrls.getBaseUrl rather than the web base, so if that URL starts with http,
            // openWebPage passes it through without a prefix.
            String url = AppUrls.getBaseUrl() + "home/demouser?" + para.toString();
            openWebPage(activity, 1, url, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void openWebPage(Activity activity, int type, String webUrl, String options) {
        // A null activity or a null or empty URL makes the call do nothing.
        if (activity == null || TextUtils.isEmpty(webUrl)) {
            return;
        }
        // Any URL starting with http, including https, is kept as is. Anything else is treated as
        // a path, so page/help/protocol becomes the web base URL followed by that path.
        if (!webUrl.startsWith("http")) {
            webUrl = AppUrls.getWebBaseUrl() + webUrl;
        }
        QfqInnerEventUtil.openWebModuleWithType(type, webUrl, options, activity);
    }

    public static void openWebPageWithTitle(Activity activity, String webUrl, String title) {
        HashMap<String, Object> params = new HashMap<>();
        // A blank title becomes an empty string, so the toolbar entry always holds text.
        putToolbarInfo(params, "#ee4235", CommonUtil.isBlank(title) ? "" : title);
        putStatusBarInfo(params, false);
        putButtonInfo(params, true, true, true, false, false);
        openWebPage(activity, 0, webUrl, CommonUtil.toJson(params));
    }

    public static void openCashout(Activity activity) {
        HashMap<String, Object> params = new HashMap<>();
        putToolbarInfo(params, "#ee4235", "提现");
        putStatusBarInfo(params, false);
        putButtonInfo(params, true, true, true, false, false);
        // The cashout page gets buildQuery without a timestamp, while the cashout list page below
        // gets no query at all.
        openWebPage(activity, 0, "page/account/cashout" + buildQuery(activity), CommonUtil.toJson(params));
    }

    public static void openCashoutList(Activity activity) {
        HashMap<String, Object> params = new HashMap<>();
        putToolbarInfo(params, "#ee4235", "提现明细");
        putStatusBarInfo(params, false);
        putButtonInfo(params, true, true, true, false, false);
        openWebPage(activity, 0, "page/account/cashoutlist", CommonUtil.toJson(params));
    }
}
