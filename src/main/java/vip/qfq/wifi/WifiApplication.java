/*
 * Supplies the settings the base application class asks for: SDK credentials, the main screen,
 * splash text, the wallpaper resource and an activity whitelist. External ads are set up only from
 * the SDK's init callback, and that callback is registered only once the user has agreed to the
 * policy.
 */
package vip.qfq.wifi;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lib.app.base.ad.AdLoader;
import lib.app.base.ad.DataLoader;
import lib.app.base.config.SdkConfig;
import lib.app.base.util.AppUtils;

import vip.qfq.component.QfqBaseApplication;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.splash.QfqSplashConfig;
import vip.qfq.external_ad.QfqExternalAdManager;
import vip.qfq.external_ad.activity.MiddleActivity;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;
import vip.qfq.wifi.core.MainActivity;

public class WifiApplication extends QfqBaseApplication {
    @Override
    public SdkConfig getSdkConfig() {
        SdkConfig.Builder builder = new SdkConfig.Builder();
        builder.setAppId("YOUR_APP_ID");
        builder.setAppKey("YOUR_APP_KEY");
        builder.setDebug(false);
        builder.setAppSecret("YOUR_APP_SECRET");
        return builder.build();

    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public QfqSplashConfig getSplashConfig() {
        QfqSplashConfig config = new QfqSplashConfig();
        // The tip is a format pattern in which %d takes an integer and %% yields a literal percent
        // sign.
        config.setLoadSplashTips("免费Wi-Fi连接中...%d%%");
        return config;
    }

    @Override
    public int getWallpaperResId() {
        return R.mipmap.bg_wallpaper;
    }

    @Override
    public Collection<String> getActivityWhiteList() {
        // Copies the manager's whitelist into a new list, so adding the middle activity leaves the
        // manager's list untouched.
        List<String> whiteList = new ArrayList<>(QfqExternalAdManager.getInstance().getWhiteList());
        whiteList.add(MiddleActivity.class.getName());
        return whiteList;
    }

    private void initAdsIfGranted(boolean granted) {
        if (granted) {
            initExternalAds();
        }
    }

    public final void initExternalAds() {
        // Ads are set up only when this value is above zero. The manager is initialised before its
        // loaders are attached and before the pop-up is scheduled. A failure while scheduling is
        // printed, not rethrown.
        if (QfqInnerEventUtil.getExAdTurn() > 0) {
            QfqExternalAdManager.getInstance().init(this);

            AdLoader adLoader = new AdLoader();
            QfqExternalAdManager.getInstance().setAdLoader(adLoader);

            DataLoader dataLoader = new DataLoader();
            QfqExternalAdManager.getInstance().setDataLoader(dataLoader);

            try {
                QfqExternalAdManager.getInstance().scheduleMyPop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (AppUtils.hasAgreedPolicy(this)) {
            QfqManager.getInstance().addInitListener(granted -> initAdsIfGranted(granted));
        }
    }
}
