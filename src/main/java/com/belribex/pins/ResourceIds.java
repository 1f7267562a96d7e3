/*
 * Two holder classes of int fields, one for strings and one for animations, that other code reads
 * by name. Fields given a value where they are declared are constant variables. Code that uses
 * them keeps the value fixed when that code was compiled, can use them as switch labels, and does
 * not trigger initialization of the holder class. Fields assigned in the static blocks are not
 * constants, so every read goes through the class at run time and first runs its initializer.
 */
package com.belribex.pins;

/**
 * Silences every warning for the whole class, including both nested classes.
 */
@SuppressWarnings("all")
public final class ResourceIds {
    /**
     * Values rise in declaration order but not always by one; there are gaps, for example between
     * abc_toolbar_collapse_description and appbar_scrolling_view_behavior.
     */
    public static final class StringIds {
        public static final int abc_action_bar_home_description = 2131492864;
        public static final int abc_action_bar_home_description_format = 2131492865;
        public static final int abc_action_bar_home_subtitle_description_format = 2131492866;
        public static final int abc_action_bar_up_description = 2131492867;
        public static final int abc_action_menu_overflow_description = 2131492868;
        public static final int abc_action_mode_done = 2131492869;
        public static final int abc_activity_chooser_view_see_all = 2131492870;
        public static final int abc_activitychooserview_choose_application = 2131492871;
        public static final int abc_capital_off = 2131492872;
        public static final int abc_capital_on = 2131492873;
        public static final int abc_font_family_body_1_material = 2131492874;
        public static final int abc_font_family_body_2_material = 2131492875;
        public static final int abc_font_family_button_material = 2131492876;
        public static final int abc_font_family_caption_material = 2131492877;
        public static final int abc_font_family_display_1_material = 2131492878;
        public static final int abc_font_family_display_2_material = 2131492879;
        public static final int abc_font_family_display_3_material = 2131492880;
        public static final int abc_font_family_display_4_material = 2131492881;
        public static final int abc_font_family_headline_material = 2131492882;
        public static final int abc_font_family_menu_material = 2131492883;
        public static final int abc_font_family_subhead_material = 2131492884;
        public static final int abc_font_family_title_material = 2131492885;
        public static final int abc_search_hint = 2131492886;
        public static final int abc_searchview_description_clear = 2131492887;
        public static final int abc_searchview_description_query = 2131492888;
        public static final int abc_searchview_description_search = 2131492889;
        public static final int abc_searchview_description_submit = 2131492890;
        public static final int abc_searchview_description_voice = 2131492891;
        public static final int abc_shareactionprovider_share_with = 2131492892;
        public static final int abc_shareactionprovider_share_with_application = 2131492893;
        public static final int abc_toolbar_collapse_description = 2131492894;
        public static final int appbar_scrolling_view_behavior = 2131492903;
        public static final int bottom_sheet_behavior = 2131492912;
        public static final int character_counter_pattern = 2131492915;
        public static final int password_toggle_content_description = 2131492977;
        public static final int path_password_eye = 2131492978;
        public static final int path_password_eye_mask_strike_through = 2131492979;
        public static final int path_password_eye_mask_visible = 2131492980;
        public static final int path_password_strike_through = 2131492981;
        /**
         * Blank finals: each must be assigned exactly once in the static block below, or the class
         * will not compile, and none of them can serve as a case label.
         */
        public static final int photoselect_invalid_file;
        public static final int photoselect_invalid_format;
        public static final int photoselect_invalid_size;
        public static final int search_menu_title = 2131493015;
        public static final int status_bar_notification_info_overflow = 2131493025;

        static {
            // Runs once, when StringIds is first initialized; these three values fall between
            // path_password_strike_through and search_menu_title in the ascending sequence.
            photoselect_invalid_file = 2131492984;
            photoselect_invalid_format = 2131492985;
            photoselect_invalid_size = 2131492986;
        }
    }

    /**
     * Same pattern as StringIds: the declared values are constants, and the eight push_ fields are
     * filled when the class is initialized.
     */
    public static final class AnimIds {
        public static final int abc_fade_in = 2130771968;
        public static final int abc_fade_out = 2130771969;
        public static final int abc_grow_fade_in_from_bottom = 2130771970;
        public static final int abc_popup_enter = 2130771971;
        public static final int abc_popup_exit = 2130771972;
        public static final int abc_shrink_fade_out_from_bottom = 2130771973;
        public static final int abc_slide_in_bottom = 2130771974;
        public static final int abc_slide_in_top = 2130771975;
        public static final int abc_slide_out_bottom = 2130771976;
        public static final int abc_slide_out_top = 2130771977;
        public static final int design_bottom_sheet_slide_in = 2130771978;
        public static final int design_bottom_sheet_slide_out = 2130771979;
        public static final int design_snackbar_in = 2130771980;
        public static final int design_snackbar_out = 2130771981;
        public static final int fade_in_alpha = 2130771982;
        public static final int fade_out_alpha = 2130771983;
        /**
         * Any read of the push_ fields forces AnimIds to initialize, while reads of the constant
         * fields compile to the literal value.
         */
        public static final int push_in_from_bottom;
        public static final int push_in_from_left;
        public static final int push_in_from_right;
        public static final int push_in_from_top;
        public static final int push_out_from_bottom;
        public static final int push_out_from_left;
        public static final int push_out_from_right;
        public static final int push_out_from_top;
        public static final int slide_in_bottom = 2130771992;
        public static final int slide_in_left = 2130771993;
        public static final int slide_in_right = 2130771994;
        public static final int slide_in_top = 2130771995;
        public static final int slide_out_bottom = 2130771996;
        public static final int slide_out_left = 2130771997;
        public static final int slide_out_right = 2130771998;
        public static final int slide_out_top = 2130771999;
        public static final int tooltip_enter = 2130772000;
        public static final int tooltip_exit = 2130772001;

        static {
            // Assigns the eight push_ values consecutively; they sit between fade_out_alpha and
            // slide_in_bottom.
            push_in_from_bottom = 2130771984;
            push_in_from_left = 2130771985;
            push_in_from_right = 2130771986;
            push_in_from_top = 2130771987;
            push_out_from_bottom = 2130771988;
            push_out_from_left = 2130771989;
            push_out_from_right = 2130771990;
            push_out_from_top = 2130771991;
        }
    }
}
