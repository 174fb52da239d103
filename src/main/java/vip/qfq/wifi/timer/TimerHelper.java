/*
 * Fetches the A/B config over HTTP, parses it into a fresh ABTestConfig, and stores it in
 * ABTestConfigProvider, which releases it to any callers waiting in getConfig. A failed request
 * only writes a debug log.
 */
package vip.qfq.wifi.timer;

import android.content.Context;

import org.json.JSONObject;

import lib.app.base.net.AppUrls;
import lib.app.base.util.HttpRequest;
import lib.qfq.wifi.config.ABTestConfigProvider;
import lib.qfq.wifi.util.LogUtil;
import vip.qfq.wifi.ab.ABTestConfig;

public class TimerHelper {

    /**
     * Loads the A/B config from the server into ABTestConfigProvider; missing fields keep the
     * config's defaults. On failure the provider keeps what it had.
     */
    public static void loadAbTestConfig(Context context) {
        HttpRequest.create(AppUrls.getBaseUrl(), "Home/AbConfig")
                .enqueue(new HttpRequest.ResponseCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // setConfig also runs every callback that queued in ABTestConfigProvider
                        // before the config arrived.
                        ABTestConfigProvider.setConfig(parse(json));
                    }

                    @Override
                    public void onComplete(boolean success) {
                        if (!success) {
                            LogUtil.d("AbConfig load failed");
                        }
                    }
                });
    }

    public static ABTestConfig parse(JSONObject json) {
        ABTestConfig c = new ABTestConfig();
        // Each key falls back to the new object's own value; note that the JSON key isGuide feeds
        // setGuide. For example, {"pullUpNumber":5} changes only pullUpNumber.
        c.setOnSwitch(json.optBoolean("onSwitch", c.isOnSwitch()));
        c.setPullUpNumber(json.optInt("pullUpNumber", c.getPullUpNumber()));
        c.setPullUpInterval(json.optInt("pullUpInterval", c.getPullUpInterval()));
        c.setResNotice(json.optBoolean("resNotice", c.isResNotice()));
        c.setSplash2Time(json.optInt("splash2Time", c.getSplash2Time()));
        c.setGuide(json.optBoolean("isGuide", c.isGuide()));
        return c;
    }
}
