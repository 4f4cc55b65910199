/*
 * Maps drawable resource names to fixed int ids, the kind of value Android's resource calls such
 * as Resources.getDrawable take. The class holds nothing but static final int constants and an
 * empty constructor, so it shares no mutable state and needs no order of calls. Its 664 ids run
 * from 2131231085 to 2131231748, and each field is exactly one above the field before it. Every
 * field is a compile-time constant, so javac copies the number into each class that reads it, and
 * a changed value only reaches callers that are compiled again.
 */
package com.ixlalor.opshelf;

/**
 * Final and holding only static members, so it is not a base class and callers read each id
 * straight off the class, as in R$drawable.ic_check, with no instance. Nothing here changes after
 * class initialisation, so every thread reads the same numbers.
 */
public final class R$drawable {
    /**
     * Lowest id in the table. A field's id minus 2131231085 gives its zero-based position in the
     * list: abc_vector_test at 2131231170 is 85 places on, and the last entry at 2131231748 is 663
     * places on, which makes 664 entries in all.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231085;
    /**
     * A static final int set from a literal is a constant variable under Java rules. It can label
     * a case in a switch, and its number is copied into each reading class when that class is
     * compiled, so editing the value here without rebuilding the readers leaves them holding the
     * old one.
     */
    public static final int abc_action_bar_item_background_material = 2131231086;
    public static final int abc_btn_borderless_material = 2131231087;
    public static final int abc_btn_check_material = 2131231088;
    /**
     * The _anim entry and the two numbered entries after it each get their own id. The suffixes
     * 000 and 015 are only part of the name and sort as text, which puts them at 2131231090 and
     * 2131231091.
     */
    public static final int abc_btn_check_material_anim = 2131231089;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131231090;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131231091;
    public static final int abc_btn_colored_material = 2131231092;
    public static final int abc_btn_default_mtrl_shape = 2131231093;
    /**
     * Radio entries come after the colored and default button entries because names are ordered as
     * strings, and each step down the list adds one to the id: colored is 2131231092,
     * default_mtrl_shape is 2131231093 and radio_material is 2131231094.
     */
    public static final int abc_btn_radio_material = 2131231094;
    public static final int abc_btn_radio_material_anim = 2131231095;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231096;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231097;
    /**
     * Five-digit suffixes also sort as text, so _00001 at 2131231098 comes before _00012 at
     * 2131231099, and the id can't be computed from the digits in the name.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231098;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231099;
    public static final int abc_cab_background_internal_bg = 2131231100;
    public static final int abc_cab_background_top_material = 2131231101;
    public static final int abc_cab_background_top_mtrl_alpha = 2131231102;
    public static final int abc_control_background_material = 2131231103;
    public static final int abc_dialog_material_background = 2131231104;
    public static final int abc_edit_text_material = 2131231105;
    public static final int abc_ic_ab_back_material = 2131231106;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131231107;
    public static final int abc_ic_clear_material = 2131231108;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231109;
    public static final int abc_ic_go_search_api_material = 2131231110;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231111;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131231112;
    public static final int abc_ic_menu_overflow_material = 2131231113;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231114;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231115;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131231116;
    public static final int abc_ic_search_api_material = 2131231117;
    /**
     * The full and half stars at 16dp, 36dp and 48dp are six separate ids, from 2131231118 to
     * 2131231123. The ids rise strictly down the table, so no two fields in this class share a
     * value and an id matches only one name.
     */
    public static final int abc_ic_star_black_16dp = 2131231118;
    public static final int abc_ic_star_black_36dp = 2131231119;
    public static final int abc_ic_star_black_48dp = 2131231120;
    public static final int abc_ic_star_half_black_16dp = 2131231121;
    public static final int abc_ic_star_half_black_36dp = 2131231122;
    public static final int abc_ic_star_half_black_48dp = 2131231123;
    public static final int abc_ic_voice_search_api_material = 2131231124;
    /**
     * Dark and light partners sit side by side because _dark sorts before _light, so each dark id
     * is one below its light partner: 2131231125 here and 2131231126 on the next line.
     */
    public static final int abc_item_background_holo_dark = 2131231125;
    public static final int abc_item_background_holo_light = 2131231126;
    public static final int abc_list_divider_material = 2131231127;
    public static final int abc_list_divider_mtrl_alpha = 2131231128;
    public static final int abc_list_focused_holo = 2131231129;
    public static final int abc_list_longpressed_holo = 2131231130;
    public static final int abc_list_pressed_holo_dark = 2131231131;
    public static final int abc_list_pressed_holo_light = 2131231132;
    /**
     * The transition, disabled and plain selector entries each come as a dark and light pair. That
     * keeps the alternating pattern, with dark at 2131231133, 2131231135 and 2131231137 and each
     * light one higher.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 2131231133;
    public static final int abc_list_selector_background_transition_holo_light = 2131231134;
    public static final int abc_list_selector_disabled_holo_dark = 2131231135;
    public static final int abc_list_selector_disabled_holo_light = 2131231136;
    public static final int abc_list_selector_holo_dark = 2131231137;
    public static final int abc_list_selector_holo_light = 2131231138;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231139;
    public static final int abc_popup_background_mtrl_mult = 2131231140;
    public static final int abc_ratingbar_indicator_material = 2131231141;
    public static final int abc_ratingbar_material = 2131231142;
    public static final int abc_ratingbar_small_material = 2131231143;
    /**
     * _off sorts before _to_pressed, so the off entry takes 2131231144 and the two pressed steps
     * take 2131231145 and 2131231146. Their suffixes 000 and 005 follow text order, just as the
     * button frames above do.
     */
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131231144;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231145;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231146;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131231147;
    public static final int abc_scrubber_track_mtrl_alpha = 2131231148;
    public static final int abc_seekbar_thumb_material = 2131231149;
    public static final int abc_seekbar_tick_mark_material = 2131231150;
    public static final int abc_seekbar_track_material = 2131231151;
    public static final int abc_spinner_mtrl_am_alpha = 2131231152;
    public static final int abc_spinner_textfield_background_material = 2131231153;
    public static final int abc_switch_thumb_material = 2131231154;
    public static final int abc_switch_track_mtrl_alpha = 2131231155;
    public static final int abc_tab_indicator_material = 2131231156;
    public static final int abc_tab_indicator_mtrl_alpha = 2131231157;
    public static final int abc_text_cursor_material = 2131231158;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131231159;
    public static final int abc_text_select_handle_left_mtrl_light = 2131231160;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131231161;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131231162;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131231163;
    public static final int abc_text_select_handle_right_mtrl_light = 2131231164;
    public static final int abc_textfield_activated_mtrl_alpha = 2131231165;
    public static final int abc_textfield_default_mtrl_alpha = 2131231166;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131231167;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131231168;
    public static final int abc_textfield_search_material = 2131231169;
    /**
     * Last abc_ entry, at 2131231170. The next prefix carries on at 2131231171 with no gap, so an
     * id alone does not show where one name prefix ends and the next begins.
     */
    public static final int abc_vector_test = 2131231170;
    public static final int adaptive_icon_drawable_wrapper = 2131231171;
    public static final int all_apps_popup_menu_bg = 2131231172;
    public static final int avd_hide_password = 2131231173;
    public static final int avd_show_password = 2131231174;
    public static final int bg_cardview_round_rect = 2131231175;
    public static final int bg_deferred_app_widget = 2131231176;
    /**
     * Each resting checkbox entry is followed by its own transition entry, not by the other state,
     * because the transition name starts with it: checked_mtrl is 2131231177, checked_to_unchecked
     * is 2131231178, then unchecked_mtrl is 2131231179.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231177;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231178;
    public static final int btn_checkbox_unchecked_mtrl = 2131231179;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231180;
    public static final int btn_radio_off_mtrl = 2131231181;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231182;
    public static final int btn_radio_on_mtrl = 2131231183;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231184;
    public static final int button_ripple_black_with_oval_mask = 2131231185;
    public static final int configurable_card_placeholder = 2131231186;
    /**
     * First coui_ entry, at 2131231187. The coui_ names run through
     * coui_window_background_selector at 2131231522, which is 336 ids in all, counted as
     * 2131231522 minus 2131231187 plus one.
     */
    public static final int coui_activity_content_foreground = 2131231187;
    public static final int coui_activity_title_bar = 2131231188;
    public static final int coui_alert_bottom_dialog_corner_button_background = 2131231189;
    public static final int coui_alert_dialog_button = 2131231190;
    public static final int coui_alert_dialog_item_background = 2131231191;
    /**
     * A background entry followed by its disable, normal and pressed states. Text order puts the
     * states at 2131231193, 2131231194 and 2131231195, just after the background at 2131231192.
     */
    public static final int coui_alertdialog_button_background = 2131231192;
    public static final int coui_alertdialog_button_disable = 2131231193;
    public static final int coui_alertdialog_button_normal = 2131231194;
    public static final int coui_alertdialog_button_pressed = 2131231195;
    public static final int coui_alertdialog_content_background = 2131231196;
    public static final int coui_alertdialog_content_full_background = 2131231197;
    public static final int coui_alertdialog_list_area = 2131231198;
    public static final int coui_alertdialog_title_bar = 2131231199;
    public static final int coui_app_expander_close = 2131231200;
    public static final int coui_app_expander_close_default = 2131231201;
    public static final int coui_app_expander_open = 2131231202;
    public static final int coui_app_expander_open_default = 2131231203;
    /**
     * A name that is a prefix of another sorts first. So coui_back_arrow takes 2131231204, and its
     * disabled, inverse, normal and pressed variants follow up to 2131231210.
     */
    public static final int coui_back_arrow = 2131231204;
    public static final int coui_back_arrow_disabled = 2131231205;
    public static final int coui_back_arrow_inverse_normal = 2131231206;
    public static final int coui_back_arrow_inverse_pressed = 2131231207;
    public static final int coui_back_arrow_inverse_selector = 2131231208;
    public static final int coui_back_arrow_normal = 2131231209;
    public static final int coui_back_arrow_pressed = 2131231210;
    public static final int coui_bottom_alert_dialog_bg = 2131231211;
    public static final int coui_bottom_alert_dialog_bg_with_shadow = 2131231212;
    public static final int coui_bottom_tool_navigation_item_bg = 2131231213;
    public static final int coui_bottom_tool_navigation_item_bg_dark = 2131231214;
    public static final int coui_btn_check = 2131231215;
    public static final int coui_btn_check_mark = 2131231216;
    public static final int coui_btn_check_off_disabled = 2131231217;
    public static final int coui_btn_check_off_normal = 2131231218;
    public static final int coui_btn_check_on_disabled = 2131231219;
    public static final int coui_btn_check_on_normal = 2131231220;
    public static final int coui_btn_clock_material = 2131231221;
    public static final int coui_btn_detail = 2131231222;
    public static final int coui_btn_dropdown = 2131231223;
    public static final int coui_btn_dropdown_disabled = 2131231224;
    public static final int coui_btn_dropdown_normal = 2131231225;
    public static final int coui_btn_dropdown_pressed = 2131231226;
    /**
     * Both eye states come as a still entry and an _anim entry. off, off_anim, on and on_anim take
     * 2131231227 to 2131231230 in that order.
     */
    public static final int coui_btn_eye_off = 2131231227;
    public static final int coui_btn_eye_off_anim = 2131231228;
    public static final int coui_btn_eye_on = 2131231229;
    public static final int coui_btn_eye_on_anim = 2131231230;
    public static final int coui_btn_keyboard_key_material = 2131231231;
    public static final int coui_btn_large = 2131231232;
    public static final int coui_btn_large_light = 2131231233;
    public static final int coui_btn_next = 2131231234;
    public static final int coui_btn_next_disabled = 2131231235;
    public static final int coui_btn_next_focus = 2131231236;
    public static final int coui_btn_next_normal = 2131231237;
    public static final int coui_btn_next_pressed = 2131231238;
    public static final int coui_btn_part_check_on_disabled = 2131231239;
    public static final int coui_btn_part_check_on_normal = 2131231240;
    public static final int coui_btn_radio = 2131231241;
    public static final int coui_btn_radio_off = 2131231242;
    public static final int coui_btn_radio_off_disabled = 2131231243;
    public static final int coui_btn_radio_off_to_on_animation = 2131231244;
    public static final int coui_btn_radio_on = 2131231245;
    public static final int coui_btn_radio_on_disabled = 2131231246;
    public static final int coui_btn_radio_on_to_off_animation = 2131231247;
    public static final int coui_btn_select = 2131231248;
    public static final int coui_btn_select_disable = 2131231249;
    public static final int coui_btn_select_normal = 2131231250;
    public static final int coui_btn_select_pressed = 2131231251;
    public static final int coui_btn_small = 2131231252;
    public static final int coui_btn_small_light = 2131231253;
    public static final int coui_btn_stress = 2131231254;
    public static final int coui_btn_stress_disabled = 2131231255;
    public static final int coui_btn_stress_normal = 2131231256;
    public static final int coui_btn_stress_pressed = 2131231257;
    public static final int coui_center_alert_dialog_bg = 2131231258;
    public static final int coui_center_alert_dialog_bg_with_shadow = 2131231259;
    /**
     * Seven checkbox entries, 2131231260 to 2131231266, cover the state entry and the moves
     * between part, selected and unselected. coui_checkbox_state lands at 2131231264, in the
     * middle, because "st" sorts after "se" and before "u".
     */
    public static final int coui_checkbox_part_to_selected = 2131231260;
    public static final int coui_checkbox_part_to_unselected = 2131231261;
    public static final int coui_checkbox_selected_to_part = 2131231262;
    public static final int coui_checkbox_selected_to_unselected = 2131231263;
    public static final int coui_checkbox_state = 2131231264;
    public static final int coui_checkbox_unselected_to_part = 2131231265;
    public static final int coui_checkbox_unselected_to_selected = 2131231266;
    public static final int coui_date_picker_expand_icon_down = 2131231267;
    public static final int coui_date_picker_expand_icon_up = 2131231268;
    public static final int coui_detail_floating_arrow_down = 2131231269;
    public static final int coui_detail_floating_arrow_up = 2131231270;
    public static final int coui_detail_floating_background = 2131231271;
    public static final int coui_dialog_material_background_bottom = 2131231272;
    public static final int coui_divider_horizontal_default = 2131231273;
    public static final int coui_divider_horizontal_without_padding = 2131231274;
    public static final int coui_divider_preference_default = 2131231275;
    public static final int coui_divider_preference_group = 2131231276;
    /**
     * Normal and pressed delete icons each have a _dark variant right after them. The plain name
     * comes first, so normal is 2131231277 and normal_dark is 2131231278.
     */
    public static final int coui_edit_text_delete_icon_normal = 2131231277;
    public static final int coui_edit_text_delete_icon_normal_dark = 2131231278;
    public static final int coui_edit_text_delete_icon_pressed = 2131231279;
    public static final int coui_edit_text_delete_icon_pressed_dark = 2131231280;
    public static final int coui_edittext_background = 2131231281;
    public static final int coui_edittext_default_background = 2131231282;
    public static final int coui_edittext_default_background_focus = 2131231283;
    public static final int coui_edittext_default_background_focus_tint = 2131231284;
    public static final int coui_edittext_default_background_normal = 2131231285;
    public static final int coui_edittext_password_icon = 2131231286;
    public static final int coui_edittext_warning_background = 2131231287;
    public static final int coui_edittext_warning_background_normal = 2131231288;
    public static final int coui_expander_group = 2131231289;
    public static final int coui_fast_scroller_message_background = 2131231290;
    public static final int coui_fast_scroller_slide_bar_background = 2131231291;
    public static final int coui_fast_scroller_union = 2131231292;
    public static final int coui_full_page_statement_privacy_icon = 2131231293;
    public static final int coui_grid_selector_background = 2131231294;
    public static final int coui_grid_selector_background_focus = 2131231295;
    public static final int coui_grid_selector_background_pressed = 2131231296;
    public static final int coui_ic_chevron_end = 2131231297;
    public static final int coui_ic_chevron_start = 2131231298;
    public static final int coui_ic_contact_picture = 2131231299;
    public static final int coui_icon_btn_check = 2131231300;
    public static final int coui_icon_btn_check_off_normal = 2131231301;
    public static final int coui_icon_btn_check_on_normal = 2131231302;
    public static final int coui_icon_btn_selected_to_unselected = 2131231303;
    public static final int coui_icon_btn_unselected_to_selected = 2131231304;
    /**
     * The load, pause and reload progress entries are three neighbouring ids, 2131231305 to
     * 2131231307, in text order.
     */
    public static final int coui_install_load_progress_circle_load = 2131231305;
    public static final int coui_install_load_progress_circle_pause = 2131231306;
    public static final int coui_install_load_progress_circle_reload = 2131231307;
    public static final int coui_keyboard_view_top_close = 2131231308;
    public static final int coui_keyboard_view_top_close_normal = 2131231309;
    public static final int coui_keyboard_view_top_close_pressed = 2131231310;
    public static final int coui_keyboard_view_top_detail = 2131231311;
    public static final int coui_keyboard_view_top_detail_normal = 2131231312;
    public static final int coui_keyboard_view_top_detail_pressed = 2131231313;
    /**
     * coui_keybord_view_top_bg comes after all six coui_keyboard_view_top_ entries because the two
     * names first differ at "a" against "r". Its id, 2131231314, is one past
     * coui_keyboard_view_top_detail_pressed.
     */
    public static final int coui_keybord_view_top_bg = 2131231314;
    public static final int coui_like_icon = 2131231315;
    public static final int coui_like_icon_normal = 2131231316;
    public static final int coui_like_icon_pressed = 2131231317;
    public static final int coui_list_preference_bg = 2131231318;
    public static final int coui_list_selector_background = 2131231319;
    public static final int coui_list_selector_background_disabled = 2131231320;
    public static final int coui_list_selector_background_transition = 2131231321;
    public static final int coui_list_statusbar_bg = 2131231322;
    public static final int coui_list_toolbar_bg = 2131231323;
    public static final int coui_lock_pattern_inner_circle = 2131231324;
    public static final int coui_lock_pattern_outer_circle = 2131231325;
    public static final int coui_menu_background = 2131231326;
    public static final int coui_menu_dropdown_panel = 2131231327;
    public static final int coui_menu_ic_cancel = 2131231328;
    public static final int coui_menu_ic_checkbox = 2131231329;
    public static final int coui_menu_ic_checkbox_selected = 2131231330;
    public static final int coui_menu_ic_save = 2131231331;
    public static final int coui_navigation_popup_bg = 2131231332;
    public static final int coui_number_keyboard_blur_circle = 2131231333;
    public static final int coui_number_keyboard_delete = 2131231334;
    public static final int coui_number_keyboard_normal_circle = 2131231335;
    public static final int coui_number_picker_divider_material = 2131231336;
    public static final int coui_number_picker_divider_material_light = 2131231337;
    public static final int coui_number_picker_up_btn = 2131231338;
    /**
     * coui_numberpicker_down_btn at 2131231339 follows coui_number_picker_up_btn at 2131231338. At
     * the first character where they differ, the underscore (code 95) sorts before the letter p
     * (code 112), so every coui_number_ name comes first, whatever follows.
     */
    public static final int coui_numberpicker_down_btn = 2131231339;
    public static final int coui_page_indicator_dot = 2131231340;
    public static final int coui_page_indicator_dot_stroke = 2131231341;
    public static final int coui_panel_bg_with_shadow = 2131231342;
    public static final int coui_panel_bg_without_shadow = 2131231343;
    public static final int coui_panel_drag_view = 2131231344;
    public static final int coui_panel_nine_patch_bg_with_shadow = 2131231345;
    public static final int coui_picker_am_pm_padding = 2131231346;
    public static final int coui_picker_dialog_material_background_bottom = 2131231347;
    public static final int coui_picker_full_bg = 2131231348;
    public static final int coui_popup_list_bottom_normal = 2131231349;
    public static final int coui_popup_list_bottom_pressed = 2131231350;
    public static final int coui_popup_list_bottom_selector = 2131231351;
    public static final int coui_popup_list_center_normal = 2131231352;
    public static final int coui_popup_list_center_pressed = 2131231353;
    public static final int coui_popup_list_center_selector = 2131231354;
    /**
     * coui_popup_list_selector at 2131231355 falls between the center group and the top group,
     * because "s" sorts between "c" and "t". The bottom, center and top groups each hold normal,
     * pressed and selector.
     */
    public static final int coui_popup_list_selector = 2131231355;
    public static final int coui_popup_list_top_normal = 2131231356;
    public static final int coui_popup_list_top_pressed = 2131231357;
    public static final int coui_popup_list_top_selector = 2131231358;
    public static final int coui_popup_list_window_bg = 2131231359;
    public static final int coui_popup_list_window_bg_dark = 2131231360;
    public static final int coui_preference_bg_selector = 2131231361;
    public static final int coui_progress_horizontal = 2131231362;
    public static final int coui_progress_indeterminate_horizontal = 2131231363;
    public static final int coui_progressbar_bg_full = 2131231364;
    /**
     * Here the digit is the last character of the name, so suffix and id agree: indeterminateN is
     * 2131231364 plus N. For example, indeterminate3 is 2131231367.
     */
    public static final int coui_progressbar_indeterminate1 = 2131231365;
    public static final int coui_progressbar_indeterminate2 = 2131231366;
    public static final int coui_progressbar_indeterminate3 = 2131231367;
    public static final int coui_progressbar_progress_full = 2131231368;
    /**
     * Big and small stars each have half, off and on, in that order. The big set takes 2131231369
     * to 2131231371 and the small set takes the next three ids.
     */
    public static final int coui_rate_star_big_half = 2131231369;
    public static final int coui_rate_star_big_off = 2131231370;
    public static final int coui_rate_star_big_on = 2131231371;
    public static final int coui_rate_star_small_half = 2131231372;
    public static final int coui_rate_star_small_off = 2131231373;
    public static final int coui_rate_star_small_on = 2131231374;
    public static final int coui_ratingbar_drawable_big = 2131231375;
    public static final int coui_ratingbar_drawable_small = 2131231376;
    public static final int coui_recommended_last_bg = 2131231377;
    public static final int coui_rotate_expander = 2131231378;
    public static final int coui_round_image_view_shadow = 2131231379;
    public static final int coui_scrollbar_handle_horizontal = 2131231380;
    public static final int coui_scrollbar_handle_vertical = 2131231381;
    public static final int coui_scrollbar_handle_vertical_dark = 2131231382;
    public static final int coui_scrollbar_thumb = 2131231383;
    public static final int coui_search_clear_selector = 2131231384;
    public static final int coui_search_view_cursor = 2131231385;
    public static final int coui_search_view_icon = 2131231386;
    public static final int coui_searchview_cancel_button_bg = 2131231387;
    public static final int coui_searchview_corner_rect_bg = 2131231388;
    public static final int coui_searchview_edit_background = 2131231389;
    public static final int coui_searchview_textfield_default = 2131231390;
    public static final int coui_searchview_textfield_disable = 2131231391;
    public static final int coui_searchview_voice = 2131231392;
    public static final int coui_searchview_voice_normal = 2131231393;
    public static final int coui_searchview_voice_pressed = 2131231394;
    public static final int coui_security_password_bg = 2131231395;
    public static final int coui_security_password_bg_dark = 2131231396;
    /**
     * End-key entries sort as text: bg, default, next, normal, pressed, previous, search. This
     * puts previous at 2131231402, after pressed at 2131231401, because "pres" sorts before
     * "prev".
     */
    public static final int coui_security_password_end_key_bg = 2131231397;
    public static final int coui_security_password_end_key_default = 2131231398;
    public static final int coui_security_password_end_key_next = 2131231399;
    public static final int coui_security_password_end_key_normal = 2131231400;
    public static final int coui_security_password_end_key_pressed = 2131231401;
    public static final int coui_security_password_end_key_previous = 2131231402;
    public static final int coui_security_password_end_key_search = 2131231403;
    public static final int coui_security_password_key_normal = 2131231404;
    public static final int coui_security_password_key_pressed = 2131231405;
    public static final int coui_security_password_normal_key_bg = 2131231406;
    public static final int coui_security_password_popup_bg = 2131231407;
    public static final int coui_security_password_special_item_bg = 2131231408;
    /**
     * _dark variants again come straight after their base names. special_item_bg is 2131231408 and
     * its dark variant is 2131231409, and special_key_bg and special_key_normal do the same.
     */
    public static final int coui_security_password_special_item_bg_dark = 2131231409;
    public static final int coui_security_password_special_key_bg = 2131231410;
    public static final int coui_security_password_special_key_bg_dark = 2131231411;
    public static final int coui_security_password_special_key_normal = 2131231412;
    public static final int coui_security_password_special_key_normal_dark = 2131231413;
    public static final int coui_security_password_special_key_pressed = 2131231414;
    public static final int coui_security_password_symbol_key_bg = 2131231415;
    public static final int coui_security_password_symbol_key_normal = 2131231416;
    public static final int coui_security_password_symbol_key_pressed = 2131231417;
    public static final int coui_seek_thumb = 2131231418;
    public static final int coui_seek_thumb_disable = 2131231419;
    public static final int coui_seek_thumb_normal = 2131231420;
    /**
     * coui_shape_ entries sort after coui_seek_ and before coui_simple_, since "sh" falls between
     * "se" and "si". They take 2131231421 to 2131231428.
     */
    public static final int coui_shape_btn_check = 2131231421;
    public static final int coui_shape_btn_check_off_disabled = 2131231422;
    public static final int coui_shape_btn_check_off_normal = 2131231423;
    public static final int coui_shape_checkbox_part_to_unselected = 2131231424;
    public static final int coui_shape_checkbox_selected_to_unselected = 2131231425;
    public static final int coui_shape_checkbox_state = 2131231426;
    public static final int coui_shape_checkbox_unselected_to_part = 2131231427;
    public static final int coui_shape_checkbox_unselected_to_selected = 2131231428;
    public static final int coui_simple_lock_filled_rectangle_icon = 2131231429;
    public static final int coui_simple_lock_outlined_rectangle_icon = 2131231430;
    public static final int coui_simple_lock_transparent_filled_rectangle_icon = 2131231431;
    public static final int coui_simple_lock_transparent_outlined_rectangle_icon = 2131231432;
    public static final int coui_slide_copy_background = 2131231433;
    public static final int coui_slide_delete_background = 2131231434;
    public static final int coui_slide_rename_background = 2131231435;
    public static final int coui_slide_view_delete = 2131231436;
    public static final int coui_snack_bar_background = 2131231437;
    public static final int coui_spinner_dropdown_background = 2131231438;
    public static final int coui_spinner_dropdown_background_down = 2131231439;
    public static final int coui_spinner_dropdown_background_up = 2131231440;
    public static final int coui_spinner_rotate_icon = 2131231441;
    public static final int coui_support_menu_item_cover = 2131231442;
    public static final int coui_sym_keyboard_delete = 2131231443;
    public static final int coui_sym_keyboard_delete_normal = 2131231444;
    public static final int coui_sym_keyboard_delete_pressed = 2131231445;
    /**
     * Shift has a plain entry and locked and shifted forms, each with normal and pressed. Text
     * order spreads them over 2131231446 to 2131231454, with the locked trio between plain shift
     * and its own normal.
     */
    public static final int coui_sym_keyboard_shift = 2131231446;
    public static final int coui_sym_keyboard_shift_locked = 2131231447;
    public static final int coui_sym_keyboard_shift_locked_normal = 2131231448;
    public static final int coui_sym_keyboard_shift_locked_pressed = 2131231449;
    public static final int coui_sym_keyboard_shift_normal = 2131231450;
    public static final int coui_sym_keyboard_shift_pressed = 2131231451;
    public static final int coui_sym_keyboard_shift_shifted = 2131231452;
    public static final int coui_sym_keyboard_shift_shifted_normal = 2131231453;
    public static final int coui_sym_keyboard_shift_shifted_pressed = 2131231454;
    public static final int coui_sym_keyboard_small_space = 2131231455;
    public static final int coui_sym_keyboard_small_space_normal = 2131231456;
    public static final int coui_sym_keyboard_small_space_pressed = 2131231457;
    public static final int coui_sym_keyboard_space = 2131231458;
    public static final int coui_sym_keyboard_space_normal = 2131231459;
    public static final int coui_sym_keyboard_space_pressed = 2131231460;
    public static final int coui_tab_navigation_view_bg = 2131231461;
    public static final int coui_tab_navigation_view_bg_dark = 2131231462;
    public static final int coui_tab_selected = 2131231463;
    public static final int coui_tablayout_bg = 2131231464;
    public static final int coui_tablayout_bg_dark = 2131231465;
    public static final int coui_text_cursor_default = 2131231466;
    public static final int coui_text_select_left_default = 2131231467;
    public static final int coui_text_select_left_tint = 2131231468;
    public static final int coui_text_select_middle_default = 2131231469;
    public static final int coui_text_select_middle_tint = 2131231470;
    public static final int coui_text_select_right_default = 2131231471;
    public static final int coui_text_select_right_tint = 2131231472;
    public static final int coui_time_picker_am_pm_bg = 2131231473;
    public static final int coui_time_picker_am_pm_shape = 2131231474;
    public static final int coui_time_picker_dot = 2131231475;
    public static final int coui_time_picker_editable_background = 2131231476;
    public static final int coui_time_picker_icon_clock = 2131231477;
    public static final int coui_time_picker_key_board = 2131231478;
    public static final int coui_time_picker_minutes = 2131231479;
    public static final int coui_time_picker_minutes_dialog_bg = 2131231480;
    public static final int coui_time_picker_twelve_hours = 2131231481;
    public static final int coui_time_picker_twelve_hours_dialog_bg = 2131231482;
    public static final int coui_time_picker_twenty_four_hour = 2131231483;
    public static final int coui_time_picker_twenty_four_hour_dialog_bg = 2131231484;
    public static final int coui_time_separator = 2131231485;
    public static final int coui_tool_navigation_view_bg = 2131231486;
    public static final int coui_tool_navigation_view_bg_dark = 2131231487;
    /**
     * The four tool-tip arrows follow the alphabet, not the compass: down at 2131231488, left,
     * right, and up at 2131231491.
     */
    public static final int coui_tool_tips_arrow_down = 2131231488;
    public static final int coui_tool_tips_arrow_left = 2131231489;
    public static final int coui_tool_tips_arrow_right = 2131231490;
    public static final int coui_tool_tips_arrow_up = 2131231491;
    public static final int coui_tool_tips_background = 2131231492;
    public static final int coui_tool_tips_delete_icon = 2131231493;
    public static final int coui_tool_tips_icon = 2131231494;
    public static final int coui_toolbar_menu_bg = 2131231495;
    public static final int coui_toolbar_menu_icon_more = 2131231496;
    public static final int coui_toolbar_menu_icon_more_disable = 2131231497;
    public static final int coui_toolbar_menu_icon_more_normal = 2131231498;
    public static final int coui_toolbar_menu_icon_more_pressed = 2131231499;
    public static final int coui_toolbar_text_menu_bg = 2131231500;
    public static final int coui_touch_search_popup_bg = 2131231501;
    public static final int coui_touchsearch_collect_normal = 2131231502;
    public static final int coui_touchsearch_point = 2131231503;
    public static final int coui_touchsearch_second_name_background = 2131231504;
    public static final int coui_touchsearch_second_name_bg = 2131231505;
    public static final int coui_unlock_keyboard_end_key_bg = 2131231506;
    public static final int coui_unlock_keyboard_end_key_normal = 2131231507;
    public static final int coui_unlock_keyboard_end_key_normal_pressed = 2131231508;
    public static final int coui_unlock_keyboard_key_bg = 2131231509;
    public static final int coui_unlock_keyboard_key_normal = 2131231510;
    public static final int coui_unlock_keyboard_key_normal_pressed = 2131231511;
    public static final int coui_unlock_keyboard_popup_bg = 2131231512;
    public static final int coui_unlock_keyboard_special_key_bg = 2131231513;
    public static final int coui_unlock_keyboard_special_key_normal = 2131231514;
    public static final int coui_unlock_keyboard_special_key_pressed = 2131231515;
    public static final int coui_unlock_password_bg = 2131231516;
    public static final int coui_unlock_password_special_item_bg = 2131231517;
    public static final int coui_unlock_password_symbol_key_bg = 2131231518;
    public static final int coui_unlock_password_symbol_key_normal = 2131231519;
    public static final int coui_unlock_password_symbol_key_pressed = 2131231520;
    public static final int coui_upload_or_dowload_default = 2131231521;
    /**
     * Last coui_ entry, at 2131231522. design_fab_background continues the count at 2131231523.
     */
    public static final int coui_window_background_selector = 2131231522;
    public static final int design_fab_background = 2131231523;
    public static final int design_ic_visibility = 2131231524;
    public static final int design_ic_visibility_off = 2131231525;
    public static final int design_password_eye = 2131231526;
    public static final int design_snackbar_background = 2131231527;
    /**
     * ic_ entries run from 2131231528 to 2131231636, which is 109 ids. icon_slide_delete comes
     * after all of them at 2131231637, because the underscore sorts before the letter o.
     */
    public static final int ic_action_edit = 2131231528;
    public static final int ic_add_toolbox = 2131231529;
    public static final int ic_anywhere = 2131231530;
    public static final int ic_arrow_down_24dp = 2131231531;
    public static final int ic_broken_image = 2131231532;
    public static final int ic_calendar = 2131231533;
    public static final int ic_check = 2131231534;
    public static final int ic_circle = 2131231535;
    public static final int ic_clock_black_24dp = 2131231536;
    public static final int ic_configurable_card_more = 2131231537;
    public static final int ic_coui_btn_next = 2131231538;
    public static final int ic_coui_btn_next_focus_title_normal = 2131231539;
    public static final int ic_cricket = 2131231540;
    public static final int ic_customised = 2131231541;
    public static final int ic_data_off = 2131231542;
    public static final int ic_data_usage = 2131231543;
    public static final int ic_download = 2131231544;
    public static final int ic_edit_text_delete = 2131231545;
    public static final int ic_error = 2131231546;
    public static final int ic_health_act_rectangle = 2131231547;
    public static final int ic_health_calorie_rectangle = 2131231548;
    public static final int ic_health_steps_rectangle = 2131231549;
    public static final int ic_health_workout_rectangle = 2131231550;
    public static final int ic_info_outline = 2131231551;
    public static final int ic_instant_app_badge = 2131231552;
    public static final int ic_keyboard_black_24dp = 2131231553;
    public static final int ic_launcher_background = 2131231554;
    public static final int ic_launcher_foreground = 2131231555;
    public static final int ic_minus_toolbox = 2131231556;
    public static final int ic_more_vert_black = 2131231557;
    public static final int ic_mtrl_checked_circle = 2131231558;
    public static final int ic_mtrl_chip_checked_black = 2131231559;
    public static final int ic_mtrl_chip_checked_circle = 2131231560;
    public static final int ic_mtrl_chip_close_circle = 2131231561;
    public static final int ic_note = 2131231562;
    public static final int ic_onboarding_bg = 2131231563;
    /**
     * Sixteen ic_opshortcut_ entries, from 2131231564 to 2131231579. ic_opshortcut_calculator and
     * ic_opshortcut_calculator_new are separate ids, one apart.
     */
    public static final int ic_opshortcut_alipay_pay = 2131231564;
    public static final int ic_opshortcut_alipay_scan = 2131231565;
    public static final int ic_opshortcut_calculator = 2131231566;
    public static final int ic_opshortcut_calculator_new = 2131231567;
    public static final int ic_opshortcut_cmvideo = 2131231568;
    public static final int ic_opshortcut_health_step = 2131231569;
    public static final int ic_opshortcut_health_watch = 2131231570;
    public static final int ic_opshortcut_internation_network = 2131231571;
    public static final int ic_opshortcut_new_note = 2131231572;
    public static final int ic_opshortcut_new_timer = 2131231573;
    public static final int ic_opshortcut_op_search = 2131231574;
    public static final int ic_opshortcut_selfie = 2131231575;
    public static final int ic_opshortcut_send_files = 2131231576;
    public static final int ic_opshortcut_wechat_pay = 2131231577;
    public static final int ic_opshortcut_wechat_scan = 2131231578;
    public static final int ic_opshortcut_wechat_transit = 2131231579;
    public static final int ic_pedometer_bg = 2131231580;
    public static final int ic_pedometer_cal = 2131231581;
    public static final int ic_quick = 2131231582;
    public static final int ic_quick_page_card_edit = 2131231583;
    public static final int ic_quick_page_no_toolbox_items = 2131231584;
    public static final int ic_quick_page_note_reminder_panel = 2131231585;
    public static final int ic_quick_page_weather = 2131231586;
    public static final int ic_reminder = 2131231587;
    public static final int ic_remove_launcher = 2131231588;
    public static final int ic_search_clear_normal = 2131231589;
    public static final int ic_search_clear_pressed = 2131231590;
    public static final int ic_setting = 2131231591;
    public static final int ic_shelf_notification = 2131231592;
    public static final int ic_slide = 2131231593;
    public static final int ic_sports = 2131231594;
    public static final int ic_spotify_audio = 2131231595;
    public static final int ic_spotify_liked = 2131231596;
    public static final int ic_spotify_logo = 2131231597;
    public static final int ic_spotify_logo_with_text = 2131231598;
    public static final int ic_spotify_unliked = 2131231599;
    /**
     * ic_stat_area_view at 2131231600 comes before ic_step at 2131231601, because "sta" sorts
     * before "ste". ic_step_secondary_tint follows at 2131231602 as the longer name.
     */
    public static final int ic_stat_area_view = 2131231600;
    public static final int ic_step = 2131231601;
    public static final int ic_step_secondary_tint = 2131231602;
    /**
     * Each weather condition has a day entry with its _night entry at the next id, as with
     * 2131231603 and 2131231604 here. Fifteen such pairs fill 2131231603 to 2131231632, and
     * ic_weather_unknown at 2131231633 has no night partner.
     */
    public static final int ic_weather_cloudy = 2131231603;
    public static final int ic_weather_cloudy_night = 2131231604;
    public static final int ic_weather_downdrop = 2131231605;
    public static final int ic_weather_downdrop_night = 2131231606;
    public static final int ic_weather_fog = 2131231607;
    public static final int ic_weather_fog_night = 2131231608;
    public static final int ic_weather_hail = 2131231609;
    public static final int ic_weather_hail_night = 2131231610;
    public static final int ic_weather_haze = 2131231611;
    public static final int ic_weather_haze_night = 2131231612;
    public static final int ic_weather_hurricane = 2131231613;
    public static final int ic_weather_hurricane_night = 2131231614;
    public static final int ic_weather_light_rain = 2131231615;
    public static final int ic_weather_light_rain_night = 2131231616;
    public static final int ic_weather_overcast = 2131231617;
    public static final int ic_weather_overcast_night = 2131231618;
    public static final int ic_weather_rain = 2131231619;
    public static final int ic_weather_rain_night = 2131231620;
    /**
     * The rain night entry sorts before rain_storm because "n" comes before "s", which keeps
     * ic_weather_rain and ic_weather_rain_night together at 2131231619 and 2131231620.
     */
    public static final int ic_weather_rain_storm = 2131231621;
    public static final int ic_weather_rain_storm_night = 2131231622;
    public static final int ic_weather_sandstorm = 2131231623;
    public static final int ic_weather_sandstorm_night = 2131231624;
    public static final int ic_weather_shower = 2131231625;
    public static final int ic_weather_shower_night = 2131231626;
    public static final int ic_weather_snow = 2131231627;
    public static final int ic_weather_snow_night = 2131231628;
    public static final int ic_weather_sunny = 2131231629;
    public static final int ic_weather_sunny_night = 2131231630;
    public static final int ic_weather_thunder_storm = 2131231631;
    public static final int ic_weather_thunder_storm_night = 2131231632;
    public static final int ic_weather_unknown = 2131231633;
    public static final int ic_widget_mic = 2131231634;
    public static final int ic_widget_search = 2131231635;
    public static final int ic_wifi_off = 2131231636;
    public static final int icon_slide_delete = 2131231637;
    public static final int input_dialog_cursor = 2131231638;
    /**
     * Battery levels sort as text: 0, 10, 100, 20 and on to 90. So the id for a level is not the
     * _0 id plus level/10: for 20 that sum gives 2131231641, which belongs to _100, while _20 is
     * 2131231642.
     */
    public static final int iot_headset_battery_0 = 2131231639;
    public static final int iot_headset_battery_10 = 2131231640;
    public static final int iot_headset_battery_100 = 2131231641;
    public static final int iot_headset_battery_20 = 2131231642;
    public static final int iot_headset_battery_30 = 2131231643;
    public static final int iot_headset_battery_40 = 2131231644;
    public static final int iot_headset_battery_50 = 2131231645;
    public static final int iot_headset_battery_60 = 2131231646;
    public static final int iot_headset_battery_70 = 2131231647;
    public static final int iot_headset_battery_80 = 2131231648;
    public static final int iot_headset_battery_90 = 2131231649;
    /**
     * The remaining iot_headset_ entries go on from 2131231650 to 2131231661, after the eleven
     * battery levels.
     */
    public static final int iot_headset_battery_charger_icon = 2131231650;
    public static final int iot_headset_battery_divider_line = 2131231651;
    public static final int iot_headset_box_indicator = 2131231652;
    public static final int iot_headset_card_container_corner_bg = 2131231653;
    public static final int iot_headset_card_menus_path = 2131231654;
    public static final int iot_headset_left_indicator = 2131231655;
    public static final int iot_headset_menu_close_bg = 2131231656;
    public static final int iot_headset_menu_strong_cancel_bg = 2131231657;
    public static final int iot_headset_menu_transparency_bg = 2131231658;
    public static final int iot_headset_menu_weak_cancel_bg = 2131231659;
    public static final int iot_headset_preview_res = 2131231660;
    public static final int iot_headset_right_indicator = 2131231661;
    public static final int material_cursor_drawable = 2131231662;
    public static final int material_ic_calendar_black_24dp = 2131231663;
    public static final int material_ic_clear_black_24dp = 2131231664;
    public static final int material_ic_edit_black_24dp = 2131231665;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231666;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231667;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231668;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231669;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231670;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231671;
    public static final int memo_bt_selector = 2131231672;
    public static final int mtrl_dialog_background = 2131231673;
    public static final int mtrl_dropdown_arrow = 2131231674;
    public static final int mtrl_ic_arrow_drop_down = 2131231675;
    public static final int mtrl_ic_arrow_drop_up = 2131231676;
    public static final int mtrl_ic_cancel = 2131231677;
    public static final int mtrl_ic_error = 2131231678;
    public static final int mtrl_navigation_bar_item_background = 2131231679;
    public static final int mtrl_popupmenu_background = 2131231680;
    public static final int mtrl_popupmenu_background_dark = 2131231681;
    public static final int mtrl_tabs_default_indicator = 2131231682;
    public static final int navigation_empty_icon = 2131231683;
    public static final int notification_action_background = 2131231684;
    public static final int notification_bg = 2131231685;
    public static final int notification_bg_low = 2131231686;
    public static final int notification_bg_low_normal = 2131231687;
    public static final int notification_bg_low_pressed = 2131231688;
    public static final int notification_bg_normal = 2131231689;
    public static final int notification_bg_normal_pressed = 2131231690;
    public static final int notification_icon_background = 2131231691;
    public static final int notification_template_icon_bg = 2131231692;
    public static final int notification_template_icon_low_bg = 2131231693;
    public static final int notification_tile_bg = 2131231694;
    public static final int notify_panel_notification_icon_bg = 2131231695;
    /**
     * Fourteen numberpicker_ entries. There are five down states, four input states with no
     * disabled_focused, and five up states. Each up entry is its matching down entry plus 9:
     * down_normal is 2131231698 and up_normal is 2131231707.
     */
    public static final int numberpicker_down_disabled = 2131231696;
    public static final int numberpicker_down_disabled_focused = 2131231697;
    public static final int numberpicker_down_normal = 2131231698;
    public static final int numberpicker_down_pressed = 2131231699;
    public static final int numberpicker_down_selected = 2131231700;
    public static final int numberpicker_input_disabled = 2131231701;
    public static final int numberpicker_input_normal = 2131231702;
    public static final int numberpicker_input_pressed = 2131231703;
    public static final int numberpicker_input_selected = 2131231704;
    public static final int numberpicker_up_disabled = 2131231705;
    public static final int numberpicker_up_disabled_focused = 2131231706;
    public static final int numberpicker_up_normal = 2131231707;
    public static final int numberpicker_up_pressed = 2131231708;
    public static final int numberpicker_up_selected = 2131231709;
    public static final int opscout_bg_searchbar = 2131231710;
    public static final int opwidget_red_preview = 2131231711;
    public static final int panel_collapsible_dialog_inner_view_bg = 2131231712;
    public static final int pending_widget_bg = 2131231713;
    public static final int preference_list_divider_material = 2131231714;
    /**
     * Nine quick_page_ entries take 2131231715 to 2131231723. The two item_picker_widget entries
     * end the run as background, then border.
     */
    public static final int quick_page_bg = 2131231715;
    public static final int quick_page_card_button_action_share_black = 2131231716;
    public static final int quick_page_custom_style_menu_background = 2131231717;
    public static final int quick_page_dimmer_background = 2131231718;
    public static final int quick_page_edit_drag_handle = 2131231719;
    public static final int quick_page_edit_item_border = 2131231720;
    public static final int quick_page_input_background = 2131231721;
    public static final int quick_page_item_picker_widget_background = 2131231722;
    public static final int quick_page_item_picker_widget_border = 2131231723;
    public static final int recommended_text_ripple_bg = 2131231724;
    public static final int red_dot_stroke_circle = 2131231725;
    public static final int ripple = 2131231726;
    public static final int round_rect_primary = 2131231727;
    public static final int round_square_mask = 2131231728;
    public static final int search_linear_divider = 2131231729;
    public static final int shape_snackbar_background = 2131231730;
    public static final int shelf_card_divider = 2131231731;
    public static final int shelf_card_huge_image_simple_scrim = 2131231732;
    public static final int sunny_light = 2131231733;
    /**
     * switch_loading comes before the four switch_themed_ entries, because "l" sorts before "t".
     * The themed ones order checked, loading_checked, loading_unchecked, unchecked.
     */
    public static final int switch_loading = 2131231734;
    public static final int switch_themed_checked_drawable = 2131231735;
    public static final int switch_themed_loading_checked_background = 2131231736;
    public static final int switch_themed_loading_unchecked_background = 2131231737;
    public static final int switch_themed_unchecked_drawable = 2131231738;
    public static final int test_custom_background = 2131231739;
    public static final int text_ripple_bg = 2131231740;
    public static final int tooltip_frame_dark = 2131231741;
    public static final int tooltip_frame_light = 2131231742;
    public static final int virtual_preload = 2131231743;
    /**
     * The four clock entries sort avg, indian, mcl, mcl_7t. The plain mcl name comes first as a
     * prefix, at 2131231746.
     */
    public static final int widget_digital_clock_avg = 2131231744;
    public static final int widget_digital_clock_indian = 2131231745;
    public static final int widget_digital_clock_mcl = 2131231746;
    public static final int widget_digital_clock_mcl_7t = 2131231747;
    /**
     * Highest id, 2131231748. All 664 values are positive, well below Integer.MAX_VALUE
     * (2147483647), and none is 0, the value Android's resource calls treat as no resource.
     */
    public static final int widget_internal_focus_bg = 2131231748;

    /**
     * The public no-argument constructor does nothing. Instances carry no fields of their own, so
     * building one gives nothing beyond what the static fields already give.
     */
    public R$drawable() {
    }
}
