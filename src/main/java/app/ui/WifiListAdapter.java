/*
 * A multi-type adapter for a Wi-Fi list. Type 0 rows show a WifiInfoItem's SSID and a status view.
 * Types 1, 2, 3 and 10011 show one Chinese message each in the shared error layout: no permission,
 * turn on location, turn on Wi-Fi, and no Wi-Fi available. The type numbers registered in the
 * constructor must match what each item's getItemType() returns.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import lib.common.wifi.model.WifiInfoItem;
import vip.qfq.wifi.R;

public class WifiListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    // 类型 0 为 WiFi 项，其余类型共用错误提示布局
    public WifiListAdapter(List<MultiItemEntity> data, @LayoutRes int layoutResId) {
        super(data);
        addItemType(0, layoutResId);
        addItemType(10011,R.layout.layout_free_wifi_item_error);
        addItemType(1,R.layout.layout_free_wifi_item_error);
        addItemType(2,R.layout.layout_free_wifi_item_error);
        addItemType(3,R.layout.layout_free_wifi_item_error);
    }


    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int viewType) {
        return super.onCreateDefViewHolder(viewGroup, viewType);
    }

    @Override
    public void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Items whose getItemType() returns 0 must be WifiInfoItem instances, or the cast throws. Any value
        // without a case binds nothing.
        switch (item.getItemType()) {
            case 0:
                WifiInfoItem wifiInfoItem = (WifiInfoItem) item;
                TextView nameTv = helper.itemView.findViewById(R.id.nameTv);
                nameTv.setText(wifiInfoItem.ssid);
                View statusTv = helper.itemView.findViewById(R.id.statusTv);
                // INVISIBLE, not GONE, keeps the status view's space, so rows lay out the same
                // whether or not they are connected.
                statusTv.setVisibility(wifiInfoItem.connected ? View.VISIBLE : View.INVISIBLE);
                break;
            case 2:
                // The error layout's root may itself be the TextView. Otherwise the text goes to
                // its titleTv child, which must then exist. The same lookup repeats for each error
                // type.
                View titleTv = helper.itemView;
                if(!(titleTv instanceof TextView)) {
                    titleTv = helper.itemView.findViewById(R.id.titleTv);
                }
                ((TextView)titleTv).setText("请打开定位");
                break;
            case 3:
                titleTv = helper.itemView;
                if(!(titleTv instanceof TextView)) {
                    titleTv = helper.itemView.findViewById(R.id.titleTv);
                }
                ((TextView)titleTv).setText("请打开WiFi");
                break;
            case 1:
                titleTv = helper.itemView;
                if(!(titleTv instanceof TextView)) {
                    titleTv = helper.itemView.findViewById(R.id.titleTv);
                }
                ((TextView)titleTv).setText("没有权限");
                break;
            case 10011:
                 titleTv = helper.itemView;
                if(!(titleTv instanceof TextView)) {
                    titleTv = helper.itemView.findViewById(R.id.titleTv);
                }
                ((TextView)titleTv).setText("暂无可用WiFi");
                break;
        }
    }
}
