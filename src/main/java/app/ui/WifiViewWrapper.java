/*
 * Keeps the view in a public final field and calls its refreshList on the calling thread each time
 * onChanged fires.
 */
package app.ui;

import app.callback.MarkerCallback;

import vip.qfq.wifi.view.NetflowRealWifiView;

/**
 * 持有 NetflowRealWifiView 的回调实现：Wi-Fi 开关变化时刷新其列表
 */
public final class WifiViewWrapper implements MarkerCallback {

    public final NetflowRealWifiView view;

    public WifiViewWrapper(NetflowRealWifiView view) {
        this.view = view;
    }

    @Override
    public void onChanged() {
        view.refreshList();
    }
}
