package com.ixlalor.opshelf.br.brplugin

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.ixlalor.opshelf.util.ShelfHelpers
import com.ixlalor.opshelf.br.OpShelfCardXml
import com.ixlalor.opshelf.br.bean.FootballPreference
import com.ixlalor.opshelf.br.bean.UserPreference
import com.ixlalor.opshelf.br.interfaces.OpShelfBRPlugin
import com.ixlalor.opshelf.br.paeser.OPSportParseXml
import com.ixlalor.opshelf.util.FileUtils
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset

/**
 * The BR Plugin to backup and restore OPSports Preference Data
 *
 */
class OPSportsPreferenceBRPlugin : OpShelfBRPlugin {
    companion object {
        private const val TAG = "OPSportsPreferenceBRPlugin"

        const val OPSPORTS_XML = "exp_match_backup_xml"

        // The User Data Struct
        const val ID = "_id"
        const val NAME = "name"
        const val TYPE = "type"

        // The Football Data Struct
        const val FOOTBALL_ID = "id"
        const val FOOTBALL_NAME = "name"
        const val FOOTBALL_LEAGUE_ID = "leagueId"
        const val FOOTBALL_TYPE = "type"
        const val FOOTBALL_LOGO = "logo"
    }

    /** Url to query the user data */
    val userUri= Uri.parse("content://com.ixlalor.opsports.provider.PREFERENCE/user")
    /** Url to query the football data */
    val footBallUri = Uri.parse("content://com.ixlalor.opsports.provider.PREFERENCE/football")

    /**
     * Backup the OPSports Preference Data To Target OutputStream
     *
     * @param context The Input Context
     * @param outputStream The Target OutputStream
     */
    override fun backup(context: Context?, outputStream: OutputStream?) {
        if (context == null || outputStream == null) {
            Log.w(TAG, "backup input param error!")
            return
        }
        // Get OPSports Preferece Data
        // Get OPSports User Data
        val userPreferece = ArrayList<UserPreference>()
        // Both queries share this variable; each block closes it in its own finally, so the first
        // cursor is closed before it is reassigned.
        var cursor: Cursor? = null
        try {
            var isSucc = true
            try {
                // Any query exception is logged and swallowed, so backup continues with whatever
                // user rows were read.
                cursor = context?.contentResolver?.query(userUri, null, null, null, null)
                if (cursor != null) {
                    if (cursor.moveToFirst()) {

                        do {
                            // Columns are read by position as id, name and type, so the provider's
                            // column order matters; logo is not read and stays -1.
                            userPreferece.add(UserPreference(cursor.getString(0), cursor.getString(1), -1, cursor.getInt(2)))
                        } while (cursor.moveToNext())
                    }
                }
            } catch (e: Exception) {
                isSucc = false
            }
            if (!isSucc) {
                Log.e(TAG, "query error")
            }
        } finally {
            ShelfHelpers.closeQuietly(cursor)
        }

        // Get OPSports Football Preference Data
        val footbalPreference = ArrayList<FootballPreference>()
        try {
            // A missing column makes getColumnIndexOrThrow throw; the catch logs it and leaves the
            // football list empty, while user data is still backed up.
            cursor = context.contentResolver?.query(footBallUri, null, null, null, null)
            if (cursor != null) {
                val columnIndexId = cursor.getColumnIndexOrThrow(FOOTBALL_ID)
                val columnIndexName = cursor.getColumnIndexOrThrow(FOOTBALL_NAME)
                val columnIndexLeagueId = cursor.getColumnIndexOrThrow(FOOTBALL_LEAGUE_ID)
                val columnIndexLogo = cursor.getColumnIndexOrThrow(FOOTBALL_LOGO)
                val columnIndexType = cursor.getColumnIndexOrThrow(FOOTBALL_TYPE)
                if (cursor.moveToFirst()) {
                    do {
                        // Add Football Preference To Array List
                        footbalPreference.add(FootballPreference(cursor.getLong(columnIndexId),
                                cursor.getString(columnIndexName),
                                cursor.getLong(columnIndexLeagueId),
                                cursor.getInt(columnIndexType),
                                cursor.getInt(columnIndexLogo)))
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "query preference error")
        } finally {
            ShelfHelpers.closeQuietly(cursor)
        }

        // Combine the OPSports Data As Xml
        // Compose OPSports Preference Data
        OpShelfCardXml().apply {
            // User records are composed before football records in the one XML document.
            startCompose()
            // Add User Preference Data To List
            userPreferece.forEach { preference ->
                addOpSportsUserPreferenceData(preference)
            }
            // Add Football Preference Data To List
            footbalPreference.forEach { preference ->
                addOpSportsFootballPreferenceData(preference)
            }
            // Finish Compose Record Data
            endCompose()
            val recordXmlInfo = getXmlInfo()
            // With no composed XML, nothing is written and the stream is left untouched.
            if (recordXmlInfo == null || recordXmlInfo.isEmpty()) {
                Log.w(TAG, "backup recordXmlInfo is empty !")
                return
            }
            // Write Xml Data OutputStream As Xml
            recordXmlInfo.toByteArray(Charset.forName("utf-8")).apply {
                outputStream.write(this, 0, this.size)
                outputStream.flush()
            }
        }
    }

    /**
     * Get File Path From Source Folder
     *
     * @param subFolderPath The Source Folder
     * @return The File Path
     */
    override fun getFilePath(subFolderPath: String?): String {
        // A null folder yields a path starting with "null".
        return subFolderPath + File.separator + OPSPORTS_XML
    }

    /**
     * Restore the OPSports Preference Data From Source InputStream
     *
     * @param context The Input Context
     * @param inputStream The Target InputStream
     */
    override fun restore(context: Context?, inputStream: InputStream?): Boolean {
        // False is returned only for missing arguments; every other path reports success.
        if (context == null || inputStream == null) {
            Log.w(TAG, "restore input param error!")
            return false
        }
        // Read Input Stream Content
        val outputStream = FileUtils.getFileContent(inputStream)
        OPSportParseXml().apply {
            // Parse Xml Data To Record Array List
            parseOpSportsPreferenceData(outputStream)
            val userPreference = userPreferences
            val footBallPreference = footBallPreferences

            // Write User Preference Data To OPSports
            val userContentValues = arrayOfNulls<ContentValues>(userPreference.size)
            var userIndex = 0
            userPreference.forEach { userData ->
                val userValue = ContentValues()
                // Logo is not written for user rows, matching backup, which never reads it.
                userValue.put(ID, userData.id)
                userValue.put(NAME, userData.name)
                userValue.put(TYPE, userData.type)
                userContentValues[userIndex++] = userValue
            }
            // A failed user insert is only logged; football data is still written and restore
            // still returns true.
            try {
                context.contentResolver.bulkInsert(userUri, userContentValues)
            } catch (e: Exception) {
                Log.e(TAG, "user preference bulkInsert error")
            }

            // Write Football Preference Data To OPSports
            val footBalContentValues = arrayOfNulls<ContentValues>(footBallPreference.size)
            var footBalIndex = 0
            footBallPreference.forEach { footBalData ->
                val footBalValue = ContentValues()
                // Keys match the column names read on backup, so each field goes back into the
                // column it came from.
                footBalValue.put(FOOTBALL_ID, footBalData.id)
                footBalValue.put(FOOTBALL_NAME, footBalData.name)
                footBalValue.put(FOOTBALL_TYPE, footBalData.type)
                footBalValue.put(FOOTBALL_LEAGUE_ID, footBalData.leagueId)
                footBalValue.put(FOOTBALL_LOGO, footBalData.logo)
                footBalContentValues[footBalIndex++] = footBalValue
            }
            try {
                context.contentResolver.bulkInsert(footBallUri, footBalContentValues)
            } catch (e: Exception) {
                Log.e(TAG, "football preference bulkInsert error")
            }
        }
        return true
    }
}
