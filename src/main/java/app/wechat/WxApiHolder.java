/*
 * Lazily creates, registers and caches one shared WeChat API instance in a static field.
 */
package app.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.ToastUtil;

public class WxApiHolder {
    public static IWXAPI api;

    /**
     * Once an instance is cached, later calls return it and ignore the context and app id they
     * pass.
     */
    public static IWXAPI getApi(Context context, String weChatAppId) {
        if (api == null) {
            IWXAPI created = WXAPIFactory.createWXAPI(context, weChatAppId, true);
            // If WeChat is missing, the user sees a toast and null is returned without caching, so
            // the next call tries again.
            if (!created.isWXAppInstalled()) {
                ToastUtil.show(context, "没有安装微信");
                return null;
            }
            created.registerApp(weChatAppId);
            api = created;
        }
        return api;
    }
}
