/*
 * A fixed-type row with no data; type 4 matches DetailAdapter's footer layout.
 */
package lib.wifi.common.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

// 没有使用记录时的底部提示
public class FooterItem implements MultiItemEntity {
    public static final int TYPE = 4;

    @Override
    public int getItemType() {
        return TYPE;
    }
}
