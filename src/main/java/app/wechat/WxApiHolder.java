package app.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.ToastUtil;

public class WxApiHolder {
    public static IWXAPI api;

    /**
     * Creates the IWXAPI once and keeps it statically. Returns null with a toast when WeChat is
     * not installed.
     */
    public static IWXAPI getApi(Context context, String weChatAppId) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, weChatAppId, true);
            if (!api.isWXAppInstalled()) {
                ToastUtil.show(context, "没有安装微信");
                return null;
            }
            api.registerApp(weChatAppId);
        }
        return api;
    }
}
