/*
 * Main screen that chains the wallpaper prompt, a one-time A/B request and the network speed-up
 * screen through activity results. A state change opens the live wallpaper picker with argument 1.
 * A result with code 1 runs the A/B test, which either shows the Wi-Fi guide on the native Wi-Fi
 * page or starts the speed-up screen with code 2. When a code 2 result arrives and the app-open
 * flag is set, an interaction ad is loaded with the code that the finishing screen put in its
 * result.
 */
package vip.qfq.wifi.core;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import lib.app.base.net.AppUrls;
import lib.app.base.util.HttpRequest;
import lib.app.base.util.SpHelper;
import app.netutil.GpsUtil;
import app.netutil.WifiSettingsOpener;
import app.wifi.ui.NetworkConnectingFragment;
import lib.app.wifi.event.NetworkEvent;
import lib.app.wifi.network.NetworkChecker;
import lib.app.wifi.network.NetworkStateManager;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.component.QfqBaseMainActivity;
import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.sdk.ad.wallpaper.QfqLiveWallpaperManager;
import vip.qfq.wifi.R;

public class MainActivity extends QfqBaseMainActivity {
    /**
     * Guards runFirstLaunchAbTest, so repeated code 1 results in the same instance do nothing.
     */
    public boolean abTestRequested = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The network event is posted only when a network is available after returning from
            // the Wi-Fi settings.
            case WifiSettingsOpener.REQUEST_CODE:
                if (NetworkChecker.isAvailable(getApplicationContext())) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new NetworkEvent());
                }
                break;

            case 2: {
                if (!QfqSdkInnerApi.getApiManager().isAppOpen()) {
                    return;
                }

                // A missing result intent falls back to an empty code. WifiSpeedUpActivity
                // supplies net_speed_interaction here.
                String interactionCode = data != null ? data.getStringExtra("INTERACTION_CODE") : "";
                QfqAdLoaderUtil.loadInteractionAd(this, 2, interactionCode, false);
                break;
            }

            case 1: {
                runFirstLaunchAbTest();
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFeatureEnabled(false);
    }

    public final void startSpeedUpFlow() {
        launchSpeedUpIfExpired();
    }

    public final void refreshNativeWifiFragment() {
        Fragment wifiFrag = pageManager.getPage("NATIVE_WIFI").getFragment();
        if (wifiFrag instanceof NetworkConnectingFragment) {
            NetworkConnectingFragment connectingFragment = (NetworkConnectingFragment) wifiFrag;
            connectingFragment.showWifiGuide();
        }
    }

    public final void runFirstLaunchAbTest() {
        if (abTestRequested) {
            return;
        }
        abTestRequested = true;

        // A missing flag counts as a new user. The flag is cleared before the request is sent, so
        // even a failed request never repeats the test on later launches.
        boolean isNewUser = SpHelper.getBoolean(this, "is_new_user", true);
        if (!isNewUser) {
            launchSpeedUpIfExpired();
            return;
        }

        SpHelper.putBoolean(this, "is_new_user", false);

        HttpRequest request = HttpRequest.create(AppUrls.getBaseUrl(), "Home/AbTest");
        request.addParam("testid", 1);
        request.enqueue(new HttpRequest.ResponseCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onComplete(boolean success) {
                super.onComplete(success);

                // A failed request falls back to the speed-up screen, which still goes through its
                // expiry check.
                if (!success) {
                    launchSpeedUpIfExpired();
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                try {
                    // AB测试：b 时打开wifi引导，其余情况进入手机网络加速界面
                    String parameters = json.getString("parameters");
                    if ("a".equalsIgnoreCase(parameters)) {
                        startSpeedUpFlow();
                        return;
                    } else if ("b".equalsIgnoreCase(parameters)) {
                        refreshNativeWifiFragment();
                        return;
                    }
                } catch (JSONException ignored) {
                }

                // Reached for any other parameters value, or when the field is missing and
                // getString throws.
                launchSpeedUpIfExpired();
            }
        });
    }

    public final void launchSpeedUpIfExpired() {
        // WifiSpeedUpActivity stores its next expiry when it opens, so after one run this launch
        // is skipped until that time has passed.
        long expiredTime = SpHelper.getLong(this, "SHOW_SPEED_UP_EXPIRED_TIME");
        if (System.currentTimeMillis() > expiredTime) {
            startActivityForResult(new Intent(this, WifiSpeedUpActivity.class), 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case GpsUtil.REQUEST_CODE:
                // permissions and grantResults are parallel arrays, and only the fine-location
                // entry updates the shared network state.
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                        NetworkStateManager.getInstance().setLocationGranted(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    }
                }
        }
    }

    public final void openWallpaperPicker() {
        // The argument 1 matches the request code that triggers the A/B test in onActivityResult.
        QfqLiveWallpaperManager.getInstance().openLiveWallpaper(this, 1);
    }

    @Override
    public void onStateChanged(int state) {
        super.onStateChanged(state);

        openWallpaperPicker();
    }
}
