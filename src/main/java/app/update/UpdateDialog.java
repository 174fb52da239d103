/*
 * Shows an app update prompt built from an update record and starts a download service when the
 * user accepts. A must value of 1 makes the update forced: the cancel button is hidden and the
 * dialog stays open after the tap. For an optional update, each button closes the dialog first.
 * The downloading field is shared between taps so the service is started at most once per
 * successful attempt.
 */
package app.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.ToastUtil;

import vip.qfq.component.R;
import vip.qfq.component.service.QfqUpdateService;
import vip.qfq.sdk.ad.inner.entities.QfqUpdateInfoModel;

public class UpdateDialog extends Dialog {


    public Context context;
    public QfqUpdateInfoModel updateInfo;
    public boolean downloading = false;

    public UpdateDialog(final Context context, QfqUpdateInfoModel updateInfo) {
        super(context, R.style.QfqDialogTranslucentTheme);
        // The back key cannot close the dialog, so only the button handlers dismiss it.
        setCancelable(false);
        this.context = context;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qfq_dialog_update);

        final boolean isForceUpdate = updateInfo.getMust() == 1;

        TextView titleTv = findViewById(R.id.titleTv);
        TextView messageTv = findViewById(R.id.messageTv);
        Button okBtn = findViewById(R.id.positiveButton);
        View cancelBtn = findViewById(R.id.negativeButton);

        // With the cancel button gone, a forced update leaves the upgrade action as the only
        // choice.
        if (isForceUpdate) {
            cancelBtn.setVisibility(View.GONE);
        }


        titleTv.setText("检测到新版本");
        messageTv.setText(updateInfo.getContent());
        okBtn.setText("立即升级");
        okBtn.setOnClickListener(v -> onUpdateClicked(isForceUpdate, okBtn, v));

        cancelBtn.setOnClickListener(v -> onExitClicked(isForceUpdate, v));
    }

    @SensorsDataInstrumented
    private void onUpdateClicked(boolean isForceUpdate, Button okBtn, View v) {
        if (!isForceUpdate) {
            dismiss();
        }
        // The flag is set only after startService returns, so a failed start leaves it false and a
        // later tap retries. Once it is set, a forced dialog that stays open ignores further taps.
        if (!downloading) {
            try {
                Intent intent = new Intent(context, QfqUpdateService.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The download service reads the APK address from the appurl extra.
                intent.putExtra("appurl", updateInfo.getApk());
                context.startService(intent);
                if (isForceUpdate) {
                    okBtn.setText("正在下载更新...");
                    okBtn.setBackgroundResource(R.drawable.qfq_btn_app_upgrade_dark);
                } else {
                    ToastUtil.show(getContext(), "正在下载...");
                }
                downloading = true;
            } catch (Exception e) {
                Log.e("iws", e.getMessage());
            }
        }
        // Click tracking runs at the end of every tap, including taps made while a download is
        // already running.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onExitClicked(boolean isForceUpdate, View v) {
        if (!isForceUpdate) {
            dismiss();
        } else {
            // For a forced update, declining sends an EXIT_APP broadcast instead of closing the
            // dialog, and whatever receives it decides the outcome.
            getContext().sendBroadcast(new Intent("EXIT_APP"));
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


}
