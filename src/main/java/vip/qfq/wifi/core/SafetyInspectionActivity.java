/*
 * Runs a timed, purely visual safety check over six fixed items, then opens the finished screen,
 * with a rewarded video first when the app-open flag is set. The activity's index walks through
 * the adapter. runNextStep shows the current item's text and posts advanceInspection one second
 * later. advanceInspection marks that item done, increments index and calls runNextStep again, so
 * the whole list finishes in about six seconds. Back presses are ignored throughout, and finish
 * always attaches an interaction code to the result.
 */
package vip.qfq.wifi.core;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.netutil.ReportUtils;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.wifi.R;
import vip.qfq.wifi.base.BaseActivity;

public class SafetyInspectionActivity extends BaseActivity {
    public static class InspectionAdapter extends RecyclerView.Adapter<InspectionItemHolder> {
        public final List<String> items = new ArrayList<>();
        /**
         * Holds one flag per row, parallel to items. It is sized after the six items are added, so
         * both have the same length.
         */
        public final boolean[] done;

        public InspectionAdapter() {
            items.add("检测网络是否被劫持");
            items.add("检测是否为钓鱼网络");
            items.add("检测是否被DNS劫持");
            items.add("检测网络是否加密");
            items.add("检测ARP是否异常");
            items.add("检测网络信道是否阻塞");

            done = new boolean[items.size()];
        }

        @NonNull
        @Override
        public InspectionItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_safety_inspection, parent, false);
            return new InspectionItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull InspectionItemHolder holder, int position) {
            holder.titleView.setText(items.get(position));

            // Rows are recycled, so both branches set both views. A finished row hides the spinner
            // and shows the tick.
            if (done[position]) {
                holder.progressBar.clearAnimation();
                holder.progressBar.setVisibility(View.GONE);
                holder.finishIcon.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.finishIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returns null past the end, and runNextStep takes that as the sign that every item is
         * done.
         */
        public String getItem(int index) {
            if (index >= 0 && index < getItemCount()) {
                return items.get(index);
            }
            return null;
        }

        /**
         * Out-of-range indexes are ignored.
         */
        public void setItemDone(int index, boolean isDone) {
            if (index >= 0 && index < getItemCount()) {
                this.done[index] = isDone;
                notifyItemChanged(index);
            }
        }
    }

    public static class InspectionItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ProgressBar progressBar;
        public ImageView finishIcon;

        public InspectionItemHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            progressBar = itemView.findViewById(R.id.progress);
            finishIcon = itemView.findViewById(R.id.iv_finish);
        }
    }


    public final InspectionAdapter adapter = new InspectionAdapter();
    /**
     * Position of the item currently being checked. It equals the item count once all items are
     * done.
     */
    public int index;
    public final Handler handler = new Handler();
    public TextView statusView;

    private void advanceInspection() {
        // The post-increment marks the current item done and moves index forward before the next
        // step reads it.
        adapter.setItemDone(index++, true);
        runNextStep();
    }

    @Override
    public boolean showsBackButton() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // 检测过程中不允许返回
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_safety_inspection;
    }

    @Override
    public void onContentReady() {
        ReportUtils.reportEvent("netCheck", "net_check_v",
                "扫描页展示");

        statusView = findViewById(R.id.tv_status);

        RecyclerView recyclerView = findViewById(R.id.rv_list);
        recyclerView.setAdapter(adapter);

        runNextStep();
    }

    public final void runNextStep() {
        String status = adapter.getItem(index);
        // With six items, index reaches 6 after six one-second steps. getItem(6) returns null, so
        // this branch ends the sequence.
        if (TextUtils.isEmpty(status)) {
            if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
                QfqAdLoaderUtil.loadVideoAd(this, 4, "net_check_reward",
                        this::onRewardAdClosed);
            } else {
                startActivity(new Intent(this, SafetyInspectionFinishedActivity.class));
                finish();
            }
            return;
        }

        statusView.setText(status);

        handler.postDelayed(this::advanceInspection, 1000);
    }

    /**
     * The reward flag is ignored, so closing the video leads to the finished screen either way.
     */
    private void onRewardAdClosed(boolean rewarded) {
        startActivity(new Intent(this, SafetyInspectionFinishedActivity.class));
        finish();
    }

    @Override
    public String getTitleText() {
        return "安全检测";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending step, so advanceInspection cannot run, or start another screen, after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // The caller receives this under INTERACTION_CODE, the key MainActivity reads to choose
        // its interaction ad.
        data.putExtra("INTERACTION_CODE", "net_check_interaction");
        setResult(RESULT_OK, data);

        super.finish();
    }
}
