/*
 * Shows the speed test results passed in the Intent's "data" map, then builds a summary line with
 * a broadband tier and a share of users beaten. The shown texts are copied over unchanged. Only
 * bandwidth, which arrives as a string, is parsed; it picks the tier label and a random percentage
 * from a range that rises with bandwidth. A feed ad is loaded when the app-open check passes.
 */
package vip.qfq.wifi.speed;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Random;

import lib.app.base.listener.AdShowListener;
import app.netutil.ReportUtils;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.wifi.R;
import vip.qfq.wifi.base.BaseActivity;

public class SpeedTestFinishedActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_speed_test_finished;
    }

    @Override
    public void onContentReady() {
        ReportUtils.reportEvent("netSpeed", "net_speed_v", "完成页展示");
        
        TextView delayText = findViewById(R.id.tv_delay);
        TextView shakeText = findViewById(R.id.tv_shake);

        TextView downloadTipsText = findViewById(R.id.tv_download_tips);
        TextView downloadSpeedText = findViewById(R.id.tv_download_speed);

        TextView uploadTipsText = findViewById(R.id.tv_upload_tips);
        TextView uploadSpeedText = findViewById(R.id.tv_upload_speed);

        TextView resultText = findViewById(R.id.tv_result);

        // Expects the map put by SpeedTestActivity.goToFinishedPage; each text value is cast back
        // to CharSequence.
        HashMap<String, Object> data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");

        delayText.setText((CharSequence) data.get("delay"));
        shakeText.setText((CharSequence) data.get("shake"));
        downloadTipsText.setText((CharSequence) data.get("downloadTips"));
        downloadSpeedText.setText((CharSequence) data.get("downloadSpeed"));
        uploadTipsText.setText((CharSequence) data.get("uploadTips"));
        uploadSpeedText.setText((CharSequence) data.get("uploadSpeed"));

        double bandwidth = Double.parseDouble(String.valueOf(data.get("bandwidth")));

        int percent;

        Random random = new Random();
        StringBuilder speedStringBuilder = new StringBuilder();
        // An exact zero, which the test screen reports for any reading under its cutoff, gets 0%
        // and a 0M label.
        if (Double.compare(bandwidth, 0) == 0) {
            percent = 0;
            speedStringBuilder.append("0M");
        } else if (bandwidth < 1) {
            percent = random.nextInt(11) + 10;
            speedStringBuilder.append("1M");
        } else {
            // Here bandwidth is at least 1. Up to 20 M gives 10 to 20 percent, up to 50 M gives 20
            // to 50, and up to 200 M gives 50 to 80. Anything above that gives 80 to 95, since the
            // nextInt bound is exclusive.
            if (bandwidth > 0 && bandwidth <= 20) {
                percent = random.nextInt(11) + 10;
            } else if (bandwidth <= 50) {
                percent = random.nextInt(31) + 20;
            } else if (bandwidth <= 200) {
                percent = random.nextInt(31) + 50;
            } else {
                percent = random.nextInt(16) + 80;
            }
            String floor;
            String ceil;
            if (bandwidth >= 0 && bandwidth < 1) {
                floor = "0";
                ceil = "1";
            } else if (bandwidth < 5) {
                floor = "1";
                ceil = "5";
            } else if (bandwidth < 10) {
                floor = "5";
                ceil = "10";
            } else if (bandwidth < 20) {
                floor = "10";
                ceil = "20";
            } else if (bandwidth < 50) {
                floor = "20";
                ceil = "50";
            } else if (bandwidth < 100) {
                floor = "50";
                ceil = "100";
            } else if (bandwidth < 150) {
                floor = "100";
                ceil = "150";
            } else if (bandwidth < 200) {
                floor = "150";
                ceil = "200";
            } else {
                // The cast applies before the division, which cuts the value to whole megabits;
                // for example, 345.6 gives 345/100 = 3, labelled 300M~400M.
                int base = (int) bandwidth / 100;
                floor = String.valueOf(base * 100);
                ceil = String.valueOf((base + 1) * 100);
            }
            // Builds a range label such as 20M~50M for 35 M.
            speedStringBuilder.append(floor).append("M~").append(ceil).append("M");
        }
        SpannableStringBuilder resultStringBuilder = new SpannableStringBuilder();
        // Only the speed label is coloured; flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
        resultStringBuilder.append("当前网速相当于").append(speedStringBuilder, new ForegroundColorSpan(Color.parseColor("#F8F568")), 17).append("宽带\n").append("领先全国").append(String.valueOf(percent)).append("%的用户");
        resultText.setText(resultStringBuilder);
        ViewGroup adContainer = findViewById(R.id.ad_container);
        if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
            QfqAdLoaderUtil.loadFeedAd(this, adContainer, "net_speed_feed", new AdShowListener() {
                @Override
                public void onAdShow() {
                    super.onAdShow();
                    // The ad background is applied only when an ad is shown.
                    adContainer.setBackgroundResource(R.drawable.bg_ad_container);
                }
            });
        }
    }

    @Override
    public String getTitleText() {
        return "网络测速";
    }
}
