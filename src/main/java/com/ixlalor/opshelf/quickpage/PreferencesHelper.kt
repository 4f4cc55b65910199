package com.ixlalor.opshelf.quickpage

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.ixlalor.opshelf.R

/**
 * Reads and writes the quick page settings kept in the default shared preferences. Without a
 * context the readers return their defaults and the writers do nothing.
 */
object PreferencesHelper {
    private const val KEY_SHELF_ENTRY = "quick_page_shelf_entry"
    private const val KEY_GREETING = "quick_page_settings_preference_greeting_switch"
    private const val KEY_WELCOME_TITLE = "pref_welcome_title"
    private const val KEY_KEEP_CRICKET_SETTING = "shelf_cricket_dummy_card_keep_setting"
    private const val KEY_HIDDEN_CONFIGURABLE_CARDS = "quick_page_configurable_hidden_card_id"
    private const val KEY_CONFIGURABLE_HIDE_ALL = "quick_page_configurable_card_should_hide"
    private const val KEY_DEFAULT_VALUES_LOADED = "HAS_LOADED_QUICK_PAGE_DEFAULT_VALUES"

    /** The same key [QuickPage.addNote] counts the memo reminders with. */
    private const val KEY_REMINDER_ID = "memo_reminder_id"

    private fun prefs(context: Context?): SharedPreferences? =
        if (context == null) null else PreferenceManager.getDefaultSharedPreferences(context)

    /** The size ("2*2", "4*x", ...) stored under [key]; also any other string setting. */
    @JvmStatic
    fun getCardSize(context: Context?, key: String, defaultSize: String): String =
        prefs(context)?.getString(key, defaultSize) ?: defaultSize

    @JvmStatic
    fun saveCardSize(context: Context?, key: String, size: String?) {
        prefs(context)?.edit()?.putString(key, size)?.apply()
    }

    @JvmStatic
    fun getBoolean(context: Context?, key: String, defaultValue: Boolean): Boolean =
        prefs(context)?.getBoolean(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun putBoolean(context: Context?, key: String, value: Boolean) {
        prefs(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    /** Whether the settings keep the cricket card switch (set by [cricketdummy.CricketDummyCard]). */
    @JvmStatic
    fun isKeepCricketSettingSwitch(context: Context?): Boolean =
        getBoolean(context, KEY_KEEP_CRICKET_SETTING, false)

    /** The settings switch of the shelf entry. */
    @JvmStatic
    fun isShelfEnabled(context: Context?): Boolean = getBoolean(context, KEY_SHELF_ENTRY, false)

    @JvmStatic
    fun isGreetingEnabled(context: Context?): Boolean = getBoolean(context, KEY_GREETING, true)

    /** The greeting of the welcome panel, the default greeting until one is set. */
    @JvmStatic
    fun getWelcomeTitle(context: Context?): String {
        if (context == null) return ""
        val defaultTitle = context.getString(R.string.welcome_default_title)
        return prefs(context)?.getString(KEY_WELCOME_TITLE, defaultTitle) ?: defaultTitle
    }

    /** A copy of the ids of the configurable cards the user dismissed, null when none. */
    @JvmStatic
    fun getHiddenConfigurableCardList(context: Context?): MutableSet<String>? =
        prefs(context)?.getStringSet(KEY_HIDDEN_CONFIGURABLE_CARDS, null)?.toMutableSet()

    @JvmStatic
    fun setConfigurableCardShouldHideAll(context: Context?, hideAll: Boolean) {
        putBoolean(context, KEY_CONFIGURABLE_HIDE_ALL, hideAll)
    }

    /** True once the provider has loaded the default quick page items. */
    @JvmStatic
    fun isToLoadDefaultQuickPageValues(context: Context?): Boolean =
        getBoolean(context, KEY_DEFAULT_VALUES_LOADED, false)

    /** The last request code used for a memo reminder. */
    @JvmStatic
    fun getReminderId(context: Context?): Long =
        (prefs(context)?.getInt(KEY_REMINDER_ID, 0) ?: 0).toLong()

    @JvmStatic
    fun setReminderId(context: Context?, reminderId: Long) {
        prefs(context)?.edit()?.putInt(KEY_REMINDER_ID, reminderId.toInt())?.apply()
    }
}
