/*
 * Completion screen for the safety check. It reports that it was shown and, when the app-open flag
 * is set, loads a feed ad into its container. A throttled tap on the action button opens the speed
 * test screen, and this screen stays open underneath it.
 */
package vip.qfq.wifi.core;

import android.content.Intent;
import android.view.ViewGroup;

import lib.app.base.listener.AdShowListener;
import app.netutil.ReportUtils;
import app.ui.ViewClickUtils;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.wifi.R;
import vip.qfq.wifi.base.BaseActivity;
import vip.qfq.wifi.speed.SpeedTestActivity;

public class SafetyInspectionFinishedActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_safety_inspection_finished;
    }

    @Override
    public void onContentReady() {
        ReportUtils.reportEvent("netCheck", "net_check_v",
                "完成页展示");

        ViewGroup adContainer = findViewById(R.id.ad_container);
        if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
            QfqAdLoaderUtil.loadFeedAd(this, adContainer,
                    "net_check_feed", new AdShowListener() {
                        @Override
                        public void onAdShow() {
                            super.onAdShow();
                            // The container gets its framed background only once an ad actually
                            // shows, so an empty container stays plain.
                            adContainer.setBackgroundResource(R.drawable.bg_ad_container);

                        }
                    });
        }

        ViewClickUtils.throttleClick(findViewById(R.id.tv_action), this::openSpeedTest);
    }

    private void openSpeedTest(Object view) {
        startActivity(new Intent(this, SpeedTestActivity.class));
    }

    @Override
    public String getTitleText() {
        return "安全检测";
    }
}
