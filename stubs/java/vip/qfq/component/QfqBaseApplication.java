// Stand-in for the maker's SDK: the base Application of the maker's component library.
package vip.qfq.component;

import android.app.Activity;
import android.app.Application;

import java.util.Collection;

import lib.app.base.config.SdkConfig;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.splash.QfqSplashConfig;

public abstract class QfqBaseApplication extends Application {
    public abstract SdkConfig getSdkConfig();

    public abstract Class<? extends Activity> getMainActivityClass();

    public abstract QfqSplashConfig getSplashConfig();

    public abstract int getWallpaperResId();

    public abstract Collection<String> getActivityWhiteList();

    @Override
    public void onCreate() {
        super.onCreate();
        QfqManager.getInstance().init(this, getSdkConfig());
    }
}
