/*
 * An immutable header row for DetailAdapter. Its item type comes from the constructor rather than
 * a constant.
 */
package lib.wifi.common.entity;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 详情头部: 应用图标, 名称, 包名, Wi-Fi 与移动流量.
 */
public class HeaderItem implements MultiItemEntity {
    public final int type;
    public final Drawable icon;
    public final String appName;
    public final String packageName;
    /**
     * Raw byte counts, which DetailAdapter formats with NetflowUtils.formatBytes.
     */
    public final long wifiTotal;
    public final long mobileTotal;

    /**
     * DetailAdapter inflates the header layout only for type 0.
     */
    public HeaderItem(int type, Drawable icon, String appName, String packageName, long wifiTotal, long mobileTotal) {
        this.type = type;
        this.icon = icon;
        this.appName = appName;
        this.packageName = packageName;
        this.wifiTotal = wifiTotal;
        this.mobileTotal = mobileTotal;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
