/*
 * Runs a network speed test, turning a gauge needle and updating the download, upload, delay and
 * jitter readouts as the tester reports. Two listener events must both arrive before the screen
 * moves on: onResult sets resultReady and onComplete sets testComplete, and each then calls
 * tryGoToResult, which proceeds only once both are true. The result screen receives the shown
 * texts and the computed bandwidth in an Intent map. When the app-open check passes, a holding
 * screen and a delayed reward ad come first, and the ad callback opens the results. Back presses
 * are ignored throughout.
 */
package vip.qfq.wifi.speed;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import common.base.wifi.speed.SpeedTestListener;
import common.base.wifi.speed.SpeedTester;
import app.netutil.SpeedFormatter;
import app.netutil.ReportUtils;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.wifi.R;
import vip.qfq.wifi.base.BaseActivity;

public class SpeedTestActivity extends BaseActivity {

    public TextView delayText;
    public TextView shakeText;
    public TextView downloadTipsText;
    public TextView downloadSpeedText;
    public TextView uploadTipsText;
    public TextView uploadSpeedText;
    public TextView bandwidthText;
    public ImageView indicatorView;
    /**
     * The current needle rotation in degrees, updated on each frame so that a new animation can
     * start from where the needle is.
     */
    public int needleAngle;

    /**
     * Download speed in megabits per second as last computed by showSpeed, or 0 when the reading
     * is below the cutoff there.
     */
    public double bandwidth;
    public SpeedTester speedTester;
    public final Handler handler = new Handler();

    public boolean testComplete;
    public boolean resultReady;

    private void loadRewardAd() {
        QfqAdLoaderUtil.showRewardAd(this, 4, "net_speed_reward", success -> onAdResult(success));
    }

    private void onAdResult(boolean success) {
        // The result screen opens whether or not the reward ad succeeded.
        goToFinishedPage();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_speed_test;
    }

    @Override
    public void onDestroy() {
        if (speedTester != null) {
            // Stops the running test when the activity is destroyed.
            speedTester.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 测速过程中禁止返回
    }

    private void updateNeedle(ValueAnimator valueAnimator) {
        needleAngle = (int) valueAnimator.getAnimatedValue();
        indicatorView.setRotation(needleAngle);
    }

    @Override
    public void onContentReady() {
        ReportUtils.reportEvent("netSpeed", "net_speed_v", "扫描页展示");
        indicatorView = findViewById(R.id.iv_indicator);
        delayText = findViewById(R.id.tv_delay);
        shakeText = findViewById(R.id.tv_shake);
        downloadTipsText = findViewById(R.id.tv_download_tips);
        downloadSpeedText = findViewById(R.id.tv_download_speed);
        uploadTipsText = findViewById(R.id.tv_upload_tips);
        uploadSpeedText = findViewById(R.id.tv_upload_speed);
        bandwidthText = findViewById(R.id.tv_bandwidth);
        startSpeedTest();
    }

    @Override
    public boolean showsBackButton() {
        return false;
    }

    public final void tryGoToResult() {
        if (testComplete && resultReady) {
            // Both flags are cleared first, so later listener calls cannot start the navigation a
            // second time.
            testComplete = false;
            resultReady = false;
            if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
                // The reward ad is requested 2 s after the holding screen opens, and that screen
                // finishes itself after the same 2 s.
                handler.postDelayed(() -> loadRewardAd(), 2000);
                startActivity(new Intent(SpeedTestActivity.this, SpeedTestTempActivity.class));
            } else {
                goToFinishedPage();
            }
        }
    }

    public final void goToFinishedPage() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("delay", delayText.getText());
        result.put("shake", shakeText.getText());
        result.put("downloadTips", downloadTipsText.getText());
        result.put("downloadSpeed", downloadSpeedText.getText());
        result.put("uploadTips", uploadTipsText.getText());
        result.put("uploadSpeed", uploadSpeedText.getText());
        // Bandwidth is sent as a string, and the result screen parses it back to a double.
        result.put("bandwidth", String.valueOf(bandwidth));

        Intent intent = new Intent(SpeedTestActivity.this, SpeedTestFinishedActivity.class);
        intent.putExtra("data", result);
        startActivity(intent);
        // Finishing drops this screen from the back stack, so going back from the results does not
        // return to the test.
        finish();
    }

    /**
     * 开始测速
     */
    public final void startSpeedTest() {
        // The tester and its listener are built once; later calls only start it again.
        if (speedTester == null) {
            SpeedTester.SpeedTesterBuilder builder = new SpeedTester.SpeedTesterBuilder();
            builder.setListener(new SpeedTestListener() {
                @Override
                public void onResult(boolean success, double rawDelay, double delay, double rawJitter, double jitter) {
                    delayText.setText(String.format(Locale.getDefault(), "%.0f", delay));
                    shakeText.setText(String.format(Locale.getDefault(), "%.0f", jitter));
                    resultReady = true;
                    tryGoToResult();
                }

                @Override
                public void onProgress(long downloadSpeedBytes, long uploadSpeedBytes) {
                    showSpeed(downloadSpeedBytes, uploadSpeedBytes);
                }

                @Override
                public void onComplete(long downloadSpeedBytes, long uploadSpeedBytes) {
                    showSpeed(downloadSpeedBytes, uploadSpeedBytes);
                    testComplete = true;
                    tryGoToResult();
                }
            });
            speedTester = builder.build();
        }
        speedTester.start();
    }

    /**
     * 更新显示的网速
     *
     * @param downloadSpeedBytes 下载速度
     * @param uploadSpeedBytes   上传速度
     */
    public final void showSpeed(long downloadSpeedBytes, long uploadSpeedBytes) {
        findViewById(R.id.tv_unit).setVisibility(View.VISIBLE);

        String[] speed = SpeedFormatter.format(downloadSpeedBytes);
        downloadSpeedText.setText(speed[0]);
        downloadTipsText.setText(String.format(Locale.getDefault(), "下载 %s", speed[1]));

        speed = SpeedFormatter.format(uploadSpeedBytes);
        uploadSpeedText.setText(speed[0]);
        uploadTipsText.setText(String.format(Locale.getDefault(), "上传 %s", speed[1]));

        // 带宽等于下载速度，单位 M
        bandwidth = (float) downloadSpeedBytes / 1024 / 1024 * 8;
        // Readings below this cutoff are shown, and passed on, as zero bandwidth.
        if (bandwidth < 0.6015625) {
            bandwidth = 0;
        }

        // Rounded up for display, so 10.2 shows as 11.
        bandwidthText.setText(String.format(Locale.getDefault(), "%.0f", Math.ceil(bandwidth)));

        int targetAngle;
        // Each band has its own base angle, plus 30 degrees times the bandwidth over the band's
        // upper limit. For example, 10 M falls in the under-20 band: -30 + 10/20*30 = -15 degrees.
        // 0 M gives -120.
        if (bandwidth >= 0 && bandwidth < 1) {
            targetAngle = (int) (-120.0f + bandwidth / 1.0f * 30.0f);
        } else if (bandwidth < 5) {
            targetAngle = (int) (-90.0f + bandwidth / 5.0f * 30.0f);
        } else if (bandwidth < 10) {
            targetAngle = (int) (-60.0f + bandwidth / 10.0f * 30.0f);
        } else if (bandwidth < 20) {
            targetAngle = (int) (-30.0f + bandwidth / 20.0f * 30.0f);
        } else if (bandwidth < 50) {
            targetAngle = (int) (0.0f + bandwidth / 50.0f * 30.0f);
        } else if (bandwidth < 100) {
            targetAngle = (int) (30.0f + bandwidth / 100.0f * 30.0f);
        } else if (bandwidth < 150) {
            targetAngle = (int) (60.0f + bandwidth / 150.0f * 30.0f);
        } else {
            targetAngle = (int) (90.0f + bandwidth / 200.0f * 30.0f);
        }
        // The gauge stops at 120 degrees; for example, 300 M computes 90 + 45 = 135, which is cut
        // to 120.
        targetAngle = Math.min(targetAngle, 120);
        // On the first reading the needle starts from -120 degrees, the gauge's zero position.
        if (needleAnimator == null) {
            // 初始角度
            needleAngle = -120;
            needleAnimator = ValueAnimator.ofInt(-120, targetAngle);
            needleAnimator.addUpdateListener(this::updateNeedle);
        }
        // Any running animation is cancelled and restarted from the current needleAngle. This way
        // frequent progress updates move the needle on toward the latest target instead of jumping
        // back to the start.
        needleAnimator.cancel();
        needleAnimator.setIntValues(needleAngle, targetAngle);
        needleAnimator.setDuration(1000);
        needleAnimator.start();
    }

    public ValueAnimator needleAnimator;

    @Override
    public String getTitleText() {
        return "网络测速";
    }
}
