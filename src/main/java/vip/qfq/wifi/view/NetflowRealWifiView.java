/*
 * A RecyclerView that lists nearby Wi-Fi hotspots, or one prompt item when location permission is
 * missing, location is off or Wi-Fi is off, with a footer button that leads to the matching fix.
 * refreshList rebuilds everything: once from initView, and again on each location, Wi-Fi, scan and
 * connection event from the singleton managers. The current state is stored as the footer view's
 * tag; updateFooter writes it and onMoreClick reads it to pick an action. Tapping a hotspot opens
 * one reused password dialog. Confirming saves the password per SSID and calls connectWifi, which
 * uses a WifiNetworkSpecifier request on Android Q and later, or a WifiConfiguration before it.
 */
package vip.qfq.wifi.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import lib.app.base.util.SpHelper;
import lib.common.base.util.VersionUtil;
import app.util.ToastUtil;
import app.callback.MarkerCallback;
import app.callback.StatusCallback;
import lib.common.wifi.model.RefreshItem;
import lib.common.wifi.model.WifiInfoItem;
import lib.common.wifi.manager.LocationStateManager;
import lib.app.wifi.network.NetworkChecker;
import lib.app.wifi.network.NetworkStateManager;
import lib.common.wifi.manager.WifiStateManager;
import app.netutil.GpsUtil;
import lib.common.wifi.util.LocationSettingsUtil;
import app.netutil.ReportUtils;
import app.netutil.WifiSettingsOpener;
import app.ui.ConfirmDialog;
import app.ui.ViewClickUtils;
import app.ui.WifiListAdapter;
import app.ui.WifiViewWrapper;
import app.ui.DividerItemDecoration;

import vip.qfq.wifi.R;

/**
 * The hosting context must be an Activity, because isActivityInvalid and onMoreClick cast
 * getContext() to Activity.
 */
public class NetflowRealWifiView extends RecyclerView {
    /**
     * These values serve both as footer tags and as the getItemType() value of the prompt items. A tag of 0
     * hides the footer button.
     */
    public static int STATE_PERMISSION = 1; // 没有定位权限
    public static int STATE_LOCATION_OFF = 2; // 定位关闭
    public static int STATE_WIFI_OFF = 3; // wifi 关闭
    public static int STATE_REFRESH = 10011; // 扫描 wifi

    /**
     * Assigned in initView with a footer attached; refreshList and updateFooter read it, and the
     * footer layout's tag holds the current list state.
     */
    public BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> adapter;
    /**
     * Read from the styleable in the constructor: titleLayoutRes is inflated as the footer, and
     * contentLayoutRes is passed to WifiListAdapter for hotspot rows.
     */
    public int titleLayoutRes;
    public int contentLayoutRes;
    /**
     * Built lazily on the first hotspot tap and reused for every later tap, so its listeners are
     * wired only once.
     */
    public ConfirmDialog connectDialog;

    /**
     * These four are kept in fields so onDetachedFromWindow can remove the same instances that
     * registerListeners added.
     */
    public StatusCallback locationListener;
    public MarkerCallback wifiStateReceiver;
    public NetworkStateManager.ConnectionListener connectionListener;
    public NetworkStateManager.ScanListener scanListener;

    /**
     * Both are set on each tap before the dialog shows and read by the positive button when it is
     * pressed, so a reused dialog acts on the most recent tap.
     */
    private WifiInfoItem selectedItem;
    private String selectedPwdKey;

    public NetflowRealWifiView(@NonNull Context context) {
        this(context, null);
    }

    public NetflowRealWifiView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetflowRealWifiView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes the layout does not set fall back to the default title and item layouts.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Wifi_NetflowFakeWifiView);

        titleLayoutRes = typedArray.getResourceId(R.styleable.Wifi_NetflowFakeWifiView_wifi_title_layout, R.layout.layout_free_wifi_item_title);
        contentLayoutRes = typedArray.getResourceId(R.styleable.Wifi_NetflowFakeWifiView_wifi_content_layout, R.layout.layout_free_wifi_item);

        typedArray.recycle();
        // initView needs both layout ids, so it must run after they are read here.
        initView();

    }

    /**
     * Static hook called by both network callback outcomes to close the password dialog.
     */
    public static void onConnectFinished(NetflowRealWifiView netflowRealWifiView) {
        netflowRealWifiView.dismissConnectDialog();
    }

    /**
     * These getters give the prompt items' getItemType() the same values used as footer states.
     */
    public static int getStatePermission() {
        return STATE_PERMISSION;
    }

    public static int getStateLocationOff() {
        return STATE_LOCATION_OFF;
    }

    public static int getStateWifiOff() {
        return STATE_WIFI_OFF;
    }

    /**
     * Status and message are ignored; any location event rebuilds the whole list.
     */
    private void onLocationEvent(byte locationStatus, String message) {
        refreshList();
    }

    /**
     * The connection details are ignored; refreshList reads the current state from WifiManager
     * itself.
     */
    private void onConnectionEvent(boolean connected, byte status, String message) {
        refreshList();
    }

    /**
     * Any scan event, updated or not, rebuilds the list from the latest scan results.
     */
    private void onScanEvent(boolean updated, byte status, String message) {
        refreshList();
    }

    /**
     * Only items whose getItemType() is 0 open the dialog. The prompt items return 1, 2 or 3, so tapping
     * them does nothing here, and tapping the connected hotspot does nothing either.
     */
    private void onItemClick(BaseQuickAdapter<?, ?> baseAdapter, View itemView, int position) {
        // Reported before any check, so taps on prompt items and on the connected hotspot are
        // reported too.
        ReportUtils.reportConnectState("Wi-Fi列表点击");
        if (((MultiItemEntity) baseAdapter.getItem(position)).getItemType() != 0) {
            return;
        }

        WifiInfoItem wifiInfoItem = (WifiInfoItem) baseAdapter.getData().get(position);
        if (wifiInfoItem.connected) {
            return;
        }

        // The key is the prefix plus the raw SSID, so access points sharing a name share one saved
        // password; two hotspots named Home both use wifi_pwdHome.
        String pwdKey = "wifi_pwd" + wifiInfoItem.ssid;
        // 对话框复用，确认时连接当前点击的热点
        selectedItem = wifiInfoItem;
        selectedPwdKey = pwdKey;
        // Listeners are attached only when the dialog is first created; later taps just refill and
        // show it.
        if (connectDialog == null) {
            connectDialog = new ConfirmDialog(getContext(), R.layout.dialog_connect_wifi, R.style.QfqDialogTranslucentTheme);
            final EditText content = connectDialog.findViewById(R.id.contentTv);
            final ImageView imageView = connectDialog.findViewById(R.id.pwdIv);
            // The lambda reads selectedItem and selectedPwdKey when pressed, not the values at
            // creation time.
            connectDialog.getPositiveButton().setOnClickListener(v -> {
                onPasswordConfirm(selectedItem, content, selectedPwdKey, v);
            });
            connectDialog.findViewById(R.id.closeIv).setOnClickListener(v -> onCloseClick(v));
            // Back press and outside touches do not close it; the close icon, the positive button
            // and dismissConnectDialog do.
            connectDialog.setCancelable(false);
            imageView.setOnClickListener(v -> {
                int index = content.length();
                int type = content.getInputType();
                // The check compares the whole input type, so the field counts as masked only for
                // exactly text plus password; any other type is switched back to masked.
                boolean isVisible = type == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                if (isVisible) {
                    content.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // isVisible is true when the field was masked before this tap, so the show icon
                // matches the new, visible state.
                imageView.setImageResource(isVisible ? R.mipmap.ic_wifi_pwd_show : R.mipmap.ic_wifi_pwd_hide);
                // Puts the cursor back at the end, using the length read before the input type
                // changed.
                content.setSelection(index);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }


        ((EditText) connectDialog.findViewById(R.id.contentTv)).setText(SpHelper.getString(getContext(), pwdKey, ""));


        // Restores the input layout, because onPasswordConfirm hides the input and buttons and
        // shows the message view; the field above has just been filled with this SSID's saved
        // password or an empty string.
        connectDialog.findViewById(R.id.contentPnl).setVisibility(View.VISIBLE);
        connectDialog.getMessageView().setVisibility(View.GONE);
        connectDialog.findViewById(R.id.btnPnl).setVisibility(View.VISIBLE);
        connectDialog.setTitleText("连接" + wifiInfoItem.ssid);
        connectDialog.show();
    }

    /**
     * With no footer tag the state stays -1, and tag 0 matches no branch either, so in both cases
     * the click does nothing.
     */
    private void onMoreClick(Object v) {
        int state = -1;
        if (adapter.getFooterLayout().getTag() != null) {
            state = (int) adapter.getFooterLayout().getTag();
        }
        if (state == STATE_PERMISSION) {
            // 没有定位权限
            GpsUtil.requestPermission((Activity) getContext(), true);
        } else if (state == STATE_LOCATION_OFF) {
            // 定位关闭
            LocationSettingsUtil.open((Activity) getContext(), 20013);
        } else if (state == STATE_WIFI_OFF) {
            // No list rebuild happens here; the list changes only when a later event or refresh
            // calls refreshList.
            WifiSettingsOpener.openWifiSettings((Activity) getContext());
        } else if (state == STATE_REFRESH) {
            // 刷新
            refreshList();
        }
    }

    @SensorsDataInstrumented
    private void onPasswordConfirm(WifiInfoItem wifiInfoItem, EditText content, String pwdKey, View v) {
        // The password is written onto the WifiInfoItem held in the adapter data, so it stays on
        // that instance.
        wifiInfoItem.password = content.getText().toString();
        // connectWifi only starts the attempt; on Q and later the dialog is closed again later
        // from the network callback.
        connectWifi(getContext(), wifiInfoItem);
        // Switches the dialog to its message view; the dismiss below closes it right away, and
        // onItemClick restores the input layout on the next open.
        connectDialog.getMessageView().setVisibility(View.VISIBLE);
        connectDialog.findViewById(R.id.contentPnl).setVisibility(View.GONE);
        connectDialog.findViewById(R.id.btnPnl).setVisibility(View.INVISIBLE);
        // Saved on every confirm, whatever the outcome, under the key chosen in onItemClick.
        SpHelper.putString(getContext(), pwdKey, wifiInfoItem.password);
        connectDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View v) {
        connectDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Checks run in order (location permission, location enabled, Wi-Fi enabled, then scan
     * results), and the first failed check shows its single prompt item and footer state.
     */
    public final void refreshList() {
        // Events that arrive after the activity is destroyed or finishing change nothing.
        if (isActivityInvalid()) {
            return;
        }
        if (adapter == null) {
            return;
        }
        ArrayList<MultiItemEntity> items = new ArrayList<>();

        boolean ret = NetworkChecker.hasLocationPermission(getContext());
        if (ret) {
            // 获取定位权限了，确认开启定位了么
            if (GpsUtil.isLocationEnabled(getContext())) {
                // Uses the application context for the WifiManager, so the service is not tied to
                // the activity.
                WifiManager wifiManager = ((WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
                if (wifiManager != null && wifiManager.isWifiEnabled()) { // 校验 wifi 开启状态
                    if (wifiManager.isWifiEnabled()) {
                        // Keyed by SSID so each network name appears once; results with an empty
                        // SSID but a BSSID all share the empty key.
                        HashMap<String, ScanResult> scanResultHashMap = new HashMap<>();
                        List<ScanResult> list = wifiManager.getScanResults();
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // bssid stays null without connection info, and then no result is treated
                        // as the connected one.
                        String bssid = null;
                        if (wifiInfo != null) {
                            bssid = wifiInfo.getBSSID();
                        }
                        if (list != null && list.size() > 0) {
                            for (ScanResult scanResult : list) {
                                String ssid = scanResult.SSID;
                                if (TextUtils.isEmpty(ssid) && TextUtils.isEmpty(scanResult.BSSID)) {
                                    continue;
                                }
                                // The first result seen for an SSID is stored as is; later ones
                                // compete with it below.
                                ScanResult old = scanResultHashMap.get(ssid);
                                if (old == null) {
                                    scanResultHashMap.put(ssid, scanResult);
                                    continue;
                                }
                                // Among duplicates the connected BSSID always wins; otherwise the
                                // new result replaces the old one if it is stronger or newer.
                                if (old.BSSID.equals(bssid)) {
                                    // 已连接wifi信号优先级最高
                                    continue;
                                } else if (scanResult.BSSID.equals(bssid)) {
                                    scanResultHashMap.put(ssid, scanResult);
                                    continue;
                                }
                                // Example: old at -70 and new at -60 gives a replacement; new at
                                // -80 with an older timestamp keeps the old one.
                                if (scanResult.level > old.level || scanResult.timestamp > old.timestamp) {
                                    scanResultHashMap.put(ssid, scanResult);
                                }
                            }

                            // The scan list is reused to hold the deduplicated results, replacing
                            // its contents.
                            list.clear();
                            if (scanResultHashMap.size() > 0) {
                                list.addAll(scanResultHashMap.values());
                            }

                            if (list.size() > 0) {
                                final String connectedBssid = bssid;
                                // The connected hotspot goes first, then the rest by level,
                                // strongest first; for o1 at -50 and o2 at -70 the result is -20,
                                // so -50 comes first.
                                Collections.sort(list, (o1, o2) -> {
                                    if (o2.BSSID.equals(connectedBssid)) {
                                        return 1;
                                    } else if (o1.BSSID.equals(connectedBssid)) {
                                        return -1;
                                    }
                                    return o2.level - o1.level;
                                });

                                for (ScanResult item : list) {
                                    // 构建 WifiInfoItem
                                    boolean connected = wifiInfo != null && item.BSSID.equals(wifiInfo.getBSSID());
                                    items.add(new WifiInfoItem(item.SSID, item.BSSID, connected, item.capabilities));
                                }
                            }
                        }
                    }
                    // Also reached when Wi-Fi is on but no results survive, which shows a
                    // RefreshItem with a refresh footer.
                    if (items.size() == 0) {
                        // 刷新
                        items.add(new RefreshItem());
                        updateFooter(STATE_REFRESH);
                    } else {
                        // Tag 0 hides the footer button while real hotspots are listed.
                        updateFooter(0);
                    }
                    adapter.setList(items);
                } else {
                    // wifi 关闭
                    items.add(new WifiOffItem());
                    updateFooter(STATE_WIFI_OFF);
                    adapter.setList(items);
                }
            } else {
                items.add(new LocationOffItem());
                updateFooter(STATE_LOCATION_OFF);
                adapter.setList(items);
            }
        } else {
            items.add(new PermissionItem());
            updateFooter(STATE_PERMISSION);
            adapter.setList(items);
        }
    }

    /**
     * Stores status as the footer tag for onMoreClick and sets the button label; a nonzero status
     * not listed here shows a visible button with empty text.
     */
    public final void updateFooter(int status) {
        TextView moreTv = adapter.getFooterLayout().findViewById(R.id.moreTv);
        adapter.getFooterLayout().setTag(status);
        if (status == 0) {
            moreTv.setVisibility(View.GONE);
        } else {
            String text = status == STATE_REFRESH ? "刷新" : status == STATE_WIFI_OFF ? "立即开启" : status == STATE_PERMISSION ? "立即授权" : status == STATE_LOCATION_OFF ? "开启定位" : "";
            moreTv.setText(text);
            moreTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the connection along one of two paths, chosen by platform version, and returns
     * without waiting for the result.
     */
    public final void connectWifi(Context ctx, WifiInfoItem wifiInfoItem) {
        if (VersionUtil.isAtLeastQ()) {
            WifiNetworkSpecifier wifiNetworkSpecifier = null;
            try {
                // MacAddress.fromString throws on a malformed BSSID and build throws on invalid
                // input; either way the specifier stays null and a failure toast is shown.
                WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder()
                        .setBssid(MacAddress.fromString(wifiInfoItem.bssid)) // 指定 BSSID
                        .setSsid(wifiInfoItem.ssid); // 指定 SSID
                // 开放热点没有密码
                if (!TextUtils.isEmpty(wifiInfoItem.password)) {
                    builder.setWpa2Passphrase(wifiInfoItem.password); // 指定密码
                }
                wifiNetworkSpecifier = builder.build();
            } catch (Exception e) {
            }
            if (wifiNetworkSpecifier == null) {
                ToastUtil.show(ctx, "连接失败");
                return;
            }

            // The request asks for Wi-Fi transport matching the specifier and drops the internet
            // capability, so a hotspot without internet access still satisfies it.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();

            ConnectivityManager connectivityManager = (ConnectivityManager)
                    ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only onAvailable and onUnavailable act. Each closes the dialog; onUnavailable also
            // unregisters this callback, while the request stays for as long as the connection is
            // used. The other overrides only call super.
            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback(){

                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    if (connectivityManager != null) {
                        // Binds the whole process to the new network, so later connections from
                        // this app go through it.
                        connectivityManager.bindProcessToNetwork(network);
                    }
                    onConnectFinished(NetflowRealWifiView.this);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    if (connectivityManager != null) {
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                    onConnectFinished(NetflowRealWifiView.this);
                }

                @Override
                public void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {
                    super.onBlockedStatusChanged(network, blocked);
                }

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                }

                @Override
                public void onLosing(@NonNull Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                }
            });

        } else {
            // Before Q, the current network is disabled before the target is added or enabled.
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                wifiManager.disableNetwork(wifiInfo.getNetworkId());
            }

            // Built from the item's SSID, the password typed in the dialog and its capabilities
            // string.
            WifiConfiguration wifiConfiguration = buildWifiConfiguration(wifiInfoItem.ssid, wifiInfoItem.password, wifiInfoItem.capabilities);
            if (wifiConfiguration.networkId > 0) {
                wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                //更新热点的链接信息
                wifiManager.updateNetwork(wifiConfiguration);
            } else {
                // addNetwork returns -1 on failure, and then nothing is saved or enabled and the
                // network disabled above is enabled again.
                int networkId = wifiManager.addNetwork(wifiConfiguration);
                // On success the configuration is saved and then enabled with true, which asks the
                // system to connect to it.
                if (networkId != -1) {
                    //保存修改后的热点信息
                    wifiManager.saveConfiguration();
                    //使该热点连接生效
                    wifiManager.enableNetwork(networkId, true);
                } else if (wifiInfo != null) {
                    wifiManager.enableNetwork(wifiInfo.getNetworkId(), true);
                }
            }
        }
    }

    /**
     * Capabilities must equal one of three exact strings; any other value leaves key management
     * and ciphers empty, with only the quoted SSID set.
     */
    public final WifiConfiguration buildWifiConfiguration(String SSID, String password, String capabilities) {
        final String DOUBLE_QUOTE = "\"";
        WifiConfiguration mWifiConfig = new WifiConfiguration();
        mWifiConfig.allowedAuthAlgorithms.clear();
        mWifiConfig.allowedGroupCiphers.clear();
        mWifiConfig.allowedKeyManagement.clear();
        mWifiConfig.allowedPairwiseCiphers.clear();
        mWifiConfig.allowedProtocols.clear();
        // The SSID and the key are wrapped in double quotes, so Home becomes "Home".
        mWifiConfig.SSID = DOUBLE_QUOTE + SSID + DOUBLE_QUOTE;
        // An open network sets only key management NONE, with no key.
        if ("WIFICIPHER_NOPASS".equals(capabilities)) {
            mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        if ("WIFICIPHER_WEP".equals(capabilities)) {
            mWifiConfig.preSharedKey = DOUBLE_QUOTE + password + DOUBLE_QUOTE;
            //设置隐藏热点
            mWifiConfig.hiddenSSID = true;
            mWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            mWifiConfig.wepTxKeyIndex = 0;
        }
        // The WPA branch sets WPA_PSK with TKIP and CCMP ciphers and marks the configuration
        // enabled; both secured branches set hiddenSSID.
        if ("WIFICIPHER_WPA".equals(capabilities)) {
            mWifiConfig.preSharedKey = DOUBLE_QUOTE + password + DOUBLE_QUOTE;
            //设置隐藏热点
            mWifiConfig.hiddenSSID = true;
            mWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            mWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            mWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            mWifiConfig.status = WifiConfiguration.Status.ENABLED;
        }
        return mWifiConfig;
    }

    /**
     * Does nothing before the first tap creates the dialog or once the activity is gone, so late
     * network callbacks do not touch a dead window.
     */
    public final void dismissConnectDialog() {
        if (connectDialog == null || isActivityInvalid()) {
            return;
        }
        connectDialog.dismiss();
    }

    /**
     * Runs once per view from initView. The singleton managers hold these listeners until the view
     * leaves its window, and every event rebuilds the list.
     */
    public final void registerListeners() {
        locationListener = (byte status, String message) -> onLocationEvent(status, message);
        wifiStateReceiver = new WifiViewWrapper(this);
        connectionListener = (boolean connected, byte status, String message) -> onConnectionEvent(connected, status, message);
        scanListener = (boolean updated, byte status, String message) -> onScanEvent(updated, status, message);

        NetworkStateManager.getInstance().addScanListener(scanListener);
        NetworkStateManager.getInstance().addConnectionListener(connectionListener);
        WifiStateManager.getInstance().register(wifiStateReceiver);
        LocationStateManager.getInstance().register(locationListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Registration happens only in initView, from the constructor, so nothing re-adds these
        // listeners on a later attach.
        super.onDetachedFromWindow();
        NetworkStateManager.getInstance().removeScanListener(scanListener);
        NetworkStateManager.getInstance().removeConnectionListener(connectionListener);
        WifiStateManager.getInstance().unregister(wifiStateReceiver);
        LocationStateManager.getInstance().unregister(locationListener);
    }

    /**
     * The adapter and footer must be in place before refreshList. Otherwise refreshList returns
     * early, and updateFooter looks for R.id.moreTv under adapter.getFooterLayout().
     */
    public final void initView() {

        setLayoutManager(new LinearLayoutManager(getContext()));

        addItemDecoration(new DividerItemDecoration(getContext()));

        // The adapter starts with no data; refreshList fills it.
        adapter = new WifiListAdapter(null, contentLayoutRes);

        setAdapter(adapter);

        adapter.setOnItemClickListener((baseAdapter, v, position) -> onItemClick(baseAdapter, v, position));

        // Inflated without a parent and added as the adapter footer; its moreTv button drives
        // onMoreClick.
        View footer = LayoutInflater.from(getContext()).inflate(titleLayoutRes, null);

        ViewClickUtils.throttleClick(footer.findViewById(R.id.moreTv), v -> onMoreClick(v));
        adapter.addFooterView(footer);

        // The first list is built before the listeners register, so it shows the state at
        // construction.
        refreshList();
        registerListeners();
    }

    /**
     * A null context, a destroyed activity or a finishing one all count as invalid.
     */
    public final boolean isActivityInvalid() {
        Activity activity = getContext() == null ? null : (Activity) getContext();
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

    /**
     * 定位未作，需要引导授权
     */
    public class PermissionItem implements MultiItemEntity {
        @Override
        public int getItemType() {
            // The view type of this prompt item equals the STATE_PERMISSION footer value.
            return NetflowRealWifiView.getStatePermission();
        }
    }

    /**
     * Prompt item shown when location services are off; its view type equals STATE_LOCATION_OFF.
     */
    public class LocationOffItem implements MultiItemEntity {
        @Override
        public int getItemType() {
            return NetflowRealWifiView.getStateLocationOff();
        }
    }

    /**
     * Prompt item shown when Wi-Fi is off; its view type equals STATE_WIFI_OFF.
     */
    public class WifiOffItem implements MultiItemEntity {
        @Override
        public int getItemType() {
            return NetflowRealWifiView.getStateWifiOff();
        }
    }
}
