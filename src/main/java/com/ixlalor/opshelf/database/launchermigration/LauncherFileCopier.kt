/*
 * Copies a launcher app's backed-up databases and preference files into this app's data directory,
 * then turns their contents into quick page rows, reminders, step records and preferences. run()
 * drives the flow. It returns early when the restore flag is set, when the launcher package is
 * absent, or when the launcher's backup provider does not report pending data. Otherwise it asks
 * that provider for file URIs, copies each known file with copyFiles, and reads the copies in a
 * fixed order: note cards from card.db, quick page rows through copyQuickPageDatabase, today's
 * steps from assistant_step.db, then the two preference files. Every method reads the context kept
 * in the companion object, which only getInstance sets, so getInstance must run before any other
 * call. The restore flag is written only when the flow reaches its end, so any early return leaves
 * the migration to be tried again on a later run.
 */
package com.ixlalor.opshelf.database.launchermigration

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.preference.PreferenceManager
import com.ixlalor.opshelf.util.ShelfHelpers
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.database.ShelfContract
import com.ixlalor.opshelf.quickpage.PreferencesHelper
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.data.GridItemProvider
import com.ixlalor.opshelf.quickpage.data.ShelfWorkspaceItemInfo
import com.ixlalor.opshelf.quickpage.memo.MemoUtil
import com.ixlalor.opshelf.quickpage.spotify.network.SpotifyNetworkAPIHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import net.google.gson.typeadapters.RuntimeTypeAdapterFactory
import net.ixlalor.shelf.card.Card
import net.ixlalor.shelf.card.ImageContentStyle
import net.ixlalor.shelf.card.NotePanelStyle
import net.ixlalor.shelf.card.typeadapter.ImageStyleAdapter
import net.ixlalor.shelf.card.typeadapter.IntentAdapter
import net.ixlalor.shelf.card.typeadapter.OperationAdapter

class LauncherFileCopier() : Runnable {

    /**
     * The context argument is ignored here; the shared context is stored only by getInstance.
     */
    constructor(context: Context) : this()

    companion object {
        // Picks the concrete Card.Style subtype from the JSON field "type". NotePanelStyle is
        // registered without a label, so its label is its simple class name, "NotePanelStyle",
        // which is the value run() checks for.
        val CARD_STYLE_ADAPTER_FACTORY: RuntimeTypeAdapterFactory<Card.Style> = RuntimeTypeAdapterFactory<Card.Style>(Card.Style::class.java, "type")
                .registerSubtype(NotePanelStyle::class.java)
        // Maps camelCase field names to lower_case_with_underscores JSON keys, for example a field
        // createdAt reads the key created_at.
        val FIELD_NAMING_POLICY = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES

        val TAG = LauncherFileCopier::class.java.simpleName
        @Volatile
        private var INSTANCE: LauncherFileCopier? = null
        // Set once, when getInstance first creates the instance. Contexts passed to later
        // getInstance calls are not stored.
        @Volatile private var mContext: Context? = null

        // The launcher's backup provider is asked through this URI for a bundle that maps keys to
        // the URIs of its backed-up files.
        val BACKUP_CONTENT_URI =
                Uri.parse("content://net.ixlalor.launcher.backup.BackUpProvider/BACKUP_ENABLED")
        // This URI is used to ask whether the launcher reports its data as backed up. run()
        // continues only when the answer is false.
        val IS_BACKUPED_CONTENT_URI =
                Uri.parse("content://net.ixlalor.launcher.backup.BackUpProvider/IS_BACKUPED")

        // Double-checked locking: the unsynchronized read serves every call after the first, and
        // the second check inside the lock stops two threads from both creating an instance.
        fun getInstance(context: Context): LauncherFileCopier =
                INSTANCE ?: synchronized(this) {
                    INSTANCE ?: LauncherFileCopier(context).also {
                        mContext = context
                        INSTANCE = it
                    }
                }
    }

    /**
     * Streams the content at uri into dataDir/filePath, naming the new file after the URI's last
     * path segment, so a URI ending in card.db with filePath "launcher_db_files" gives
     * dataDir/launcher_db_files/card.db. An existing file of that name is overwritten.
     */
    fun copyFiles(uri: Uri, filePath: String) {

        val fileInputStream = mContext!!.contentResolver.openInputStream(uri)
        // filePath is relative to the app's data directory. Missing parent directories are created
        // first so that FileOutputStream can open the target.
        val file: File = File(mContext!!.dataDir, filePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        val lastPathSegment = uri.lastPathSegment
        val outputFile: File = File(file, lastPathSegment)
        Log.d(TAG, "outputFile path: " + outputFile.path)
        try {
            fileInputStream.use { input ->
                FileOutputStream(outputFile).use { fileOutputStream ->
                    val buf = ByteArray(1024)
                    // read returns -1 at end of stream, which ends the loop. Only the len bytes
                    // actually read are written from the buffer.
                    var len: Int
                    while (input!!.read(buf).also { len = it } > 0) {
                        fileOutputStream.write(buf, 0, len)
                    }
                }
            }
        } catch (e: IOException) {
            // Copy errors are logged and rethrown, so the caller does not mark the file as
            // copied.
            Log.e(TAG, e.message.toString())
            throw e
        }
    }

    /**
     * Appends rows from the copied launcher.db quickPage table to this app's quick page provider.
     * Positions are offset by the number of rows the provider already holds, so migrated cards
     * follow existing ones. The method returns without effect when the copied file is absent.
     * SQLite errors are logged, and the cursor and database are always closed.
     */
    fun copyQuickPageDatabase() {
        var cursor: Cursor? = null
        var quickPageDb: SQLiteDatabase? = null
        val launcherDbPath = "launcher_db_files" + File.separator + "launcher.db"
        val file = File(mContext!!.dataDir, launcherDbPath)
        if (!file.exists()) {
            Log.d(TAG, "file not exist:" + file.path)
            return
        }
        val DEFAULT_SPOTIFY_COMPONENT_NAME = "com.ixlalor.security"
        val DEFAULT_SPOTIFY_CLASS_NAME = "com.ixlalor.security.view.SecurityWidgetProvider"
        // AND binds tighter than OR, so the filter keeps type 4 or 2 rows that either have content
        // with a null component, have an empty component, or have a component outside the five
        // listed providers.
        val EXCLUDE_QUERY_STRING = "type" + "  in " +
                "('4','2') AND " + "((" +
                "content is not null) AND (component is null) " + "OR (component = '')" +
                " OR (component not  in " +
                "('" + ShelfHelpers.getComponentNameString(DEFAULT_SPOTIFY_COMPONENT_NAME, DEFAULT_SPOTIFY_CLASS_NAME) +
                "','" + ShelfHelpers.getComponentNameString("com.android.settings", "com.ixlalor.security.widget.SecurityWidgetProvider") +
                "','" + ShelfHelpers.getComponentNameString(
                "com.ixlalor.brickmode",
                "com.ixlalor.brickmode.receiver.BreathAppWidgetProvider") +
                "','" + ShelfHelpers.getComponentNameString(
                "com.ixlalor.card",
                "com.ixlalor.card.widget.VipCardWidgetProvider") +
                "','" + ShelfHelpers.getComponentNameString(
                "com.ixlalor.membership",
                "com.ixlalor.membership.shelf.MemberCardProvider") +
                "')))"
        try {
            var cardCount = 0
            // The row count is taken before anything is inserted. run() calls this method after
            // inserting note cards, so that count includes them.
            cursor = mContext!!.contentResolver.query(ShelfContract.QuickPage.CONTENT_URI, null, null, null, null)
            if (cursor != null) {
                cardCount = cursor.count
            }
            cursor?.close()
            // The copied file is opened read-only, so the launcher's data is never modified here.
            quickPageDb = SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
            cursor = quickPageDb
                    .query("quickPage", null, EXCLUDE_QUERY_STRING, null, null, null, "_id ASC")
            if (cursor != null) {
                // The array is sized to the row count, and bulkInsert receives the whole array.
                val contentValues = arrayOfNulls<ContentValues>(cursor.count)
                var widgetPosition = 0
                var index = 0
                var sdkNotePosition = 0
                var reminderFound = false
                val sharedPreferences: SharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(
                                mContext
                        )
                val editor = sharedPreferences.edit()
                // widgetPosition counts rows placed after the existing cards, and sdkNotePosition
                // counts content notes placed after slot 8. Both start at zero for each call.
                while (cursor.moveToNext()) {
                    val componentName = cursor.getString(cursor.getColumnIndex("component"))
                    Log.d(TAG, "card component  name:$componentName")
                    val value = ContentValues()
                    val cardType: Long = cursor.getLong(cursor.getColumnIndex("type"))
                    value.put("type", cardType)
                    // Fixed card types get fixed positions and switch on their feature flag in the
                    // default preferences; for example, type 9 goes to position 3 and turns on the
                    // pedometer card key.
                    if (cardType == 7L) {
                        value.put("card_position", 2)
                        editor.putBoolean(mContext!!.getString(R.string.tool_box_int_key), true)
                        reminderFound = true
                    } else if (cardType == 9L) {
                        value.put("card_position", 3)
                        editor.putBoolean(mContext!!.getString(R.string.pedometer_card_key), true)
                        reminderFound = true
                    } else if (cardType == 12L) {
                        value.put("card_position", 4)
                        editor.putBoolean(mContext!!.getString(R.string.spotify_card_int_key), true)
                        reminderFound = true
                    } else if (cardType == 13L) {
                        value.put("card_position", 5)
                        editor.putBoolean(mContext!!.getString(R.string.sports_card_int_key), true)
                        reminderFound = true
                    } else if (cardType == 101L) {
                        value.put("card_position", 0)
                    } else if (cardType == 4L) {
                        // A type 4 row without content takes fixed position 8 and turns on the
                        // notes card flag.
                        if (android.text.TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("content")))) {
                            value.put("card_position", 8)
                            reminderFound = true
                            editor.putBoolean(mContext!!.getString(R.string.notes_card_key), true)
                        } else {
                            // Each note with content takes the next slot after 8, so the first two
                            // get positions 9 and 10. It also advances widgetPosition, which
                            // shifts the positions of later widget rows.
                            sdkNotePosition++
                            value.put("card_position", 8 + sdkNotePosition)
                            widgetPosition++
                        }
                    } else if (cardType == 2L) {
                        if (!android.text.TextUtils.isEmpty(componentName)) {
                            val cn = ComponentName.unflattenFromString(componentName)
                            // The row is dropped when its provider is not valid on this device, so
                            // no widget id is allocated for it.
                            if (!Utilities.isValidProvider(mContext, cn)) {
                                Log.e(TAG, "widget component missing $componentName")
                                continue
                            }
                            // Example: with 3 rows already in the provider, the first accepted
                            // widget gets position 0 + 3 = 3 and the next gets 4.
                            widgetPosition++
                            value.put("card_position", (widgetPosition - 1) + cardCount)
                            value.put("widgetId", if (android.text.TextUtils.isEmpty(componentName)) -1 else Utilities.allocateAndBindWidgetId(mContext, componentName))
                        }
                    } else {
                        // Any other type is placed after the existing cards, the same way as
                        // widgets, but without a widget id.
                        widgetPosition++
                        value.put("card_position", (widgetPosition - 1) + cardCount)
                    }
                    value.put("size", cursor.getLong(cursor.getColumnIndex("size")))
                    value.put("modified", cursor.getLong(cursor.getColumnIndex("modified")))
                    value.put("content", cursor.getString(cursor.getColumnIndex("content")))
                    value.put("component", componentName)
                    value.put("reminderTime", cursor.getLong(cursor.getColumnIndex("reminderTime")))
                    value.put("reminderId", cursor.getLong(cursor.getColumnIndex("reminderId")))
                    value.put("cardId", cursor.getLong(cursor.getColumnIndex("cardId")))
                    value.put(
                            "cardChannelToken",
                            cursor.getString(cursor.getColumnIndex("cardChannelToken"))
                    )
                    value.put("cardTag", cursor.getLong(cursor.getColumnIndex("cardTag")))
                    value.put("restored", cursor.getLong(cursor.getColumnIndex("restored")))
                    value.put("profileId", cursor.getLong(cursor.getColumnIndex("profileId")))
                    contentValues[index++] = value
                }
                Log.d(TAG, "content value array leng:" + contentValues.size)
                // The editor is committed only if some branch set a feature flag.
                if (reminderFound) {
                    editor.apply()
                }
                // The array size equals the cursor's row count, so the insert is skipped only when
                // the query matched no rows.
                if (contentValues.size > 0) {
                    mContext!!.contentResolver.bulkInsert(
                            ShelfContract.QuickPage.CONTENT_URI,
                            contentValues
                    )
                }
            }
        } catch (e: SQLiteException) {
            Log.e(TAG, e.message.toString())
        } finally {
            cursor?.close()
            quickPageDb?.close()
        }
    }

    /**
     * Creates the sub directory inside the given dir if it doesn't exist yet
     */
    fun createDirectory(dir: File, subPath: String) {
        val file = File(dir, subPath)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    /**
     * Deserializes a card JSON string using the naming policy, the style subtype factory and the
     * adapters for intents, operations and image styles. Malformed JSON is logged and yields null.
     * A new Gson is built on every call.
     */
    fun parseCard(json: String?): Card? {
        try {
            return GsonBuilder().setFieldNamingPolicy(FIELD_NAMING_POLICY)
                    .registerTypeAdapterFactory(CARD_STYLE_ADAPTER_FACTORY)
                    .registerTypeAdapter(Intent::class.java, IntentAdapter())
                    .registerTypeAdapter(Card.Action.Operation::class.java, OperationAdapter())
                    .registerTypeAdapter(
                            ImageContentStyle.ImageStyle::class.java,
                            ImageStyleAdapter()
                    )
                    .create().fromJson(json, Card::class.java)
        } catch (e: JsonParseException) {
            Log.e(TAG, "parsing card failed: $e")
            return null
        }
    }

    /**
     * Migration entry point: the checks run first, then file copying, database import, preference
     * import, and finally the done flag.
     */
    override fun run() {
        // This recommendations request runs on every call, before any of the restore checks.
        mContext?.let { SpotifyNetworkAPIHelper.getInstance(it).getRecommendations(null) }
        // The settings provider is asked to load the default quick page items only when the helper
        // reports false.
        if (!PreferencesHelper.isToLoadDefaultQuickPageValues(mContext)) {
            Log.d(TAG, "loadMinusOneScreen: loading default Quick Page items")
            ShelfContract.Settings.call(
                    mContext!!.contentResolver,
                    "load_default_quick_page_items"
            )
        }
        // Once a migration has finished, later runs stop here after the two steps above.
        if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("launcher_restore_done", false)) {
            Log.d(TAG, "launcher file copy done")
            return
        }
        var isLauncherInstalled = true
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is the usual path to isLauncherInstalled being false.
            val i = mContext!!.packageManager.getPackageInfo("net.ixlalor.launcher", 0)
            if (i == null) {
                isLauncherInstalled = false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, e.message.toString())
            isLauncherInstalled = false
        }
        if (!isLauncherInstalled) {
            Log.d(TAG, "launcher package not found")
            return
        }
        val contentResolver = mContext?.contentResolver
        var start = false
        try {
            // A null bundle or any exception leaves start false, so the migration also stops when
            // the provider cannot be reached.
            val result =
                    contentResolver!!.call(IS_BACKUPED_CONTENT_URI, "IS_BACKUPED", null, null)
            if (result != null) {
                // start is true only when IS_BACKUPED is false or absent from the bundle.
                start = !result.getBoolean("IS_BACKUPED", false)
            } else {
                Log.d(TAG, "back up bundle is null, URI: $IS_BACKUPED_CONTENT_URI")
            }
        } catch (ex: Exception) {
            Log.e(TAG, ex.message.toString())
        }
        if (!start) {
            Log.d(TAG, "launcher data copy already completed")
            return
        }

        // Both target directories are created up front, because later steps list and open files
        // inside them.
        createDirectory(mContext!!.dataDir, "launcher_db_files")
        createDirectory(mContext!!.dataDir, "shared_prefs")

        Log.d(TAG, "context:" + mContext)
        val resolver = mContext!!.contentResolver
        var needToCopy = false
        try {
            // Each bundle value is parsed as a URI, and the file's name is taken from that URI's
            // last path segment.
            val bundle = resolver.call(BACKUP_CONTENT_URI, "BACKUP_ENABLED", null, null)
            if (bundle != null) {
                for (key in bundle.keySet()) {
                    val uri = Uri.parse(bundle.getString(key))
                    // This path appears only in the log. The matched branches below replace it
                    // with a subdirectory relative to the data directory, and any other file name
                    // is not copied.
                    var filePath = mContext!!.dataDir.path + File.separator + "old_data" + key
                    Log.d(TAG, "key: $key, uri: $uri, filePath: $filePath")
                    // The three databases go to launcher_db_files, and the two preference XML
                    // files go to shared_prefs, which is where getSharedPreferences later finds
                    // them by name.
                    when (uri.lastPathSegment) {
                        "launcher.db",
                        "assistant_step.db",
                        "card.db" -> {
                            filePath = "launcher_db_files"
                            copyFiles(uri, filePath)
                            needToCopy = true
                        }
                        "net.ixlalor.launcher.prefs.xml",
                        "net.ixlalor.launcher_preferences.xml" -> {
                            filePath = "shared_prefs"
                            copyFiles(uri, filePath)
                            needToCopy = true
                        }
                    }
                }
            } else {
                Log.d(TAG, "back up bundle is null, URI: $BACKUP_CONTENT_URI")
            }
        } catch (e: Exception) {
            // A failure on any file makes the run stop below. Files copied before the failure stay
            // on disk, and the done flag is not written.
            Log.e(TAG, e.message.toString())
            needToCopy = false
        }

        if (!needToCopy)
        {
            Log.d(TAG, "no files to copy from launcher")
            return
        }

        val launcherCardDbPath = mContext!!.dataDir
        if (File(launcherCardDbPath, "launcher_db_files")
                        .exists()
        ) {
            val subPath = "launcher_db_files" + File.separator + "card.db"
            val file = File(mContext!!.dataDir, subPath)
            if (!file.exists()) {
                Log.d(TAG, "file not exist:" + file.path)
            } else {
                var cursor: Cursor? = null
                var cardDb: SQLiteDatabase? = null
                try {
                    var maxPosition = 0
                    // maxPosition becomes the highest card_position among existing type 4 rows, or
                    // stays 0 when there are none. New note cards are numbered after it.
                    cursor = mContext!!.contentResolver.query(
                            ShelfContract.QuickPage.CONTENT_URI,
                            arrayOf("card_position"),
                            "type = 4",
                            null,
                            "card_position DESC"
                    )
                    if (cursor != null && cursor.moveToFirst()) {
                        maxPosition = cursor.getInt(0)
                    }
                    cursor?.close()
                    val projection = arrayOf("data", "card.created_at")
                    // Joins each card to its channel and keeps only cards whose channel provider
                    // is the note provider's component string.
                    val selection = "channel.provider = '" +
                            ShelfHelpers.getComponentNameString(
                                    "com.ixlalor.note",
                                    "com.ixlalor.note.shelfcard.DetailNoteProvider"
                            ) + "' AND channel._id  = card.channel_id "
                    val sortOrder = "card.created_at DESC"

                    cardDb = SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
                    // Rows come newest first, so the newest note gets the lowest new position.
                    cursor = cardDb
                            .query("card , channel", projection, selection, null, null, null, sortOrder)
                    if (cursor != null) {
                        var index = 0
                        val contentValues = arrayOfNulls<ContentValues>(cursor.count)
                        // The stored reminder id is advanced once for each reminder posted, so
                        // every reminder gets a request code that earlier runs have not used.
                        var reminderReqCode = PreferencesHelper.getReminderId(mContext)
                        while (cursor.moveToNext()) {
                            val value = ContentValues()
                            val card = parseCard(cursor.getString(0))
                            var content: String? = null
                            var componentName: String? = null
                            var time: Long = 0
                            var reminderPosted = false
                            // Only cards whose style deserialized as NotePanelStyle provide
                            // content, a reminder time and a title. The title is stored in the
                            // component column.
                            if ("NotePanelStyle" == card?.style?.type) {
                                val style = card?.style as NotePanelStyle
                                content = style.content
                                val data = style.reminderButton
                                val remindTime = data?.text ?: null
                                componentName = card?.title
                                if (!android.text.TextUtils.isEmpty(remindTime)) {
                                    // The reminder button text is read as a time in this pattern.
                                    // A reminder is posted only when that time is still in the
                                    // future.
                                    val pattern = "dd MMMM,h:mm a"
                                    time = Utilities.convertTimeStringToMillis(remindTime, pattern)
                                    val currentTime = System.currentTimeMillis()
                                    if (mContext != null && time > currentTime) {
                                        reminderReqCode++
                                        MemoUtil.postReminder(mContext!!, time, reminderReqCode,
                                                content, componentName)
                                        reminderPosted = true
                                    }
                                }
                            }
                            Log.d(TAG, "SDK note card content: " + content + " , title: " + componentName
                                    + ", reminderTime: " + time + ", reminderId: " + reminderReqCode)

                            // Cards without content are not inserted. For example, with
                            // maxPosition 9, two notes with content take positions 10 and 11.
                            if (!android.text.TextUtils.isEmpty(content)) {
                                value.put("type", 4)
                                value.put("content", content)
                                value.put("component", componentName)
                                value.put("reminderTime", time)
                                // A reminder id is stored only when a reminder was posted.
                                value.put("reminderId", if (reminderPosted) reminderReqCode else 0)
                                maxPosition++
                                value.put("card_position", maxPosition)
                                value.put("modified", cursor.getLong(1))
                                contentValues[index++] = value
                            }
                        }
                        if (contentValues.size > 0) {
                            val updateValue = ContentValues()
                            // After the notes, maxPosition is advanced once more and every type
                            // 102 row is moved there. In the example above, those rows move to
                            // position 12.
                            maxPosition++
                            updateValue.put("card_position", maxPosition)
                            Log.d(TAG, "updating id: $maxPosition")
                            mContext!!.contentResolver.update(ShelfContract.QuickPage.CONTENT_URI,
                                    updateValue,
                                    "type = 102",
                            null)

                            mContext!!.contentResolver.bulkInsert(
                                    ShelfContract.QuickPage.CONTENT_URI,
                                    contentValues
                            )
                            // The last request code used is saved so that later reminders continue
                            // from it.
                            PreferencesHelper.setReminderId(mContext, reminderReqCode)
                        }
                    }
                } catch (e: SQLiteException) {
                    Log.e(TAG, e.message.toString())
                } finally {
                    cursor?.close()
                    cardDb?.close()
                }
            }

            // This must run after the note insert above, because copyQuickPageDatabase offsets its
            // positions by the provider's current row count.
            copyQuickPageDatabase()

            val assistantStepPath = "launcher_db_files" + File.separator + "assistant_step.db"
            val assistantFile = File(mContext!!.dataDir, assistantStepPath)
            if (!assistantFile.exists()) {
                Log.d(TAG, "file not exist:" + assistantFile.path)
            } else {
                var assistantCursor: Cursor? = null
                var assistantDb: SQLiteDatabase? = null
                try {
                    assistantDb = SQLiteDatabase.openDatabase(assistantFile.absolutePath, null,
                            SQLiteDatabase.OPEN_READONLY)
                    // Only rows whose date column equals today's formatted date are copied. The
                    // _id, date and step values are passed through as strings.
                    assistantCursor = assistantDb
                            .query(
                                    "step_data",
                                    null,
                                    "date" + "  = '" + Utilities.generateFormatDate(System.currentTimeMillis()) + "'",
                                    null, null, null, null
                            )
                    if (assistantCursor != null) {
                        var index = 0
                        val contentValues: Array<ContentValues?> = arrayOfNulls(assistantCursor.count)
                        while (assistantCursor.moveToNext()) {
                            val value = ContentValues()
                            value.put(
                                    "_id",
                                    assistantCursor.getString(assistantCursor.getColumnIndex("_id"))
                            )
                            value.put(
                                    "date",
                                    assistantCursor.getString(assistantCursor.getColumnIndex("date"))
                            )
                            value.put(
                                    "step",
                                    assistantCursor.getString(assistantCursor.getColumnIndex("step"))
                            )
                            contentValues[index++] = value
                        }
                        if (contentValues.size > 0) {
                            mContext!!.contentResolver.bulkInsert(
                                    ShelfContract.StepStore.StepData.getContentUri(),
                                    contentValues
                            )
                        }
                    }
                } catch (e: SQLiteException) {
                    Log.e(TAG, e.message.toString())
                } finally {
                    assistantCursor?.close()
                    assistantDb?.close()
                }
            }
        }

        val sharedPrefsPath = File(mContext!!.dataDir, "shared_prefs")
        if (sharedPrefsPath.exists()) {
            // Every file in the directory is listed, but only the two launcher preference files
            // are read.
            val sharedPrefsList = sharedPrefsPath.listFiles()
            for (xmlFile in sharedPrefsList) {
                val uri = Uri.parse(xmlFile.path)
                val lastSegment = uri.lastPathSegment
                if (lastSegment == "net.ixlalor.launcher_preferences.xml") {
                    // Opening preferences by this name reads the XML file copied into shared_prefs
                    // earlier.
                    val sharedPreferences: SharedPreferences =
                            mContext!!.getSharedPreferences(
                                    "net.ixlalor.launcher_preferences",
                                    Context.MODE_PRIVATE
                            )
                    val dShareprefEditor =
                            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                    // Each flag defaults to true when the launcher file does not contain it.
                    val pedState = sharedPreferences.getBoolean(
                            mContext!!.getString(R.string.pedometer_card_key), true)
                    Log.d(TAG, "pedometer preference: $pedState")
                    dShareprefEditor.putBoolean(mContext!!.getString(R.string.pedometer_card_key), pedState)
                    val toolBoxState = sharedPreferences.getBoolean(
                            mContext!!.getString(R.string.tool_box_int_key), true
                    )
                    Log.d(TAG, "toolbox preference: $toolBoxState")
                    dShareprefEditor.putBoolean(
                            mContext!!.getString(R.string.tool_box_int_key),
                            toolBoxState
                    )
                    val notesCard = sharedPreferences.getBoolean(
                            mContext!!.getString(R.string.notes_card_key), true
                    )
                    Log.d(TAG, "notes preference: $notesCard")
                    dShareprefEditor.putBoolean(mContext!!.getString(R.string.notes_card_key), notesCard)
                    // The sports value is read under the launcher's sports key and written under
                    // this app's sports card key.
                    val sportCard = sharedPreferences.getBoolean(
                            mContext!!.getString(R.string.launcher_sports_card_key), true
                    )
                    Log.d(TAG, "sports preference: $sportCard")
                    dShareprefEditor.putBoolean(mContext!!.getString(R.string.sports_card_key), sportCard)

                    // The greeting falls back to the app's default string and is stored as the
                    // welcome title.
                    val greetingMessage = sharedPreferences.getString(mContext!!.getString(R.string.greeting_message_string_key),
                            mContext!!.getString(R.string.greeting_message_string))
                    Log.d(TAG, "greeting meesage : $greetingMessage")
                    dShareprefEditor.putString("pref_welcome_title", greetingMessage)
                    dShareprefEditor.apply()
                } else if (lastSegment == "net.ixlalor.launcher.prefs.xml") {
                    val defSharePrefences: SharedPreferences =
                            mContext!!.getSharedPreferences(
                                    "net.ixlalor.launcher.prefs",
                                    Context.MODE_PRIVATE
                            )
                    val JSON_TOOL_BOX_KEY = "toolbox_json_items"
                    // The toolbox items are stored as a JSON string, which is parsed into item
                    // infos and saved again in this app's own format.
                    val toolBoxItems = defSharePrefences.getString(JSON_TOOL_BOX_KEY, "")
                    Log.d(TAG, "toolBoxItems : $toolBoxItems")
                    val shelfWorkspaceItemInfoList: CopyOnWriteArrayList<ShelfWorkspaceItemInfo> =
                            GridItemProvider.parseToolItems(
                                    mContext!!,
                                    toolBoxItems
                            )
                    GridItemProvider.saveToolBoxItems(mContext!!, shelfWorkspaceItemInfoList)
                }
            }
        }

        // Setting this flag makes every later run return at the early check in run().
        val preferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        preferences.edit().putBoolean("launcher_restore_done", true).apply()
    }
}
