/*
 * A RecyclerView adapter for an app's usage detail list that maps item types 0 to 4 to layouts.
 * convert picks the binding by the item's Java class, not its type. Header rows show the icon,
 * name, package, and Wi-Fi and mobile byte totals formatted by NetflowUtils; summary rows show a
 * count and a duration; session rows show a time range and a duration.
 */
package lib.wifi.common.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.netutil.NetflowUtils;
import lib.wifi.common.entity.FooterItem;
import lib.wifi.common.entity.HeaderItem;
import lib.wifi.common.entity.SessionItem;
import lib.wifi.common.entity.SpacerItem;
import lib.wifi.common.entity.SummaryItem;
import vip.qfq.wifi.R;

/**
 * 应用使用详情列表: 头部(0), 汇总(1), 使用记录(2), 分隔(3), 底部(4).
 */
public class DetailAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public DetailAdapter(List<MultiItemEntity> data) {
        super(data);
        // Header, summary and session items take their type from their constructors, so callers
        // must pass 0, 1 and 2 to get these layouts.
        addItemType(0, R.layout.item_detail_header);
        addItemType(1, R.layout.item_detail_summary);
        addItemType(2, R.layout.item_detail_session);
        addItemType(SpacerItem.TYPE, R.layout.item_detail_spacer);
        addItemType(FooterItem.TYPE, R.layout.item_detail_footer);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Spacer and footer items match no branch, so their layouts are shown with nothing bound.
        if (item instanceof HeaderItem) {
            HeaderItem header = (HeaderItem) item;
            helper.setImageDrawable(R.id.detailIconIv, header.icon)
                    .setText(R.id.detailNameTv, header.appName)
                    .setText(R.id.detailPackageTv, header.packageName)
                    .setText(R.id.detailWifiTv, "WiFi流量：" + NetflowUtils.formatBytes(header.wifiTotal))
                    .setText(R.id.detailMobileTv, "移动流量：" + NetflowUtils.formatBytes(header.mobileTotal));
        } else if (item instanceof SummaryItem) {
            SummaryItem summary = (SummaryItem) item;
            helper.setText(R.id.detailCountTv, "使用次数：" + summary.count + "次")
                    .setText(R.id.detailTotalTv, "使用时长：" + summary.duration);
        } else if (item instanceof SessionItem) {
            SessionItem session = (SessionItem) item;
            // For example, start 09:00:00 and stop 09:30:00 show as "09:00:00 - 09:30:00".
            helper.setText(R.id.detailTimeTv, session.startTime + " - " + session.stopTime)
                    .setText(R.id.detailDurationTv, session.duration);
        }
    }
}
