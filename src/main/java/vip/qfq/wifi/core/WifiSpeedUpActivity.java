/*
 * Plays the network speed-up animation, then moves to the finished screen, with a full-screen
 * video first when the app-open flag is set. Opening the screen records the next expiry time,
 * which MainActivity checks before launching it again. Three progress rows spin their icons and
 * switch to a tick after one, two and three seconds through the shared handler, while a Lottie
 * rocket loads asynchronously. The end of the rocket animation drives the transition, not the
 * rows. onDestroy clears pending posts, stops the rocket and resets the icons, so nothing runs
 * against a destroyed screen.
 */
package vip.qfq.wifi.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;

import lib.app.base.util.SpHelper;
import app.netutil.TimeRangeUtils;
import app.netutil.ReportUtils;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.wifi.R;
import vip.qfq.wifi.base.BaseActivity;

public class WifiSpeedUpActivity extends BaseActivity {
    public final Handler handler = new Handler();
    public ImageView rocketView;

    public LottieDrawable rocketAnimation;

    public ImageView[] loadingViews;

    /**
     * loadingViews is allocated only in initViews, hence the null check before resetting.
     */
    public final void resetLoadingIcons() {
        if (loadingViews != null) {
            for (ImageView item : loadingViews) {
                item.clearAnimation();
                item.setImageResource(R.mipmap.ic_wifi_checked);
            }
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (rocketAnimation != null) {
            rocketAnimation.cancelAnimation();
        }

        resetLoadingIcons();

        super.onDestroy();
    }

    @Override
    public int getToolbarColor() {
        // BaseActivity.onCreate also uses this colour for the status bar.
        return Color.parseColor("#1868E8");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wifi_speed_up;
    }

    @Override
    public void onContentReady() {
        ReportUtils.reportEvent("netBoost", "net_boost_v", "扫描页展示");

        // 设置网络加速过期时间
        SpHelper.putLong(this, "SHOW_SPEED_UP_EXPIRED_TIME",
                TimeRangeUtils.getExpiredTime());

        initViews();
    }

    @Override
    public boolean showsBackButton() {
        // With no back arrow and an empty onBackPressed, neither back nor the toolbar dismisses
        // this screen.
        return false;
    }

    @Override
    public void onBackPressed() {
        // 加速过程中不允许返回
    }

    @Override
    public String getTitleText() {
        return "网络加速";
    }

    public final void setupProgressItem(View view, int index, String title, String description) {
        ((TextView) view.findViewById(R.id.titleTv)).setText(title);
        ((TextView) view.findViewById(R.id.descTv)).setText(description);

        // index must be below the length of loadingViews. The stop delay grows with the index, so
        // index 2 stops after 3000 ms.
        loadingViews[index] = view.findViewById(R.id.iv_loading);
        spinLoadingIcon(loadingViews[index], 1000 * (index + 1));
    }

    public final void initViews() {
        rocketView = findViewById(R.id.anim_rocket);

        LottieTask<LottieComposition> task = LottieCompositionFactory.fromAsset(this,
                "rocket/data.json");
        task.addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition composition) {
                // Removes itself so that it handles only one result.
                task.removeListener(this);

                rocketAnimation = new LottieDrawable();
                rocketAnimation.setImagesAssetsFolder("rocket/images");
                rocketAnimation.setComposition(composition);
                rocketAnimation.setFrame((int) (rocketAnimation.getMinFrame() + 1));
                rocketAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Both branches end in openFinishedScreen, and the ad's reward flag is not
                        // used.
                        if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
                            QfqAdLoaderUtil.loadVideoAd(WifiSpeedUpActivity.this,
                                    5, "net_boost_fullscreen",
                                    this::onAdClosed);
                        } else {
                            openFinishedScreen();
                        }
                    }

                    private void onAdClosed(boolean rewarded) {
                        openFinishedScreen();
                    }
                });
                rocketView.setImageDrawable(rocketAnimation);
                rocketAnimation.start();
            }
        });

        // Wi-Fi加速
        loadingViews = new ImageView[3];
        setupProgressItem(findViewById(R.id.pnl_speed_up_item_1), 0,
                "清理加速", "清理闲置内存");
        setupProgressItem(findViewById(R.id.pnl_speed_up_item_2), 1,
                "网络信号增强", "防止信号频段干扰");
        setupProgressItem(findViewById(R.id.pnl_speed_up_item_3), 2,
                "进入智能加速通道", "常用应用专属加速");
    }

    public final void openFinishedScreen() {
        startActivity(new Intent(this, WifiSpeedUpFinishedActivity.class));
        finish();
    }

    public final void spinLoadingIcon(ImageView icon, long duration) {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        // Each turn takes 500 ms and repeats indefinitely (-1), so only the posted callback stops
        // it. A row with a 1000 ms duration makes two turns.
        rotate.setDuration(500);
        rotate.setRepeatCount(-1);
        icon.startAnimation(rotate);

        handler.postDelayed(() -> {
            icon.clearAnimation();
            icon.setImageResource(R.mipmap.ic_wifi_checked);
        }, duration);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // Returned under INTERACTION_CODE. MainActivity's request code 2 branch passes it to the
        // interaction ad loader.
        data.putExtra("INTERACTION_CODE", "net_speed_interaction");
        setResult(RESULT_OK, data);

        super.finish();
    }
}
