/*
 * A divider row with no data and fixed type 3, bound to DetailAdapter's spacer layout.
 */
package lib.wifi.common.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

// 分隔条
public class SpacerItem implements MultiItemEntity {
    public static final int TYPE = 3;

    @Override
    public int getItemType() {
        return TYPE;
    }
}
