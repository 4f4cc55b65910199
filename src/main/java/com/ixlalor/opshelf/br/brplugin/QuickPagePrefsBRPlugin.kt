/*
 * Saves a fixed set of Quick Page preferences as an XML document and writes them back on restore.
 * backup reads booleans and strings from the default shared preferences, PreferencesHelper and a
 * sports content provider. It passes each one to an OpShelfCardXml builder between startCompose
 * and endCompose, then writes the built text to the stream as UTF-8. restore reads the whole
 * stream into a string. resolveContent pull-parses that string and sends each prefs_boolean tag to
 * parserPrefsData and each prefs_string tag to parserPrefsStringData. The can-launch flag goes
 * through the provider's call interface in both directions.
 */
package com.ixlalor.opshelf.br.brplugin

import android.content.ContentProviderClient
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.preference.PreferenceManager
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.br.OpShelfCardXml
import com.ixlalor.opshelf.br.interfaces.OpShelfBRPlugin
import com.ixlalor.opshelf.quickpage.PreferencesHelper
import com.ixlalor.opshelf.quickpage.view.settings.QuickPageSettingsFragment
import com.ixlalor.opshelf.util.FileUtils
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.StringReader
import java.nio.charset.Charset
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class QuickPagePrefsBRPlugin : OpShelfBRPlugin {

    companion object {
        const val TAG = "QuickPagePrefsBRPlugin"
        const val PREFS_XML = "opshelfPrefs.xml"
        /**
         * Authority of the provider that is asked for the can-launch flag on backup and told its
         * value on restore.
         */
        const val AUTHORITIES_NAME = "com.ixlalor.opsports.provider.PREFERENCE"
        const val GET_CAN_LAUNCH_PREFERENCE = "getCanLaunchPreference"
        const val SET_CAN_LAUNCH_PREFERENCE = "setCanLaunchPreference"
        const val KEY_CAN_LAUNCH_PREFERENCE = "key_can_launch_preference"
    }

    /**
     * Joins the given directory and PREFS_XML with the platform separator.
     */
    override fun getFilePath(filePath: String?): String {
        return "$filePath${File.separator}$PREFS_XML"
    }

    override fun backup(context: Context?, os: OutputStream?) {
        // A null context or stream logs a warning and writes nothing.
        if (context == null || os == null) {
            Log.w(TAG, "backup input param error!")
            return
        }
        val builder = OpShelfCardXml()
        // startCompose has to come before every add call, and endCompose after them, before
        // getXmlInfo is read.
        builder.startCompose()
        val defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val resIds: IntArray = QuickPageSettingsFragment.PREFERENCE
        // Each resource id is turned into its key string, and a key with no stored value is saved
        // as false.
        for (id in resIds) {
            val key = context.getString(id)
            builder.addQuickPagePrefsBoolean(key, defaultSharedPref.getBoolean(key, false))
        }
        val headsetConnectedKey = context.getString(R.string.settings_headset_has_connected)
        builder.addQuickPagePrefsBoolean(headsetConnectedKey, PreferencesHelper.getBoolean(context, headsetConnectedKey, false))

        // A card size that was never set is saved as "2*2".
        val toolboxSize = PreferencesHelper.getCardSize(context, "KEY_TOOLBOX_PREFERENCE_SIZE", "2*2")
        builder.addQuickPagePrefsString("KEY_TOOLBOX_PREFERENCE_SIZE", toolboxSize)

        val pedometerSize = PreferencesHelper.getCardSize(context, "KEY_PEDOMETER_PREFERENCE_SIZE", "2*2")
        builder.addQuickPagePrefsString("KEY_PEDOMETER_PREFERENCE_SIZE", pedometerSize)

        val welcomeTitle = PreferencesHelper.getWelcomeTitle(context)
        builder.addQuickPagePrefsString("pref_welcome_title", welcomeTitle)

        // 单独保存是否添加了默认的 toolbox item 的标识
        builder.addQuickPagePrefsBoolean("HAS_LOADED_TOOLBOX_DEFAULT_ITEMS", defaultSharedPref.getBoolean("HAS_LOADED_TOOLBOX_DEFAULT_ITEMS", false))
        builder.addQuickPagePrefsBoolean("HAS_LOADED_TOOLBOX_DEFAULT_ITEMS_AFTER_OP8", defaultSharedPref.getBoolean("HAS_LOADED_TOOLBOX_DEFAULT_ITEMS_AFTER_OP8", false))
        // A null stored string is saved as the empty string.
        builder.addQuickPagePrefsString("toolbox_package_items", PreferenceManager.getDefaultSharedPreferences(context).getString("toolbox_package_items", "") ?: "")

        // getString falls back to the resource default when the key is unset, so this entry is
        // skipped only on a null return.
        getPedometerStepPrefSelection(context)?.let {
            builder.addQuickPagePrefsString("pedometer_step_selected_pref", it)
        }

        var resultSet: Bundle? = null
        var contentProvider: ContentProviderClient? = null
        var canLunch = false
        try {
            // The client is null when no provider matches the authority. In that case, or when the
            // call throws, canLunch stays false, so the flag is always written.
            contentProvider = context.contentResolver.acquireUnstableContentProviderClient(AUTHORITIES_NAME)
            if (contentProvider != null) {
                resultSet = contentProvider.call(GET_CAN_LAUNCH_PREFERENCE, null, null)
            }
            canLunch = resultSet?.getBoolean(KEY_CAN_LAUNCH_PREFERENCE, false) ?: false
        } catch (e: Exception) {
            Log.e(TAG, "GET_CAN_LAUNCH_PREFERENCE error!")
        } finally {
            // Releases the client on every path, including after an exception.
            contentProvider?.close()
        }
        builder.addQuickPagePrefsBoolean(KEY_CAN_LAUNCH_PREFERENCE, canLunch)
        builder.addQuickPagePrefsBoolean("shelf_cricket_dummy_card_keep_setting", PreferencesHelper.isKeepCricketSettingSwitch(context))
        builder.endCompose()

        val info = builder.getXmlInfo()
        // Only non-empty XML reaches the stream; otherwise nothing is written.
        if (info != null && info.isNotEmpty()) {
            val bytes = info.toByteArray(Charset.forName("utf-8"))
            os.write(bytes, 0, bytes.size)
            os.flush()
        } else {
            Log.w(TAG, "backup recordXmlInfo is empty !")
        }
    }

    /**
     * Returns false only for null arguments. A parse error thrown inside resolveContent is not
     * caught here.
     */
    override fun restore(context: Context?, inputStream: InputStream?): Boolean {
        if (context == null || inputStream == null) {
            Log.w(TAG, "restore input param error!")
            return false
        }
        val content = FileUtils.getFileContent(inputStream)
        resolveContent(context, content)
        return true
    }

    /**
     * Reads the key from quick_page_key and the value from quick_page_added, ignoring other
     * attributes. A missing value stays false, and a repeated attribute overwrites the earlier
     * one.
     */
    private fun parserPrefsData(context: Context, attributeCount: Int, parser: XmlPullParser) {
        var key: String = ""
        var value: Boolean = false
        for (j in 0 until attributeCount) {
            val attName = parser.getAttributeName(j)
            val attValue = parser.getAttributeValue(j)
            when (attName) {
                "quick_page_key" -> key = attValue
                "quick_page_added" -> value = attValue.toBoolean()
            }
        }
        // The launch preference is also handed to the sports provider
        if (key == KEY_CAN_LAUNCH_PREFERENCE) {
            // The provider is told the restored flag whether it is true or false.
            val bundle = Bundle()
            bundle.putBoolean(KEY_CAN_LAUNCH_PREFERENCE, value)
            var contentProvider: ContentProviderClient? = null
            try {
                contentProvider = context.contentResolver.acquireUnstableContentProviderClient(AUTHORITIES_NAME)
                contentProvider?.call(SET_CAN_LAUNCH_PREFERENCE, null, bundle)
            } catch (e: Exception) {
                Log.e(TAG, "SET_CAN_LAUNCH_PREFERENCE error!")
            } finally {
                contentProvider?.close()
            }
        }
        // Only true values are stored. A false in the backup leaves the current setting as it is,
        // so a device value of true stays true.
        if (value) {
            PreferencesHelper.putBoolean(context, key, value)
        }
    }

    /**
     * The key comes from prefs_string_key and the value from prefs_string_value, and either one
     * defaults to empty when absent.
     */
    private fun parserPrefsStringData(context: Context, attributeCount: Int, parser: XmlPullParser) {
        var key: String = ""
        var value: String = ""
        for (j in 0 until attributeCount) {
            val attName = parser.getAttributeName(j)
            val attValue = parser.getAttributeValue(j)
            when (attName) {
                "prefs_string_key" -> key = attValue
                "prefs_string_value" -> value = attValue
            }
        }
        // Every key other than the two listed, such as KEY_TOOLBOX_PREFERENCE_SIZE or
        // pref_welcome_title, is passed to PreferencesHelper.saveCardSize.
        when (key) {
            "toolbox_package_items" -> PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply()
            "pedometer_step_selected_pref" -> setPedometerStepPrefSelection(context, value)
            else -> PreferencesHelper.saveCardSize(context, key, value)
        }
    }

    private fun resolveContent(context: Context, content: String) {
        val factory = XmlPullParserFactory.newInstance()
        val parser = factory.newPullParser()
        parser.setInput(StringReader(content))
        var event = parser.eventType
        //Loop over the file as long as the elements are available
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_DOCUMENT -> {
                }
                XmlPullParser.START_TAG -> {
                    val tagName = parser.name
                    val attributeCount = parser.attributeCount
                    if ("prefs_boolean" == tagName) {
                        parserPrefsData(context, attributeCount, parser)
                    } else if ("prefs_string" == tagName) {
                        parserPrefsStringData(context, attributeCount, parser)
                    }
                }
            }
            // Moves to the next event. Malformed XML throws here and ends the restore.
            event = parser.next()
        }
    }

    /**
     * Returns the stored step selection, or the resource default when none is stored.
     */
    private fun getPedometerStepPrefSelection(context: Context): String? {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPrefs.getString("pedometer_step_selected_pref", context.getString(R.string.pedometer_step_selected_perf_default_value))
    }

    private fun setPedometerStepPrefSelection(context: Context, value: String?) {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPrefs.edit().putString("pedometer_step_selected_pref", value).apply()
    }
}
