/*
 * A themed Dialog built from a caller-supplied layout. It finds a title, a message and two buttons
 * by fixed ids and forwards button taps to an optional ConfirmListener. The constructor runs
 * initView, which sets the content, dims what lies behind at 0.8 with the window 95% opaque, and
 * wires the buttons. Either tap dismisses the dialog first, then calls the listener, then records
 * the click with SensorsDataAutoTrackHelper.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import vip.qfq.wifi.R;

public class ConfirmDialog extends Dialog {
    public TextView titleView;
    public TextView messageView;
    public View positiveButton;
    public View negativeButton;
    /**
     * May stay null, in which case a tap only dismisses and tracks. It is read at tap time, so it
     * can be set or replaced after construction.
     */
    public ConfirmListener listener;
    public Context context;

    public TextView getMessageView() {
        return messageView;
    }

    public View getNegativeButton() {
        return negativeButton;
    }

    public View getPositiveButton() {
        return positiveButton;
    }

    public ConfirmDialog(Context context, @LayoutRes int layout, @StyleRes int styleId) {
        super(context, styleId);
        initView(context, layout);
    }

    public final void initView(Context context, @LayoutRes int layout) {
        this.context = context;
        // Without a window nothing is inflated or wired, and all four view fields stay null.
        if (getWindow() != null) {
            setContentView(layout);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.dimAmount =0.8f;
            params.alpha = 0.95f;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // An id the layout lacks leaves its field null. setTitleText, setMessage and
            // setPositiveText dereference their field unchecked, so their view must exist in the
            // layout.
            titleView = findViewById(R.id.titleTv);
            messageView = findViewById(R.id.messageTv);
            positiveButton = findViewById(R.id.positiveButton);
            negativeButton = findViewById(R.id.negativeButton);
            if (positiveButton != null) {
                positiveButton.setOnClickListener(v -> {
                    onPositiveClick(v);
                });
            }
            if (negativeButton != null) {
                negativeButton.setOnClickListener(v -> {
                    onNegativeClick(v);
                });
            }
        }
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * The positive view is stored as a View but must be a Button here for the cast to succeed.
     */
    public void setPositiveText(String positiveText) {
        ((Button) positiveButton).setText(positiveText);
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    @SensorsDataInstrumented
    private void onPositiveClick(View v) {
        dismiss();
        if (listener != null)
            listener.onPositive();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onNegativeClick(View v) {
        dismiss();
        if (listener != null)
            listener.onNegative();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface ConfirmListener {
        void onPositive();
        void onNegative();
    }
}
