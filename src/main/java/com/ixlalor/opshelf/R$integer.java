/*
 * Maps 89 names to the consecutive int constants 2131492864 through 2131492952. Values follow the
 * names in plain character order, so digits inside names sort as text and uppercase letters come
 * before '_'. Many names end in numbers or mention durations, but every value is a large int
 * unrelated to those numbers. Each field is a compile-time constant inlined into callers, so a
 * changed value takes effect in a caller only after it is recompiled.
 */
package com.ixlalor.opshelf;

public final class R$integer {
    /**
     * Start of the run: the nth field counted from zero holds 2131492864 + n. For example,
     * time_picker_mode_material, the 88th, is 2131492952.
     */
    public static final int abc_config_activityDefaultDur = 2131492864;
    public static final int abc_config_activityShortDur = 2131492865;
    public static final int app_bar_elevation_anim_duration = 2131492866;
    public static final int bottom_sheet_slide_duration = 2131492867;
    public static final int cancel_button_image_alpha = 2131492868;
    public static final int config_favoriteContactsColumns = 2131492869;
    public static final int config_recentAppsColumns = 2131492870;
    public static final int config_searchHintAnimationDuration = 2131492871;
    public static final int config_tooltipAnimTime = 2131492872;
    public static final int config_widgetPickerColumns = 2131492873;
    public static final int config_workspaceOptionsShrinkPercentage = 2131492874;
    public static final int config_workspaceSpringLoadShrinkPercentage = 2131492875;
    /**
     * couiAppBarElevationAnimDuration sorts before coui_animation_time_flashing because 'A' is
     * below '_' in character order. The ordinal words below also sort as text, so
     * couiFifthIdentifier gets 2131492877 and couiFirstIdentifier gets 2131492878.
     */
    public static final int couiAppBarElevationAnimDuration = 2131492876;
    public static final int couiFifthIdentifier = 2131492877;
    public static final int couiFirstIdentifier = 2131492878;
    public static final int couiFourthIdentifier = 2131492879;
    public static final int couiSecondIdentifier = 2131492880;
    public static final int couiSixthIdentifier = 2131492881;
    public static final int couiThirdIdentifier = 2131492882;
    public static final int coui_animation_time_flashing = 2131492883;
    public static final int coui_animation_time_loop = 2131492884;
    public static final int coui_animation_time_moment = 2131492885;
    public static final int coui_animation_time_move = 2131492886;
    public static final int coui_animation_time_move_fast = 2131492887;
    public static final int coui_animation_time_move_slow = 2131492888;
    public static final int coui_animation_time_move_veryfast = 2131492889;
    public static final int coui_animation_time_move_veryslow = 2131492890;
    /**
     * coui_control_time_325 is 2131492891, while op_control_time_325 further down is 2131492936.
     * The shared 325 in their names gives neither of them that value.
     */
    public static final int coui_control_time_325 = 2131492891;
    public static final int coui_control_time_600 = 2131492892;
    public static final int coui_date_picker_mode = 2131492893;
    public static final int coui_floating_button_item_label_label_text_max_line = 2131492894;
    public static final int coui_keyboard_type_security = 2131492895;
    public static final int coui_keyboard_type_unlock = 2131492896;
    public static final int coui_snack_bar_action_text_max_lines = 2131492897;
    public static final int coui_touchsearch_popupwin_default_top_mincoordinate = 2131492898;
    public static final int date_picker_header_max_lines_material = 2131492899;
    public static final int date_picker_mode = 2131492900;
    public static final int date_picker_mode_material = 2131492901;
    public static final int design_snackbar_text_max_lines = 2131492902;
    public static final int design_tab_indicator_anim_duration_ms = 2131492903;
    /**
     * hide_password_duration holds 2131492904, and show_password_duration holds 2131492947.
     * Neither value is a length of time, so treating one as milliseconds would give a wrong
     * figure.
     */
    public static final int hide_password_duration = 2131492904;
    /**
     * The column suffixes sort as text: "12" comes before "2", so column_12 takes 2131492905 and
     * column_2, column_4 and column_8 take 906, 907 and 908.
     */
    public static final int inner_responsive_ui_column_12 = 2131492905;
    public static final int inner_responsive_ui_column_2 = 2131492906;
    public static final int inner_responsive_ui_column_4 = 2131492907;
    public static final int inner_responsive_ui_column_8 = 2131492908;
    public static final int inner_responsive_ui_extend_hierarchy_parent_width_300 = 2131492909;
    public static final int inner_responsive_ui_extend_hierarchy_parent_width_360 = 2131492910;
    public static final int material_motion_duration_long_1 = 2131492911;
    public static final int material_motion_duration_long_2 = 2131492912;
    public static final int material_motion_duration_medium_1 = 2131492913;
    public static final int material_motion_duration_medium_2 = 2131492914;
    public static final int material_motion_duration_short_1 = 2131492915;
    public static final int material_motion_duration_short_2 = 2131492916;
    public static final int material_motion_path = 2131492917;
    public static final int mtrl_badge_max_character_count = 2131492918;
    public static final int mtrl_btn_anim_delay_ms = 2131492919;
    public static final int mtrl_btn_anim_duration_ms = 2131492920;
    public static final int mtrl_calendar_header_orientation = 2131492921;
    public static final int mtrl_calendar_selection_text_lines = 2131492922;
    public static final int mtrl_calendar_year_selector_span = 2131492923;
    public static final int mtrl_card_anim_delay_ms = 2131492924;
    public static final int mtrl_card_anim_duration_ms = 2131492925;
    public static final int mtrl_chip_anim_duration = 2131492926;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131492927;
    /**
     * Text ordering puts 180, 360, 45 and 90 in that order, giving 2131492928 to 2131492931. The
     * same applies to the op_control_time_ entries, where 30 follows 225 and 75 comes last.
     */
    public static final int op_control_spin_180 = 2131492928;
    public static final int op_control_spin_360 = 2131492929;
    public static final int op_control_spin_45 = 2131492930;
    public static final int op_control_spin_90 = 2131492931;
    public static final int op_control_time_125 = 2131492932;
    public static final int op_control_time_150 = 2131492933;
    public static final int op_control_time_225 = 2131492934;
    public static final int op_control_time_30 = 2131492935;
    public static final int op_control_time_325 = 2131492936;
    public static final int op_control_time_375 = 2131492937;
    public static final int op_control_time_425 = 2131492938;
    public static final int op_control_time_600 = 2131492939;
    public static final int op_control_time_75 = 2131492940;
    public static final int quick_page_edit_item_animation_duration = 2131492941;
    public static final int quick_page_edit_layout_animation_duration = 2131492942;
    public static final int responsive_ui_column_count = 2131492943;
    public static final int responsive_ui_extend_hierarchy_child_weight = 2131492944;
    public static final int responsive_ui_extend_hierarchy_parent_weight = 2131492945;
    public static final int shelf_card_resize_bounce_animation_duration = 2131492946;
    public static final int show_password_duration = 2131492947;
    public static final int status_bar_notification_info_maxnum = 2131492948;
    public static final int support_abc_config_activityDefaultDur = 2131492949;
    public static final int support_abc_config_activityShortDur = 2131492950;
    public static final int time_picker_mode = 2131492951;
    public static final int time_picker_mode_material = 2131492952;

    /**
     * Public and empty. An instance holds no state.
     */
    public R$integer() {
    }
}
