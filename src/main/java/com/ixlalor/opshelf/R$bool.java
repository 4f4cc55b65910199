/*
 * Maps 23 names to the consecutive int constants 2131034112 through 2131034134, ordered by name.
 * The fields are ints, not booleans, and are inlined into callers at compile time.
 */
package com.ixlalor.opshelf;

public final class R$bool {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    /**
     * allow_rotation holds 2131034115. Java does not accept an int as an if condition, so this
     * value cannot serve as a true/false flag itself.
     */
    public static final int allow_rotation = 2131034115;
    public static final int config_largeHeap = 2131034116;
    public static final int config_materialPreferenceIconSpaceReserved = 2131034117;
    public static final int coui_button_anim_enable = 2131034118;
    public static final int coui_config_actionMenuItemAllCaps = 2131034119;
    public static final int coui_support_elegant_text_height = 2131034120;
    public static final int coui_switch_theme_enable = 2131034121;
    public static final int hotseat_transpose_layout_with_orientation = 2131034122;
    public static final int is_coui_bottom_sheet_dialog_in_big_screen = 2131034123;
    public static final int is_coui_bottom_sheet_ime_adjust_in_constraint_layout = 2131034124;
    public static final int is_dialog_preference_immersive = 2131034125;
    public static final int is_ignore_nav_height_in_panel_ime_adjust = 2131034126;
    public static final int is_large_tablet = 2131034127;
    public static final int is_light_status_bar = 2131034128;
    public static final int is_seek_bar_support_progress_highlight = 2131034129;
    public static final int is_status_white = 2131034130;
    public static final int is_support_compat = 2131034131;
    public static final int is_tablet = 2131034132;
    public static final int list_status_white_enabled = 2131034133;
    public static final int mtrl_btn_textappearance_all_caps = 2131034134;

    public R$bool() {
    }
}
