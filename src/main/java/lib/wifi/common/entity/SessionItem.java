/*
 * An immutable session row whose three values arrive already formatted as strings. Its item type
 * is whatever the caller passes.
 */
package lib.wifi.common.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 一次前台使用: 开始, 结束 (HH:mm:ss) 与时长.
 */
public class SessionItem implements MultiItemEntity {
    public final int type;
    public final String startTime;
    public final String stopTime;
    public final String duration;

    /**
     * DetailAdapter inflates the session layout for type 2.
     */
    public SessionItem(int type, String startTime, String stopTime, String duration) {
        this.type = type;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.duration = duration;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
