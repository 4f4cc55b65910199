/*
 * Builds a backup XML document in memory: one settings root with a version attribute, holding one
 * element per record whose fields are all attributes. Callers must call startCompose first, then
 * any of the add methods, then endCompose, and only then read the text with getXmlInfo; the
 * serializer and its StringWriter are the state these calls share. Each add method catches and
 * logs its own exceptions, so one bad record does not stop the rest of the document.
 */
package com.ixlalor.opshelf.br

import android.util.Log
import android.util.Xml
import com.ixlalor.opshelf.br.bean.FootballPreference
import com.ixlalor.opshelf.br.bean.UserPreference
import com.ixlalor.opshelf.quickpage.data.QuickPageItemInfo
import java.io.StringWriter
import org.xmlpull.v1.XmlSerializer

class OpShelfCardXml  {

    /**
     * Null until startCompose; while it is null every add method and endCompose do nothing.
     */
    private var mSerializer: XmlSerializer? = null
    /**
     * Receives the serialized text; getXmlInfo returns it as it stands, so text read before
     * endCompose may lack closing tags or still sit in the serializer's buffer.
     */
    private var mStringWriter: StringWriter? = null

    /**
     * Creates a fresh serializer and writer on each call, dropping any earlier document. Returns
     * false if opening the root throws, but the new serializer stays set and later calls write to
     * it.
     */
    fun startCompose(): Boolean {
        mSerializer = Xml.newSerializer()
        mStringWriter = StringWriter()
        return try{
            mSerializer?.let {
                it.setOutput(mStringWriter)
                // A null encoding leaves the encoding out of the XML declaration, and false marks
                // the document as not standalone.
                it.startDocument(null, false)
                it.startTag("", SETTINGS)
                it.attribute("", VERSION, "1")
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "startCompose exception")
            return false
        }
    }

    /**
     * Closes the settings root; endDocument also closes any tags still open and flushes buffered
     * output into mStringWriter. With no serializer it writes nothing and still returns true.
     */
    fun endCompose() : Boolean {
        return try {
            // Close the top-level tag
            mSerializer?.let {
                it.endTag("", SETTINGS)
                it.endDocument()
            }
            true
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "endCompose exception")
            return false
        }
    }

    /**
     * Runs write on a scratch serializer before the real one, so a value the serializer rejects
     * throws before any part of the record reaches the document.
     */
    private fun writeRecord(write: (XmlSerializer) -> Unit) {
        // Without a serializer neither pass runs. The dry run writes into its own discarded
        // StringWriter, so a rejected value throws to the caller's catch before the real document
        // is touched. The block runs twice, so it must only write to the serializer it is given.
        mSerializer?.let { real ->
            write(Xml.newSerializer().apply { setOutput(StringWriter()) })
            write(real)
        }
    }

    /**
     * Writes one card element with seventeen attributes through writeRecord, so a rejected value
     * leaves no partial card behind. Each value goes through a string template, for example an id
     * of 42 is stored as "42", and a null content or component is stored as an empty string.
     */
    fun addSettingsRecord(info: QuickPageItemInfo) {
        try {
            writeRecord {
                it.startTag("", CARD_ROOT_OS_12)
                it.attribute("", CARD_ID, "${info.id}")
                it.attribute("", CARD_TYPE, "${info.type}")
                it.attribute("", CARD_SIZE, "${info.size}")
                it.attribute("", CARD_CONTENT, "${info.content ?: ""}")
                it.attribute("", CARD_WIDGET_ID, "${info.widgetId}")
                it.attribute("", CARD_COMPONENT, "${info.component ?: ""}")
                it.attribute("", CARD_REMINDER_TIME, "${info.reminderTime}")
                it.attribute("", CARD_REMINDER_ID, "${info.reminderId}")
                it.attribute("", CARD_CARD_ID, "${info.cardId}")
                it.attribute("", CARD_CHANNEL_TOKEN_ID, "${info.cardChannelToken ?: " "}")
                it.attribute("", CARD_RESTORE_STATUS, "${info.restoreStatus}")
                it.attribute("", CARD_CARD_TAG, "${info.cardTag}")
                it.attribute("", CARD_PROFILE_ID, "${info.profileId}")
                it.attribute("", CARD_INSTALL_PROGRESS, "${info.installProgress}")
                it.attribute("", CARD_CARD_SIZE, "${info.cardSize ?: " "}")
                it.attribute("", CARD_POSITION, "${info.cardPosition}")
                it.attribute("", CARD_MODIFIED, "${info.modified}")
                it.endTag("", CARD_ROOT_OS_12)
            }
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "addSettingsRecord db exception：$e")
        }
    }

    /**
     * Writes a note element with five of the card fields (content, component, reminder time,
     * reminder ID and modified), using the same dry run and the same empty-string handling for
     * null content and component.
     */
    fun addNoteRecord(info: QuickPageItemInfo) {
        try {
            writeRecord {
                it.startTag("", NOTE_TAG)
                it.attribute("", CARD_CONTENT, "${info.content ?: ""}")
                it.attribute("", CARD_COMPONENT, "${info.component ?: ""}")
                it.attribute("", CARD_REMINDER_TIME, "${info.reminderTime}")
                it.attribute("", CARD_REMINDER_ID, "${info.reminderId}")
                it.attribute("", CARD_MODIFIED, "${info.modified}")
                it.endTag("", NOTE_TAG)
            }
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "addNoteRecord db exception：$e")
        }

    }

    /**
     * Writes straight to the real serializer with no dry run; id and name are passed as they are,
     * while logo and type go through string templates.
     */
    fun addOpSportsUserPreferenceData(userPreference: UserPreference) {
        try {
            mSerializer?.let {
                it.startTag("", OPSPORTS_USER_PREFERENCE)
                it.attribute("", OPSPORTS_ID, userPreference.id)
                it.attribute("", OPSPORTS_NAME, userPreference.name)
                it.attribute("", OPSPORTS_LOGO, "${userPreference.logo}")
                it.attribute("", OPSPORTS_TYPE, "${userPreference.type}")
                it.endTag("", OPSPORTS_USER_PREFERENCE)
            }
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "addOpSportsUserPreferenceData db exception：$e")
        }

    }

    /**
     * Same direct pattern for a football preference, adding the league ID; here the id is
     * templated and only the name is passed as is.
     */
    fun addOpSportsFootballPreferenceData(preference: FootballPreference) {
        try {
            mSerializer?.let {
                it.startTag("", OPSPORTS_FOOTBALL_PREFERENCE)
                it.attribute("", OPSPORTS_ID, "${preference.id}")
                it.attribute("", OPSPORTS_NAME, preference.name)
                it.attribute("", OPSPORTS_LEAGUE_ID, "${preference.leagueId}")
                it.attribute("", OPSPORTS_LOGO, "${preference.logo}")
                it.attribute("", OPSPORTS_TYPE, "${preference.type}")
                it.endTag("", OPSPORTS_FOOTBALL_PREFERENCE)
            }
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "addOpSportsUserPreferenceData db exception：$e")
        }
    }

    /**
     * Returns null before the first startCompose, otherwise everything written to the writer so
     * far.
     */
    fun getXmlInfo(): String? {
        return mStringWriter?.toString()
    }

    /**
     * Stores one string preference as a key and value attribute pair, written directly without a
     * dry run.
     */
    fun addQuickPagePrefsString(key: String, value: String) {
        try {
            mSerializer?.let {
                it.startTag("", PREFS_TYPE_STRING)
                it.attribute("", PREFS_STRING_KEY, key)
                it.attribute("", PREFS_STRING_VALUE, value)
                it.endTag("", PREFS_TYPE_STRING)
            }
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "addSettingsRecord db exception：$e")
        }
    }

    /**
     * Stores one boolean preference; the value is written as "true" or "false" under the attribute
     * named by PREFS_QUICK_PAGE_VALUES.
     */
    fun addQuickPagePrefsBoolean(key: String, value: Boolean) {
        try {
            mSerializer?.let {
                it.startTag("", PREFS_TYPE_BOOLEAN)
                it.attribute("", PREFS_QUICK_PAGE_KEY, key)
                it.attribute("", PREFS_QUICK_PAGE_VALUES, value.toString())
                it.endTag("", PREFS_TYPE_BOOLEAN)
            }
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "addQuickPagePrefsBoolean db exception：$e")
        }
    }

    /**
     * Element and attribute names of the format; renaming any of them changes the XML written into
     * every backup.
     */
    companion object {
        const val TAG = "OpShelfCardXml"

        const val SETTINGS = "settings"

        const val VERSION = "version"

        const val CARD_ROOT_OS_12 = "card_opshelf_os_12"

        const val CARD_MODIFIED = "card_modified"

        const val CARD_BIND_OPTION = "card_bind_option"
        const val CARD_POSITION = "card_position"
        const val CARD_CARD_SIZE = "card_card_size"
        const val CARD_INSTALL_PROGRESS = "card_install_progress"
        const val CARD_PROFILE_ID = "card_profile_id"
        const val CARD_CARD_TAG = "card_tag"
        const val CARD_RESTORE_STATUS = "card_restore_status"
        const val CARD_CHANNEL_TOKEN_ID = "card_channel_token_id"
        const val CARD_CARD_ID = "card_card_id"
        const val CARD_REMINDER_ID = "card_reminder_id"
        const val CARD_REMINDER_TIME = "card_reminder_time"
        const val CARD_COMPONENT = "card_component"
        const val CARD_WIDGET_ID = "card_widget_id"
        const val CARD_CONTENT = "card_content"
        const val CARD_SIZE = "card_size"
        const val CARD_TYPE = "card_type"
        const val CARD_ID = "card_id"

        const val NOTE_TAG = "opshelf_note"

        const val OPSPORTS_USER_PREFERENCE = "opsports_user_preference"
        const val OPSPORTS_FOOTBALL_PREFERENCE = "opsports_football_preference"
        const val OPSPORTS_ID = "opsports_id"
        const val OPSPORTS_NAME = "opsports_name"
        const val OPSPORTS_LEAGUE_ID = "opsports_league_id"
        const val OPSPORTS_TYPE = "opsports_type"
        const val OPSPORTS_LOGO = "opsports_logo"

        const val PREFS_TYPE_STRING = "prefs_string"
        const val PREFS_TYPE_BOOLEAN = "prefs_boolean"
        const val PREFS_STRING_KEY = "prefs_string_key"
        const val PREFS_STRING_VALUE = "prefs_string_value"
        const val PREFS_QUICK_PAGE_KEY = "quick_page_key"
        const val PREFS_QUICK_PAGE_VALUES = "quick_page_added"
    }
}
