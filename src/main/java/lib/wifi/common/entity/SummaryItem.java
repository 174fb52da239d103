/*
 * An immutable summary row holding a use count and a preformatted duration; DetailAdapter shows it
 * for the caller-supplied type 1.
 */
package lib.wifi.common.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 使用次数与总时长.
 */
public class SummaryItem implements MultiItemEntity {
    public final int type;
    public final int count;
    public final String duration;

    public SummaryItem(int type, int count, String duration) {
        this.type = type;
        this.count = count;
        this.duration = duration;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
