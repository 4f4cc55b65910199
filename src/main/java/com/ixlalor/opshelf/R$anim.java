/*
 * Holds a table of named int constants with no behaviour: each field is public static final int
 * with a literal initializer, so it is a constant variable that javac copies into every class that
 * reads it. Changing a value here therefore reaches callers only once they are recompiled, and
 * reading a field does not initialize this class. The 115 values rise by one from 2130772000 to
 * 2130772114, in the same order as the names, which are in ascending character order. The block
 * does not overlap the values in the other constant classes of this package.
 */
package com.ixlalor.opshelf;

/**
 * Final, with no instance fields and no methods, so the class is only a namespace for the
 * constants below. Nothing can change after compilation, so reads from any thread need no locking.
 */
public final class R$anim {
    /**
     * Values start here and step by one per line, so abc_fade_in is 2130772000 and abc_fade_out is
     * 2130772001. A name's position fixes its value: the nth field, counting from zero, holds
     * 2130772000 + n.
     */
    public static final int abc_fade_in = 2130772000;
    public static final int abc_fade_out = 2130772001;
    public static final int abc_grow_fade_in_from_bottom = 2130772002;
    public static final int abc_popup_enter = 2130772003;
    public static final int abc_popup_exit = 2130772004;
    public static final int abc_shrink_fade_out_from_bottom = 2130772005;
    public static final int abc_slide_in_bottom = 2130772006;
    public static final int abc_slide_in_top = 2130772007;
    public static final int abc_slide_out_bottom = 2130772008;
    public static final int abc_slide_out_top = 2130772009;
    public static final int abc_tooltip_enter = 2130772010;
    public static final int abc_tooltip_exit = 2130772011;
    /**
     * Names are ordered by character, so the android_ entries follow every abc_ entry and take
     * 2130772012 through 2130772016.
     */
    public static final int android_alert_dialog_enter = 2130772012;
    public static final int android_alert_dialog_exit = 2130772013;
    public static final int android_decelerate_quint = 2130772014;
    public static final int android_grow_fade_in = 2130772015;
    public static final int android_shrink_fade_out = 2130772016;
    /**
     * These six btn_checkbox_ entries hold 2130772017 to 2130772022. Being distinct compile-time
     * constants, they and the rest of this class can appear together as case labels in one switch
     * without a duplicate-label error.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130772017;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130772018;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130772019;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130772020;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130772021;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130772022;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130772023;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130772024;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130772025;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130772026;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130772027;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130772028;
    /**
     * The coui_ group is the largest run here, from 2130772029 on this line to 2130772079 at
     * coui_zoom_fade_enter. The group is contiguous because all its names share the prefix.
     */
    public static final int coui_activity_close_slide = 2130772029;
    public static final int coui_activity_open_slide = 2130772030;
    public static final int coui_bottom_dialog_enter = 2130772031;
    public static final int coui_bottom_dialog_exit = 2130772032;
    public static final int coui_center_dialog_enter = 2130772033;
    public static final int coui_center_dialog_exit = 2130772034;
    /**
     * The trailing digits in these names do not match the values. animator1 holds 2130772035 and
     * animator5 holds 2130772039, so a value cannot be built from the name's number.
     */
    public static final int coui_checkbox_part_to_unselected_animator1 = 2130772035;
    public static final int coui_checkbox_part_to_unselected_animator2 = 2130772036;
    public static final int coui_checkbox_part_to_unselected_animator3 = 2130772037;
    public static final int coui_checkbox_part_to_unselected_animator4 = 2130772038;
    public static final int coui_checkbox_part_to_unselected_animator5 = 2130772039;
    public static final int coui_checkbox_selected_to_unselected_animator1 = 2130772040;
    public static final int coui_checkbox_selected_to_unselected_animator2 = 2130772041;
    public static final int coui_checkbox_selected_to_unselected_animator3 = 2130772042;
    public static final int coui_checkbox_selected_to_unselected_animator4 = 2130772043;
    public static final int coui_checkbox_selected_to_unselected_animator5 = 2130772044;
    public static final int coui_close_slide_enter = 2130772045;
    public static final int coui_close_slide_enter_alpha_interpolator = 2130772046;
    public static final int coui_close_slide_enter_translate_interpolator = 2130772047;
    public static final int coui_close_slide_exit = 2130772048;
    public static final int coui_close_slide_exit_alpha_interpolator = 2130772049;
    public static final int coui_close_slide_exit_translate_interpolator = 2130772050;
    public static final int coui_curve_ease = 2130772051;
    public static final int coui_curve_opacity_inout = 2130772052;
    public static final int coui_date_picker_fade_in_material = 2130772053;
    public static final int coui_date_picker_fade_out_material = 2130772054;
    public static final int coui_decelerate_cubic = 2130772055;
    public static final int coui_fade_in_fast = 2130772056;
    public static final int coui_fade_out_fast = 2130772057;
    public static final int coui_grow_fade_in_from_bottom = 2130772058;
    /**
     * coui_open_slide_alpha_interpolator sorts before coui_open_slide_enter because 'a' precedes
     * 'e'. That is why it takes the lower value, 2130772059, against 2130772060.
     */
    public static final int coui_open_slide_alpha_interpolator = 2130772059;
    public static final int coui_open_slide_enter = 2130772060;
    public static final int coui_open_slide_enter_translate_interpolator = 2130772061;
    public static final int coui_open_slide_exit = 2130772062;
    public static final int coui_open_slide_exit_translate_interpolator = 2130772063;
    public static final int coui_open_slide_translate_interpolator = 2130772064;
    public static final int coui_push_down_exit = 2130772065;
    public static final int coui_push_down_exit_activitydialog = 2130772066;
    public static final int coui_push_down_interpolator = 2130772067;
    public static final int coui_push_up_enter_activitydialog = 2130772068;
    public static final int coui_push_up_interpolator = 2130772069;
    public static final int coui_shrink_fade_out_from_bottom = 2130772070;
    public static final int coui_slide_interpolator = 2130772071;
    public static final int coui_task_close_slide_enter = 2130772072;
    public static final int coui_task_close_slide_exit = 2130772073;
    public static final int coui_task_open_slide_enter = 2130772074;
    public static final int coui_task_open_slide_exit = 2130772075;
    public static final int coui_task_scale_down = 2130772076;
    public static final int coui_task_scale_up = 2130772077;
    public static final int coui_task_slide = 2130772078;
    public static final int coui_zoom_fade_enter = 2130772079;
    public static final int customization_setting_activity_enter = 2130772080;
    public static final int decelerate_quart = 2130772081;
    public static final int design_bottom_sheet_slide_in = 2130772082;
    public static final int design_bottom_sheet_slide_out = 2130772083;
    public static final int design_snackbar_in = 2130772084;
    public static final int design_snackbar_out = 2130772085;
    public static final int enter_scale_fade_in = 2130772086;
    public static final int enter_scale_fade_out = 2130772087;
    public static final int enter_scale_fade_out_quickpage_settings = 2130772088;
    /**
     * The name is used as it stands. Code that refers to it must spell it exactly this way, or it
     * will not compile.
     */
    public static final int exit_interlopator = 2130772089;
    public static final int exit_item_anim = 2130772090;
    public static final int exit_scale_fade_in = 2130772091;
    public static final int exit_scale_fade_out = 2130772092;
    public static final int explode_item_anim = 2130772093;
    public static final int interpolator_panel = 2130772094;
    public static final int mtrl_bottom_sheet_slide_in = 2130772095;
    public static final int mtrl_bottom_sheet_slide_out = 2130772096;
    public static final int mtrl_card_lowers_interpolator = 2130772097;
    /**
     * The digits in no_anim_225 and no_anim_417 are part of the name and not the value.
     * no_anim_225 holds 2130772099, not 225. no_anim_no_alpha, at 2130772101, sorts after both
     * because 'n' follows the digits.
     */
    public static final int no_anim = 2130772098;
    public static final int no_anim_225 = 2130772099;
    public static final int no_anim_417 = 2130772100;
    public static final int no_anim_no_alpha = 2130772101;
    public static final int onboarding_enter = 2130772102;
    public static final int onboarding_exit = 2130772103;
    public static final int oplus_rounded_corners_anim_close_slide_enter = 2130772104;
    public static final int oplus_rounded_corners_anim_close_slide_exit = 2130772105;
    public static final int oplus_rounded_corners_anim_open_slide_enter = 2130772106;
    public static final int oplus_rounded_corners_anim_open_slide_exit = 2130772107;
    public static final int quickpage_to_settings_animate_quickpage = 2130772108;
    public static final int quickpage_to_settings_animate_settings = 2130772109;
    public static final int settings_to_quickpage_animate_quickpage = 2130772110;
    public static final int settings_to_quickpage_animate_settings = 2130772111;
    public static final int slide_down_out = 2130772112;
    public static final int slide_no_anim = 2130772113;
    /**
     * Last value: 2130772114 − 2130772000 + 1 = 115, which matches the count of fields. So the run
     * has no gaps and no repeated value.
     */
    public static final int slide_up_in = 2130772114;

    /**
     * Public and empty. An instance carries no state, so it gives nothing the static fields don't
     * already provide.
     */
    public R$anim() {
    }
}
