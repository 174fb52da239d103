/*
 * Counts a number up from 0 to a random speed-up percentage after the boost finishes. When the
 * count ends it swaps the progress views for the result view and re-enables back navigation.
 * onContentReady reports the page view, may load a feed ad, wires the action button to open the
 * speed test and then starts the animation. animationDone is set only when the animation ends, and
 * onBackPressed checks it.
 */
package vip.qfq.wifi.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import java.util.Random;

import lib.app.base.listener.AdShowListener;
import app.netutil.ReportUtils;
import app.ui.ViewClickUtils;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.wifi.R;
import vip.qfq.wifi.base.BaseActivity;
import vip.qfq.wifi.speed.SpeedTestActivity;

public class WifiSpeedUpFinishedActivity extends BaseActivity {
    /**
     * Created once by startAnimation. Later calls reuse it with the percentage captured when it
     * was created.
     */
    public ValueAnimator animator;
    public boolean animationDone;
    public TextView percentText;

    /**
     * The animator is built with ofInt, so the animated value is an Integer and the cast holds.
     */
    private void showAnimatedValue(ValueAnimator valueAnimator) {
        int percent = (int) valueAnimator.getAnimatedValue();
        percentText.setText(String.valueOf(percent));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_speed_up_finished;
    }

    @Override
    public void onBackPressed() {
        // 必须等待动画结束才可以返回
        if (animationDone) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int getToolbarColor() {
        return Color.parseColor("#1868E8");
    }

    @Override
    public boolean showsBackButton() {
        return false;
    }

    /**
     * 加速完成，开始结果动画
     */
    public final void startAnimation() {
        if (animator == null) {
            // nextInt(11) yields 0 to 10, so the target is 15 to 25 inclusive; for example, 7
            // gives 22.
            int percent = new Random().nextInt(11) + 15;
            animator = ValueAnimator.ofInt(0, percent);
            animator.addUpdateListener(this::showAnimatedValue);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ((TextView) findViewById(R.id.resultTv)).setText(String.format("已加速%d%%", percent));
                    findViewById(R.id.anim_ripple).setVisibility(View.GONE);
                    findViewById(R.id.ll_speed_up_container).setVisibility(View.GONE);
                    findViewById(R.id.ll_speed_up_result_container).setVisibility(View.VISIBLE);

                    // This is set only here, so back stays blocked for the whole 3 s run.
                    animationDone = true;
                    // 动画完成可以返回
                    setBackNavigationEnabled(true);
                }
            });
        }
        // The easing and duration are applied again on every call, including when an existing
        // animator is restarted.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(3000);
        animator.start();
    }

    @Override
    public void onContentReady() {
        ReportUtils.reportEvent("netBoost", "net_boost_v", "完成页展示");
        
        if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
            ViewGroup adContainer = findViewById(R.id.ad_container);
            QfqAdLoaderUtil.loadFeedAd(this, adContainer, "net_boost_feed", new AdShowListener() {
                @Override
                public void onAdShow() {
                    // The container gets its background only once an ad is actually shown, so it
                    // stays unstyled if no ad appears.
                    super.onAdShow();
                    adContainer.setBackgroundResource(R.drawable.bg_ad_container);
                }
            });
        }
        // This must be assigned before startAnimation below, because each animation frame writes
        // into this view.
        percentText = findViewById(R.id.tv_percent);
        ViewClickUtils.throttleClick(findViewById(R.id.tv_action), this::openSpeedTest);
        startAnimation();
    }

    private void openSpeedTest(Object o) {
        startActivity(new Intent(this, SpeedTestActivity.class));
    }

    @Override
    public String getTitleText() {
        return "网络加速";
    }
}
