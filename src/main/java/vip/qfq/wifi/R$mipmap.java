/*
 * Holds the integer ids of the app's mipmap image resources as static int constants, one field per
 * image, for Android calls that load a drawable by id. Only five ids are set at run time, in the
 * static initializer. The class keeps no other state and cannot be instantiated. The ids are
 * consecutive, each one greater than the field declared before it.
 */
package vip.qfq.wifi;

/**
 * Final with a private constructor, so it is used only through its static fields and is never
 * subclassed or created.
 */
public final class R$mipmap {
    /**
     * Values must stay unique within the class; they rise by one per field, from 2131492864 here
     * to 2131492938 for the last field.
     */
    public static final int battery_close = 2131492864;
    public static final int battery_success = 2131492865;
    public static final int bg_check_in_dialog = 2131492866;
    public static final int bg_home_header = 2131492867;
    public static final int bg_newcomer_reward_header = 2131492868;
    public static final int bg_sms_content = 2131492869;
    public static final int bg_speedometer = 2131492870;
    public static final int bg_video_reward_coin = 2131492871;
    public static final int bg_wallpaper = 2131492872;
    public static final int btn_accelerate_ic = 2131492873;
    public static final int btn_check_in_packet = 2131492874;
    public static final int btn_wifi_close = 2131492875;
    public static final int dialog_header = 2131492876;
    public static final int ex_battery_circle_bg = 2131492877;
    public static final int ex_battery_close = 2131492878;
    public static final int ic_app_usage_detail_clock = 2131492879;
    public static final int ic_back = 2131492880;
    public static final int ic_broom = 2131492881;
    public static final int ic_check_in_packet_title = 2131492882;
    /**
     * Declared without a value and set in the static block below. A blank final like this is not a
     * compile-time constant, so other classes read it at run time instead of copying the number
     * into their own code. It also cannot serve as a switch case label.
     */
    public static final int ic_fake_wifi_connecting;
    public static final int ic_fake_wifi_failure;
    public static final int ic_fake_wifi_normal;
    /**
     * The literal ids resume at 2131492886, just after the three blank finals above take
     * 2131492883 to 2131492885, so the sequence has no gap.
     */
    public static final int ic_fake_wifi_signal = 2131492886;
    public static final int ic_finger = 2131492887;
    public static final int ic_get_coin = 2131492888;
    public static final int ic_indicator = 2131492889;
    public static final int ic_launcher = 2131492890;
    public static final int ic_loading_error = 2131492891;
    public static final int ic_location = 2131492892;
    public static final int ic_low_battery = 2131492893;
    public static final int ic_menu_network_speed_measurement = 2131492894;
    public static final int ic_menu_security_check = 2131492895;
    public static final int ic_network_4_dataflow = 2131492896;
    public static final int ic_network_4_disconnect = 2131492897;
    public static final int ic_network_4_wifi = 2131492898;
    public static final int ic_open_app_usage_permission = 2131492899;
    public static final int ic_ring = 2131492900;
    public static final int ic_scan_wifi_list_error = 2131492901;
    public static final int ic_telephone = 2131492902;
    public static final int ic_treasure_chest = 2131492903;
    public static final int ic_video = 2131492904;
    public static final int ic_video_reward_coin = 2131492905;
    public static final int ic_wifi_arrow_top = 2131492906;
    public static final int ic_wifi_checked = 2131492907;
    public static final int ic_wifi_list_title_dot = 2131492908;
    public static final int ic_wifi_loading = 2131492909;
    public static final int ic_wifi_nodata = 2131492910;
    /**
     * Uses the same blank-final pattern as the fake wifi icons; the static block gives these two
     * 2131492911 and 2131492912, filling the gap between 2131492910 above and 2131492913 below.
     */
    public static final int ic_wifi_pwd_hide;
    public static final int ic_wifi_pwd_show;
    public static final int ic_wifi_setting = 2131492913;
    public static final int ic_wifi_speed_up_result = 2131492914;
    public static final int icon_return_clicked = 2131492915;
    public static final int qfq_back_icon = 2131492916;
    public static final int qfq_black_circle_icon = 2131492917;
    public static final int qfq_close_icon = 2131492918;
    public static final int qfq_game_zs = 2131492919;
    public static final int qfq_luckpan_dialog_dl_tv = 2131492920;
    public static final int qfq_net_error = 2131492921;
    public static final int qfq_page_ad_get_arrow = 2131492922;
    public static final int qfq_page_ad_get_redpack = 2131492923;
    public static final int qfq_pop_bcoin = 2131492924;
    public static final int qfq_pop_light = 2131492925;
    public static final int qfq_pop_scoin = 2131492926;
    public static final int qfq_popwindow_bg = 2131492927;
    public static final int qfq_pull_video_dialog_circle = 2131492928;
    public static final int qfq_pull_video_dialog_coin = 2131492929;
    public static final int qfq_pull_video_dialog_gift = 2131492930;
    public static final int qfq_pull_video_dialog_star = 2131492931;
    public static final int qfq_pull_video_dialog_text_bg = 2131492932;
    public static final int qfq_refresh_icon = 2131492933;
    public static final int qfq_reward_countdown_black_close = 2131492934;
    public static final int qfq_reward_countdown_close = 2131492935;
    public static final int qfq_splash_bottom = 2131492936;
    public static final int qfq_splash_top = 2131492937;
    public static final int qfq_web_back = 2131492938;

    /**
     * Private and empty so no instance is ever made; every member is static.
     */
    private R$mipmap() {
    }

    static {
        // Runs once, when the class is initialized, before code in other classes can read these
        // five fields. Each assignment must stay here with a value in sequence with its
        // neighbours, or the field is left unset.
        ic_fake_wifi_connecting = 2131492883;
        ic_fake_wifi_failure = 2131492884;
        ic_fake_wifi_normal = 2131492885;
        ic_wifi_pwd_hide = 2131492911;
        ic_wifi_pwd_show = 2131492912;
    }
}
