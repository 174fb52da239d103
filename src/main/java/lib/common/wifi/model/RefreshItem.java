package lib.common.wifi.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The "no Wi-Fi found" row of the Wi-Fi list (item type 10011).
 */
public class RefreshItem implements MultiItemEntity {
    @Override
    public int getItemType() {
        return 10011;
    }
}
