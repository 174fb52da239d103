/*
 * Shows a holding screen with its own status bar state for two seconds, then finishes itself. Back
 * presses are ignored, and pending callbacks are removed on destroy, so the delayed finish is
 * dropped if the activity goes away first.
 */
package vip.qfq.wifi.speed;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;
import vip.qfq.wifi.R;

public class SpeedTestTempActivity extends AppCompatActivity {
    public final Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QfqInnerEventUtil.updateStatusBarState(this, false, "#404040", true);
        setContentView(R.layout.activity_speed_test_temp);
        handler.postDelayed(this::finish, 2000);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // ignore
    }
}
