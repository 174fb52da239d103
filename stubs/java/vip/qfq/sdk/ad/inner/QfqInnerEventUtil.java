// Stand-in for the maker's SDK: inner helpers (external-ad switch, status bar, signing, web module).
package vip.qfq.sdk.ad.inner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lib.app.base.config.SdkConfig;
import vip.qfq.component.sdk.QfqManager;

public class QfqInnerEventUtil {
    /** The server's external-ad switch, above 0: on (system property qfq.exAdTurn stands in, default 1). */
    public static int getExAdTurn() {
        return Integer.getInteger("qfq.exAdTurn", 1);
    }

    public static void updateStatusBarState(Activity activity, boolean penetrable, String color, boolean b) {
        if (penetrable) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().setStatusBarColor(Color.parseColor(color));
        }
    }

    /** The JSON plus appid and time, and "sign": HMAC-SHA256 (hex) of the sorted k=v pairs keyed by the app secret. */
    public static String sign(String json) throws JSONException {
        SdkConfig config = QfqManager.getInstance().getConfig();
        JSONObject o = new JSONObject(json);
        o.put("appid", config.getAppId());
        o.put("time", System.currentTimeMillis() / 1000);
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            sorted.put(k, o.optString(k));
        }
        StringBuilder data = new StringBuilder();
        for (String k : sorted.keySet()) {
            data.append(data.length() == 0 ? "" : "&").append(k).append('=').append(sorted.get(k));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(config.getAppSecret().getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            o.put("sign", hex.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    /** Opens the URL (ACTION_VIEW) with the options JSON in extra "options" and the type in "type". */
    public static void openWebModuleWithType(int type, String url, String options, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("options", options);
        intent.putExtra("type", type);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("QfqInnerEventUtil", "cannot open " + url, e);
        }
    }
}
