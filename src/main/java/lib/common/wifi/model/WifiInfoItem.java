/*
 * A list row for one scanned hotspot. Its constructor reduces the raw capabilities string to one
 * of three cipher labels through cipherOf.
 */
package lib.common.wifi.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One nearby hotspot of the Wi-Fi list (item type 0).
 */
public class WifiInfoItem implements MultiItemEntity {
    public String ssid;
    public String bssid;
    public boolean connected;
    // 加密方式: WIFICIPHER_NOPASS / WIFICIPHER_WEP / WIFICIPHER_WPA
    public String capabilities;
    public String password;

    /**
     * @param capabilities the scan result's capabilities, e.g. "[WPA2-PSK-CCMP][ESS]"
     */
    public WifiInfoItem(String ssid, String bssid, boolean connected, String capabilities) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.connected = connected;
        this.capabilities = cipherOf(capabilities);
    }

    public static String cipherOf(String capabilities) {
        if (capabilities == null) {
            return "WIFICIPHER_NOPASS";
        }
        // WPA is tested before WEP, so a string holding both maps to WPA, and SAE also counts as
        // WPA. For example, "[WPA2-PSK-CCMP][ESS]" gives WIFICIPHER_WPA, while "[ESS]" or null
        // gives WIFICIPHER_NOPASS.
        if (capabilities.contains("WPA") || capabilities.contains("SAE")) {
            return "WIFICIPHER_WPA";
        }
        return capabilities.contains("WEP") ? "WIFICIPHER_WEP" : "WIFICIPHER_NOPASS";
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
