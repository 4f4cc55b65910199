// Stand-in for the launcher app's backup provider (package net.ixlalor.launcher, authority
// net.ixlalor.launcher.backup.BackUpProvider), through which the launcher hands the data of its
// old quick page over to the shelf: call "IS_BACKUPED" answers IS_BACKUPED = whether it has handed
// its files over already; call "BACKUP_ENABLED" answers, for each of its files, name -> content
// URI (.../files/<name>), and openFile serves those files read-only. The files are the launcher's
// own, made by this code on first use in the launcher's data folder: launcher.db (its quick page:
// header, tool box, a note), card.db (cards posted to it: a note card), assistant_step.db (its
// step counts of today and yesterday) and its two preference files (card switches and greeting;
// tool box apps).
package net.ixlalor.launcher.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.LocalDate;

public class BackUpProvider extends ContentProvider {
    public static final String PACKAGE = "net.ixlalor.launcher";
    public static final String AUTHORITY = "net.ixlalor.launcher.backup.BackUpProvider";
    /** What the launcher's user had: a note on its quick page, a note card, steps, a greeting. */
    private static final String QUICK_PAGE_NOTE_TITLE = "Home";
    public static final String QUICK_PAGE_NOTE = "Water the plants";
    private static final String CARD_NOTE_TITLE = "Work";
    public static final String CARD_NOTE = "Send the report";
    public static final int STEPS_TODAY = 4321;
    public static final String GREETING = "Good day, Sam";

    private static final String[] FILES = {"launcher.db", "card.db", "assistant_step.db",
            "net.ixlalor.launcher_preferences.xml", "net.ixlalor.launcher.prefs.xml"};

    private boolean mHandedOver;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The launcher's data folder, beside the other apps' ones. */
    private File dataDir() {
        return new File(getContext().getDataDir().getParentFile(), PACKAGE);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("IS_BACKUPED".equals(method)) {
            result.putBoolean("IS_BACKUPED", mHandedOver);
        } else if ("BACKUP_ENABLED".equals(method)) {
            try {
                makeFiles();
            } catch (IOException e) {
                return null;
            }
            for (String name : FILES) {
                result.putString(name, "content://" + AUTHORITY + "/files/" + name);
            }
            mHandedOver = true;
        } else {
            return null;
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(dataDir(), uri.getLastPathSegment());
        if (!file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private void makeFiles() throws IOException {
        File dir = dataDir();
        if (new File(dir, FILES[0]).exists()) {
            return;
        }
        dir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "launcher.db"), null);
        db.execSQL("CREATE TABLE quickPage (_id INTEGER PRIMARY KEY, type INTEGER, size INTEGER,"
                + " modified INTEGER, content TEXT, component TEXT, widgetId INTEGER DEFAULT -1,"
                + " reminderTime INTEGER DEFAULT 0, reminderId INTEGER DEFAULT 0, cardId INTEGER DEFAULT 0,"
                + " cardChannelToken TEXT, cardTag INTEGER DEFAULT 0, restored INTEGER DEFAULT 0,"
                + " profileId INTEGER DEFAULT 0)");
        db.insert("quickPage", null, row(101, null, null));
        db.insert("quickPage", null, row(7, null, null));
        db.insert("quickPage", null, row(4, QUICK_PAGE_NOTE, QUICK_PAGE_NOTE_TITLE));
        db.close();

        db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "card.db"), null);
        db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY, provider TEXT, token TEXT)");
        db.execSQL("CREATE TABLE card (_id INTEGER PRIMARY KEY, channel_id INTEGER, data TEXT,"
                + " created_at INTEGER)");
        ContentValues channel = new ContentValues();
        channel.put("provider", "com.ixlalor.note/com.ixlalor.note.shelfcard.DetailNoteProvider");
        channel.put("token", "note");
        long channelId = db.insert("channel", null, channel);
        ContentValues card = new ContentValues();
        card.put("channel_id", channelId);
        card.put("data", "{\"title\":\"" + CARD_NOTE_TITLE + "\",\"style\":{\"type\":\"NotePanelStyle\","
                + "\"content\":\"" + CARD_NOTE + "\"}}");
        card.put("created_at", System.currentTimeMillis());
        db.insert("card", null, card);
        db.close();

        db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "assistant_step.db"), null);
        db.execSQL("CREATE TABLE step_data (_id INTEGER PRIMARY KEY, date TEXT NOT NULL UNIQUE,"
                + " step INTEGER DEFAULT 0)");
        db.execSQL("INSERT INTO step_data (date, step) VALUES (?, ?), (?, ?)", new Object[]{
                LocalDate.now().minusDays(1).toString(), 8000, LocalDate.now().toString(), STEPS_TODAY});
        db.close();

        try (Writer out = new FileWriter(new File(dir, FILES[3]))) {
            XmlSerializer xml = startPrefs(out);
            booleanPref(xml, "pref_key_step", true);
            booleanPref(xml, "pref_key_toolbox", true);
            booleanPref(xml, "pref_key_memo", true);
            booleanPref(xml, "launcher_sports_card_key", false);
            xml.startTag(null, "string").attribute(null, "name", "greeting_message_string_key")
                    .text(GREETING).endTag(null, "string");
            endPrefs(xml);
        }
        try (Writer out = new FileWriter(new File(dir, FILES[4]))) {
            XmlSerializer xml = startPrefs(out);
            xml.startTag(null, "string").attribute(null, "name", "toolbox_json_items")
                    .text("[{\"itemType\":0,\"serialNumber\":0,\"intent\":{\"mComponent\":{\"mPackage\":\""
                            + PACKAGE + "\",\"mClass\":\"" + PACKAGE + ".Launcher\"}}}]")
                    .endTag(null, "string");
            endPrefs(xml);
        }
    }

    /** A card row; a note's title goes in component, where the shelf's import reads it from. */
    private static ContentValues row(int type, String content, String component) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("size", 1);
        values.put("modified", System.currentTimeMillis());
        values.put("content", content);
        values.put("component", component);
        return values;
    }

    /** A preferences file as SharedPreferences keeps it: <map> with one element a value. */
    private static XmlSerializer startPrefs(Writer out) throws IOException {
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out);
        xml.startDocument("utf-8", true);
        xml.startTag(null, "map");
        return xml;
    }

    private static void booleanPref(XmlSerializer xml, String name, boolean value) throws IOException {
        xml.startTag(null, "boolean").attribute(null, "name", name)
                .attribute(null, "value", String.valueOf(value)).endTag(null, "boolean");
    }

    private static void endPrefs(XmlSerializer xml) throws IOException {
        xml.endTag(null, "map");
        xml.endDocument();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
