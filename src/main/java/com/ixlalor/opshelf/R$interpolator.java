/*
 * Maps 18 names to the consecutive int constants 2131558400 through 2131558417, ordered by name,
 * each inlined into callers at compile time.
 */
package com.ixlalor.opshelf;

public final class R$interpolator {
    /**
     * Values step by one from here, so the nth field counted from zero is 2131558400 + n.
     */
    public static final int accelerate_quad = 2131558400;
    public static final int btn_checkbox_checked_mtrl_animation_interpolator_0 = 2131558401;
    public static final int btn_checkbox_checked_mtrl_animation_interpolator_1 = 2131558402;
    public static final int btn_checkbox_unchecked_mtrl_animation_interpolator_0 = 2131558403;
    public static final int btn_checkbox_unchecked_mtrl_animation_interpolator_1 = 2131558404;
    public static final int btn_radio_to_off_mtrl_animation_interpolator_0 = 2131558405;
    public static final int btn_radio_to_on_mtrl_animation_interpolator_0 = 2131558406;
    public static final int decelerate_quad = 2131558407;
    public static final int fast_out_slow_in = 2131558408;
    public static final int mtrl_fast_out_linear_in = 2131558409;
    public static final int mtrl_fast_out_slow_in = 2131558410;
    public static final int mtrl_linear = 2131558411;
    public static final int mtrl_linear_out_slow_in = 2131558412;
    /**
     * The digits in the path_ names are not stored anywhere. path_2_0_2_10 holds 2131558413, and
     * the name's numbers can't be read back from the value.
     */
    public static final int path_2_0_2_10 = 2131558413;
    public static final int path_4_0_3_10 = 2131558414;
    public static final int path_8_0_8_10 = 2131558415;
    public static final int path_point17_point17_point1_1 = 2131558416;
    public static final int path_show_customization_setting = 2131558417;

    public R$interpolator() {
    }
}
