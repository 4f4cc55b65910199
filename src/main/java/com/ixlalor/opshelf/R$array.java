/*
 * Maps 27 names to the consecutive int constants 2130903040 through 2130903066, ordered by name.
 * Despite the class name, every field is a single int, not an array, and each is inlined into
 * callers at compile time.
 */
package com.ixlalor.opshelf;

public final class R$array {
    /**
     * Values rise by one per line from here, so action_type1 is 2130903040 and action_type2 is
     * 2130903041.
     */
    public static final int action_type1 = 2130903040;
    public static final int action_type2 = 2130903041;
    public static final int coui_lunar_day_translate = 2130903042;
    public static final int coui_lunar_mounth = 2130903043;
    public static final int coui_lunar_year_translate = 2130903044;
    public static final int coui_number_keyboard_letters = 2130903045;
    public static final int coui_security_numeric_keyboard_special_symbol = 2130903046;
    public static final int coui_solor_mounth = 2130903047;
    public static final int coui_theme_arrays_first = 2130903048;
    public static final int coui_theme_arrays_first_compat = 2130903049;
    public static final int coui_theme_arrays_fourth = 2130903050;
    public static final int coui_theme_arrays_fourth_compat = 2130903051;
    public static final int coui_theme_arrays_second = 2130903052;
    public static final int coui_theme_arrays_second_compat = 2130903053;
    public static final int coui_theme_arrays_single = 2130903054;
    public static final int coui_theme_arrays_single_compat = 2130903055;
    public static final int coui_theme_arrays_third = 2130903056;
    public static final int coui_theme_arrays_third_compat = 2130903057;
    public static final int coui_time_picker_ampm = 2130903058;
    public static final int icon_pack_asset_paths = 2130903059;
    public static final int normal_touchsearch_keys = 2130903060;
    public static final int op_lunar_month_translate = 2130903061;
    public static final int pedometer_units_list_preference_entries = 2130903062;
    public static final int pedometer_units_list_preference_entries_values = 2130903063;
    /**
     * shelf_info_points is an int, 2130903064, so code expecting array elements must obtain them
     * elsewhere, not from this field.
     */
    public static final int shelf_info_points = 2130903064;
    public static final int special_touchsearch_keys = 2130903065;
    public static final int union_touchsearch_keys = 2130903066;

    public R$array() {
    }
}
