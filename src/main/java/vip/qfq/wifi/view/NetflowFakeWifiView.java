/*
 * A RecyclerView that fills itself with randomly generated network names and, when a name is
 * tapped, runs a scripted connect dialog. setData rebuilds items, optionally with a title row at
 * the top marked by the ##title## prefix, and the inline adapter renders rows with the title or
 * item layout taken from the view's attributes. openDialog creates one ConfirmDialog on first use
 * and resets it to the ready state on every open; the confirm button's tag then steps from "0"
 * (ready) to "1" (connecting, spinner, timeout posted on the main-looper handler) to "2" (failed,
 * set by timeoutTask). In state "2" confirm opens WifiSpeedUpActivity; cancel dismisses in any
 * state and drops the pending timeout.
 */
package vip.qfq.wifi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import vip.qfq.wifi.manager.WifiManager;
import lib.qfq.wifi.network.NetworkStateMonitor;
import app.netutil.ReportUtils;
import app.ui.ConfirmDialog;
import app.ui.DividerItemDecoration;
import app.ui.ViewClickUtils;

import vip.qfq.wifi.R;
import vip.qfq.wifi.core.WifiSpeedUpActivity;

// 模拟展示Wi-Fi 列表的 RecyclerView封装.  但是所有的 item 都可以点击引导到 Wi-Fi加速
public class NetflowFakeWifiView extends RecyclerView {
    /**
     * Number of generated names; 0 or less means each build picks 5 or 6 at random. Set only by
     * setData(title, itemQty) with a positive count, and kept for later calls.
     */
    public int itemCount;
    /**
     * Backing list read by the adapter; created lazily by setData, and the adapter reports zero
     * rows while it is null.
     */
    public List<String> items;
    /**
     * Built once by openDialog and reused; its button listeners and timeoutTask hold the views
     * found at that first build.
     */
    public ConfirmDialog dialog;
    public Handler handler;
    /**
     * Switches the dialog to the failure state; removed on cancel and before each new post, so at
     * most one is pending.
     */
    public Runnable timeoutTask;
    /**
     * Used only for the connect delay; getItemList uses Math.random and a fresh Random instead.
     */
    public Random random = new Random();

    /**
     * Layout ids come from the wifi_title_layout and wifi_content_layout attributes, defaulting to
     * the built-in title and item layouts.
     */
    public int titleLayoutId;
    public int itemLayoutId;

    public NetflowFakeWifiView(@NonNull Context context) {
        this(context, null);
    }

    public NetflowFakeWifiView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Wifi_NetflowFakeWifiView);
        titleLayoutId = typedArray.getResourceId(R.styleable.Wifi_NetflowFakeWifiView_wifi_title_layout, R.layout.layout_fake_wifi_item_title);
        itemLayoutId = typedArray.getResourceId(R.styleable.Wifi_NetflowFakeWifiView_wifi_content_layout, R.layout.layout_fake_wifi_item);

        // The attribute array is recycled once both ids are read, before the adapter is set up.
        typedArray.recycle();
        // init adapter
        setupAdapter();
    }

    /**
     * Refreshes with a new set of names and no title row, using the count stored by an earlier
     * setData call if there was one.
     */
    public void setData() {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(getItemList());
        getAdapter().notifyDataSetChanged();
    }

    public void setData(String title, int itemQty) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        // A count of 0 or less keeps the previous count, so the list size stays as last set.
        if (itemQty > 0) {
            this.itemCount = itemQty;
        }
        List<String> itemList = getItemList();
        if (!TextUtils.isEmpty(title)) {
            // The marker prefix makes this row the title; the adapter strips it when binding.
            itemList.add(0, "##title##" + title);
        }
        items.addAll(itemList);
        getAdapter().notifyDataSetChanged();
    }

    public final void setupAdapter() {
        // The handler is created during construction so it exists before any dialog can post a
        // timeout.
        handler = new Handler(Looper.getMainLooper());
        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new DividerItemDecoration(getContext()));
        setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return items != null ? items.size() : 0;
            }

            @Override
            public int getItemViewType(int position) {
                // Only row 0 can be a title; this runs only for valid positions, so items is
                // non-empty here.
                if (position == 0 && items.get(0).startsWith("##title##")) {
                    return 1;
                }
                return 0;
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                String item = items.get(position);
                if (holder.getItemViewType() == 1) {
                    View view = holder.itemView;
                    // The title layout may be a TextView itself or contain one with id titleTv; if
                    // neither, the text is left unset.
                    if (!(view instanceof TextView)) {
                        view = view.findViewById(R.id.titleTv);
                    }
                    if (view != null) {
                        ((TextView) view).setText(item.replace("##title##", ""));
                    }
                } else {
                    ((TextView) holder.itemView.findViewById(R.id.nameTv)).setText(item);
                    // Each click passes the bound name on to the dialog; the listener is set again
                    // on every bind because holders are recycled.
                    holder.itemView.setOnClickListener(v -> onItemClick(item, v));
                }
            }

            @SensorsDataInstrumented
            private void onItemClick(String item, View v) {
                openDialog(item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // View type 1 from getItemViewType gets the title layout; every other row gets the
                // item layout.
                if (viewType == 1) {
                    return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(titleLayoutId, parent, false));
                }
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false));
            }
        });
    }

    private List<String> getItemList() {
        List<String> wifiList = new ArrayList<>();
        // Example: with itemCount 0, nextInt(2) returns 0 or 1, giving 5 or 6 names.
        int itemQty = itemCount > 0 ? itemCount : (5 + new Random().nextInt(2));
        for (int i = 0; i < itemQty; i++) {
            String newItem = "";
            for (int j = 0; j < 5; j++) {
                // 65 plus a value in [0, 26) truncates to a code from 65 to 90, an upper-case
                // letter; the next loop adds three digits from codes 48 to 57, giving names such
                // as KQZRA482.
                newItem += (char) (65 + Math.random() * 26);
            }
            for (int j = 0; j < 3; j++) {
                newItem += (char) (48 + Math.random() * 10);
            }
            wifiList.add(newItem);
        }
        return wifiList;
    }

    public final void openDialog(final String wifiName) {
        // Each tap sends this label to ReportUtils.reportConnectState before the dialog is shown.
        ReportUtils.reportConnectState("免费Wi-Fi连接点击");
        ImageView imageView;
        TextView infoView;
        Button btnCancel;
        Button btnConfirm;
        if (dialog == null) {
            // First use only: the dialog, its button listeners and the timeout task are built
            // once, and their lambdas capture these views.
            dialog = new ConfirmDialog(getContext(), R.layout.dialog_fake_wifi, R.style.QfqDialogTranslucentTheme);
            imageView = dialog.findViewById(R.id.imageIv);
            infoView = dialog.findViewById(R.id.infoTv);
            btnCancel = (Button) dialog.getNegativeButton();
            btnConfirm = (Button) dialog.getPositiveButton();
            ViewClickUtils.throttleClick(btnConfirm, value -> onDialogButtonClick(btnConfirm, imageView, infoView, value));
            ViewClickUtils.throttleClick(btnCancel, value -> onCancelClick(imageView, value));
            timeoutTask = () -> {
                showConnectFailed(imageView, infoView, btnConfirm, btnCancel);
            };
        } else {
            // Later calls look up the same views again only to reset them below.
            imageView = dialog.findViewById(R.id.imageIv);
            infoView = dialog.findViewById(R.id.infoTv);
            btnCancel = (Button) dialog.getNegativeButton();
            btnConfirm = (Button) dialog.getPositiveButton();
        }
        // Returns the dialog to the ready state "0" on every open, making the confirm button
        // visible again even if the failure step hid it.
        btnConfirm.setText("连接");
        btnCancel.setText("取消");
        btnCancel.setTag("0");
        btnConfirm.setTag("0");
        btnConfirm.setVisibility(VISIBLE);
        imageView.setImageResource(R.mipmap.ic_fake_wifi_normal);
        dialog.setTitleText(wifiName);
        dialog.setMessage("类型: 免费网络");
        infoView.setText("连接人数: 10000+人");
        btnConfirm.setBackgroundResource(R.drawable.btn_dialog_fake_wifi_confirm);
        dialog.show();
    }

    private void onCancelClick(ImageView imageView, Object value) {
        // Closes the dialog in every state, removes any pending timeout so the failure screen
        // cannot appear after closing, and stops the spinner if one is running.
        dialog.dismiss();
        handler.removeCallbacks(timeoutTask);
        if (imageView.getAnimation() != null) {
            imageView.getAnimation().cancel();
        }
        imageView.clearAnimation();
    }

    private void showConnectFailed(ImageView imageView, TextView infoView, Button btnConfirm, Button btnCancel) {
        // Updates only when the host context is a live Activity; a timeout firing while the screen
        // is finishing or destroyed changes nothing.
        Activity context = null;
        if (getContext() != null) {
            context = (Activity) getContext();
        }
        if (context != null && !context.isDestroyed() && !context.isFinishing()) {
            // An animation is present here because this runs only from timeoutTask, which is
            // posted just after the connect step starts the spinner.
            imageView.getAnimation().cancel();
            imageView.clearAnimation();
            imageView.setImageResource(R.mipmap.ic_fake_wifi_failure);
            dialog.setMessage("附近免费WiFi连接数已满");
            infoView.setText("请稍后再试");
            // Tag "2" makes the next confirm tap open WifiSpeedUpActivity.
            btnConfirm.setTag("2");
            btnCancel.setTag("2");
            btnCancel.setText("继续尝试");
            btnConfirm.setText("优化网络");
            btnCancel.setBackgroundResource(R.drawable.btn_dialog_fake_wifi_cancel);
            btnCancel.setTextColor(0xFF0093FF);
            btnConfirm.setBackgroundResource(R.drawable.btn_dialog_fake_wifi_confirm);
            // When WifiManager reports STATE_NONE, the confirm button is hidden and only the
            // cancel button remains.
            if (WifiManager.getInstance().getState() == NetworkStateMonitor.STATE_NONE) {
                btnConfirm.setVisibility(GONE);
            }
        }
    }

    private void onDialogButtonClick(Button btnConfirm, ImageView imageView, TextView infoView, Object value) {
        // The tag routes the tap: "1" means connecting and the tap is ignored, "2" means failed,
        // anything else starts a connect.
        String tag = btnConfirm.getTag().toString();
        if ("1".equals(tag)) {
            return;
        }
        if ("2".equals(tag)) {
            ReportUtils.reportConnectState("免费Wi-Fi优化点击");
            // 优化网络, 进入wifi优化
            getContext().startActivity(new Intent(getContext(), WifiSpeedUpActivity.class));
            // Dismissed after the new screen is started; no timeout is pending in this state
            // because it has already run.
            dialog.dismiss();
            return;
        }
        // 正在连接中
        btnConfirm.setTag("1");
        btnConfirm.setBackgroundResource(R.drawable.btn_dialog_fake_wifi_confirm_disable);
        imageView.setImageResource(R.mipmap.ic_fake_wifi_connecting);
        // This spinner is the animation that showConnectFailed and onCancelClick later cancel.
        imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.connecting_wifi_rotate_anim));
        dialog.setMessage("线路连接中...");
        infoView.setText("");
        // 模拟2~6秒后改为失败；先取消上一次连接未执行的超时
        handler.removeCallbacks(timeoutTask);
        // nextInt(5) gives 0 to 4, so the delay is 2000 to 6000 ms; for example 3 gives 5000 ms.
        handler.postDelayed(timeoutTask, (2 + random.nextInt(5)) * 1000);
    }
}
