package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import g.f.a.a.a.a;
import g.f.a.a.a.c_2;

import java.util.List;

import app.core.wifi.model.WifiInfoItem;
import vip.qfq.wifi.R;

public class WifiListAdapter extends a<g.f.a.a.a.e.a, c_2> {

    // 类型 0 为 WiFi 项，其余类型共用错误提示布局
    public WifiListAdapter(List<g.f.a.a.a.e.a> data, @LayoutRes int layoutResId) {
        super(data);
        // The layout passed in is registered for type 0. Types 1, 2, 3 and 10011 share the error
        // layout.
        W(0, layoutResId);
        W(10011,R.layout.layout_free_wifi_item_error);
        W(1,R.layout.layout_free_wifi_item_error);
        W(2,R.layout.layout_free_wifi_item_error);
        W(3,R.layout.layout_free_wifi_item_error);
    }


    @Override
    public c_2 N(ViewGroup viewGroup, int i) {
        return super.N(viewGroup, i);
    }

    @Override
    public void n(c_2 helper, g.f.a.a.a.e.a item) {
        // Items whose a() returns 0 must be WifiInfoItem instances, or the cast throws. Any value
        // without a case binds nothing.
        switch (item.a()) {
            case 0:
                WifiInfoItem wifiInfoItem = (WifiInfoItem) item;
                TextView nameTv = helper.itemView.findViewById(R.id.nameTv);
                nameTv.setText(wifiInfoItem.name);
                View statusTv = helper.itemView.findViewById(R.id.statusTv);
                // INVISIBLE rather than GONE keeps the row width steady between connected and
                // other rows.
                statusTv.setVisibility(wifiInfoItem.connected ? View.VISIBLE : View.INVISIBLE);
                break;
            case 2:
                // The error layout's root may itself be the TextView. Otherwise titleTv is looked
                // up inside it.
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
