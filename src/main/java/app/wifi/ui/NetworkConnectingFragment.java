/*
 * Drives the network status screen. It shows the current connection as an icon, label and colour,
 * and routes taps to the speed-up, security check, speed test and settings screens. initView wires
 * everything: it observes WifiManager's state LiveData to redraw the status, and registers a
 * NetworkStateManager listener whose callbacks warn about GPS or location permission on the main
 * thread. The three action buttons share isWifiConnected as a gate; when it fails they show a
 * toast and open the system Wi-Fi settings instead. The listener added in initView is removed in
 * onDestroyView, so the two calls must stay paired.
 */
package app.wifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.base.BaseFragment;
import lib.app.wifi.network.NetworkChecker;
import vip.qfq.wifi.manager.WifiManager;
import lib.app.wifi.network.NetworkStateManager;
import lib.qfq.wifi.network.NetworkStateMonitor;
import app.netutil.GpsUtil;
import app.netutil.ReportUtils;
import app.netutil.WifiSettingsOpener;
import app.ui.ViewClickUtils;
import app.util.ToastUtil;

import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.wifi.R;
import vip.qfq.wifi.core.SafetyInspectionActivity;
import vip.qfq.wifi.core.WifiSpeedUpActivity;
import vip.qfq.wifi.setting.SettingActivity;
import vip.qfq.wifi.speed.SpeedTestActivity;
import vip.qfq.wifi.view.NetflowFakeWifiView;
import vip.qfq.wifi.view.NetflowRealWifiView;
import vip.qfq.wifi.view.WifiGuideView;

@SensorsDataFragmentTitle(title = "NetworkConnectingFragment")
public class NetworkConnectingFragment extends BaseFragment {

    /**
     * Assigned in initView before the state observer is registered, because updateConnectionStatus
     * sets this view's image.
     */
    public ImageView statusIcon;
    public NetflowFakeWifiView fakeWifiView;
    /**
     * Kept in a field so onDestroyView removes the same listener instance that initView added.
     */
    public NetworkStateManager.Listener listener;
    public View accelerateButton;

    public NetworkConnectingFragment() {
    }

    public static NetworkConnectingFragment newInstance() {
        // The arguments bundle is empty; nothing here reads arguments.
        Bundle args = new Bundle();
        NetworkConnectingFragment fragment = new NetworkConnectingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_network_connecting;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Reports the page display event each time the view is set up.
        ReportUtils.reportConnectState("页面展示");

        statusIcon = findView(R.id.imageIv);
        statusIcon.setOnClickListener(v -> this.onBigCircleClicked(v));

        fakeWifiView = findView(R.id.fakeWifiView);
        fakeWifiView.setData("附近免费WiFi", 3);

        NetflowRealWifiView realWifiView = findView(R.id.realWifiView);

        accelerateButton = findView(R.id.btn_accelerate);

        // The settings entry is made visible and given a handler only when the SDK reports the app
        // as open. Otherwise it keeps its layout visibility and gets no click handler.
        if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
            findView(R.id.settingIv).setVisibility(View.VISIBLE);
            ViewClickUtils.throttleClick(findView(R.id.settingIv),this::onSettingClicked);
        }

        // Each action button uses throttled click handling, while the status icon above uses a
        // plain listener.
        ViewClickUtils.throttleClick(accelerateButton,this::onSpeedUpClicked);
        ViewClickUtils.throttleClick(findView(R.id.btn_security_check),this::onSecurityCheckClicked);
        ViewClickUtils.throttleClick(findView(R.id.btn_speed_measurement),this::onSpeedTestClicked);

        // 注册网络监听器
        WifiManager.getInstance().initialize(getContext());
        // initialize is called before the state data is observed. The observer is bound to the
        // view lifecycle, so it stops when the view is destroyed without manual removal.
        WifiManager.getInstance().getStateData().observe(getViewLifecycleOwner(), state -> updateConnectionStatus(state));

        listener = (connected, wifiSecureLevel, statusMessage) -> onWifiStateChanged(connected, wifiSecureLevel, statusMessage);
        // Unlike the LiveData observer, this listener stays registered until onDestroyView removes
        // it.
        NetworkStateManager.getInstance().addListener(listener);
        // When NetworkChecker reports no network available, a location permission request is made.
        boolean isWifiEnabled = NetworkChecker.isAvailable(getContext());
        if(!isWifiEnabled){
            GpsUtil.requestPermission(getActivity(), false);
        }

        // Opens the system Wi-Fi settings screen every time this view is set up, whatever the
        // connection state.
        WifiSettingsOpener.openWifiSettings(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the addListener call in initView.
        NetworkStateManager.getInstance().removeListener(listener);
    }

    private void checkGpsEnabled(boolean connected){
        // When connected, it warns only if location services are off. When not connected, it
        // always asks the user to grant location permission.
        if(connected) {
            // 检查GPS是否开启
            boolean isGpsEnabled = GpsUtil.isLocationEnabled(getActivity());
            if (!isGpsEnabled) {
                ToastUtil.show(getActivity(), "请打开GPS");
            }
        }else{
            //未连接时，提示用户打开位置授权权限
            ToastUtil.show(getActivity(), "请打开位置授权权限");
        }
    }

    // 点击大圆圈事件
    @SensorsDataInstrumented
    private void onBigCircleClicked(View view) {
        ReportUtils.reportConnectState("大圆圈点击");
        // 判断当前WiFi连接状态
        int wifiNetworkState = WifiManager.getInstance().getState();

        // Checks strictly for STATE_WIFI, so mobile data still triggers the prompt here. The
        // action buttons instead use isWifiConnected and proceed on mobile data.
        if (wifiNetworkState != NetworkStateMonitor.STATE_WIFI) {
            // 未连接WiFi，弹出提示并跳转到系统WiFi设置
            Toast.makeText(getHostContext(), "未连接Wi-Fi", Toast.LENGTH_SHORT).show();

            // 尝试打开系统WiFi设置界面
            WifiSettingsOpener.openWifiSettings(getActivity());
        }

        // Tracking runs whether or not the prompt was shown.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    // 点击设置按钮事件
    private void onSettingClicked(Object o) {
        ReportUtils.reportConnectState("设置点击");
        // 跳转到设置页面
        startActivity(new Intent(getContext(),SettingActivity.class));
    }

    /**
     * 点击“一键加速”按钮事件
     *
     * @param o
     */
    private void onSpeedUpClicked(Object o) {
        ReportUtils.reportConnectState("一键加速");
        // 先判断当前网络是否已连接
        if (isWifiConnected()) {
            openActivity(WifiSpeedUpActivity.class);
        } else {
            // 未连接，弹出提示并跳转到系统WiFi设置
            Toast.makeText(getHostContext(), "未连接Wi-Fi", Toast.LENGTH_SHORT).show();

            // 尝试打开系统WiFi设置界面
            WifiSettingsOpener.openWifiSettings(getActivity());
        }
    }

    /**
     * 点击“安全检测”按钮事件
     *
     * @param o
     */
    private void onSecurityCheckClicked(Object o) {
        ReportUtils.reportConnectState("安全检测");
        // 先判断当前网络是否已连接
        // 开启新的Activity
        if (isWifiConnected()) {
            openActivity(SafetyInspectionActivity.class);
        } else {
            // 未连接，弹出提示并跳转到系统WiFi设置
            Toast.makeText(getHostContext(), "未连接Wi-Fi", Toast.LENGTH_SHORT).show();
            // 尝试打开系统WiFi设置界面
            WifiSettingsOpener.openWifiSettings(getActivity());
        }
    }

    /**
     * 点击“点击测速”按钮事件
     *
     * @param o
     */
    private void onSpeedTestClicked(Object o) {
        ReportUtils.reportConnectState("点击测速");
        // 判断当前网络连接状态
        if (isWifiConnected()) {
            // The speed test starts with plain startActivity, so unlike the other two actions it
            // does not go through openActivity's request code.
            startActivity(new Intent(getContext(),SpeedTestActivity.class));
        } else {
            // 未连接，弹出提示并跳转到系统WiFi设置
            Toast.makeText(getHostContext(), "未连接Wi-Fi", Toast.LENGTH_SHORT).show();

            // 尝试打开系统WiFi设置界面
            WifiSettingsOpener.openWifiSettings(getActivity());
        }
    }

    private void updateConnectionStatus(Byte wifiNetworkState) {
        // A missing LiveData value is treated as no connection, which also prevents unboxing null
        // in the switch below.
        if (wifiNetworkState == null) {
            wifiNetworkState = NetworkStateMonitor.STATE_NONE;
        }

        int iconResId;
        String statusText;
        int statusColor;

        // Example: STATE_WIFI gives the Wi-Fi icon, the text 免费 and green. STATE_NONE gives the
        // disconnect icon. Any other value falls to the default and shows the data-flow icon.
        switch (wifiNetworkState) {
            case NetworkStateMonitor.STATE_WIFI:
                // 连接Wi-Fi
                iconResId = R.mipmap.ic_network_4_wifi;
                statusText = "免费";
                statusColor = Color.parseColor("#28CA71");
                break;

            case NetworkStateMonitor.STATE_NONE:
                // 网络未连接或状态未知
                iconResId = R.mipmap.ic_network_4_disconnect;
                statusText = "网络未连接";
                statusColor = Color.parseColor("#7990DF");
                break;

            default:
                // 其他连接（非Wi-Fi流量）
                iconResId = R.mipmap.ic_network_4_dataflow;
                statusText = "非Wi-Fi流量";
                statusColor = Color.parseColor("#7990DF");
                break;
        }

        // setTextById returns the TextView it updated, so the colour is applied to that same view.
        TextView statusTextView = setTextById(R.id.statusTv, statusText);
        statusTextView.setTextColor(statusColor);
        statusIcon.setImageResource(iconResId);

    }

    private void onWifiStateChanged(boolean connected, byte wifiSecureLevel, String statusMessage) {
        // The UI work is skipped unless the activity is present and alive and the fragment is
        // added. runOnUiThread then posts the GPS check to the main thread, whichever thread the
        // listener runs on.
        if (getActivity() != null
                && !getActivity().isFinishing()
                && !getActivity().isDestroyed()
                && isAdded()
        ) {
            getActivity().runOnUiThread(() -> {
                // 检查是否开启GPS
                checkGpsEnabled(connected);
            });

        }
    }


    private void startSpeedUp() {
        openActivity(WifiSpeedUpActivity.class);
    }

    public void showWifiGuide() {
        // The guide is anchored on the accelerate button; its completion callback opens the
        // speed-up screen through startSpeedUp.
        WifiGuideView.show(getActivity(), accelerateButton, ()->startSpeedUp());
    }

    public final void openActivity(Class<? extends Activity> activityClass) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Started for a result with request code 2 on the host activity, so the result goes to
            // that activity. With no activity attached, nothing happens.
            activity.startActivityForResult(new Intent(getActivity(), activityClass), 2);
        }
    }

    // 状态不为-1即视为已连接
    public final boolean isWifiConnected() {
        // Returns true for every state except STATE_NONE, so a non-Wi-Fi data connection counts as
        // connected.
        return WifiManager.getInstance().getState()!= NetworkStateMonitor.STATE_NONE;
    }
}
