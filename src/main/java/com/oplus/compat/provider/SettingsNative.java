/*
 * Holds shared string constants: Bundle keys for a setting's key, value, default and user handle,
 * a result key, and a log tag.
 */
package com.oplus.compat.provider;

public class SettingsNative {
    public static final String SETTINGS_KEY = "SETTINGS_KEY";
    public static final String SETTINGS_VALUE = "SETTINGS_VALUE";
    public static final String SETTINGS_VALUE_DEF = "def";
    public static final String SETTINGS_VALUE_USER_HANDLE = "userHandle";
    public static final String KEY_RESULT = "result";

    public static final String TAG = "SettingsNative";
}
