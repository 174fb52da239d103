/*
 * Lists the app's raw resource ids as compile-time int constants, one field per raw file, for code
 * that opens a raw resource by id.
 */
package vip.qfq.wifi;

public final class R$raw {
    /**
     * Ids rise by one from 2131623936 to 2131623950, and all have constant initializers, so
     * referencing classes embed the numbers directly.
     */
    public static final int ksad_detail_center_like_anim_new_ui = 2131623936;
    public static final int ksad_detail_comment_like_anim_2 = 2131623937;
    public static final int ksad_detail_comment_unlike_anim_2 = 2131623938;
    public static final int ksad_detail_guider_slide_left = 2131623939;
    public static final int ksad_detail_guider_slide_up_new = 2131623940;
    public static final int ksad_detail_loading_amin_bottom = 2131623941;
    public static final int ksad_detail_loading_amin_new = 2131623942;
    public static final int ksad_detail_right_button_like_anim_2 = 2131623943;
    public static final int ksad_detail_right_button_unlike_anim_2 = 2131623944;
    public static final int ksad_live_author_icon = 2131623945;
    public static final int ksad_live_home_entry_icon = 2131623946;
    public static final int ksad_page_loading_light_anim = 2131623947;
    public static final int kwaiplayer_fragment_shader = 2131623948;
    public static final int kwaiplayer_vertex_shader = 2131623949;
    public static final int review = 2131623950;

    /**
     * Private so the class is never instantiated.
     */
    private R$raw() {
    }
}
