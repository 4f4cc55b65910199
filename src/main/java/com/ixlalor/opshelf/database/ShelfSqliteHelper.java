/*
 * Keeps the launcher's SQLite store: a quickPage table of ordered cards, a table of external
 * widget requests, and a step_data table read through four summary views by day, week and month.
 * The framework calls onCreate on a fresh install and onUpgrade when the stored version is lower;
 * both build quickPage through addQuickPageTable. loadDefaultQuickPageItems and
 * loadDefaultToolBoxItems seed defaults from XML resources, using preferences to decide which
 * cards are enabled. The remaining methods keep card_position a dense ordering by shifting
 * neighbouring rows whenever a card is moved, inserted or removed.
 */
package com.ixlalor.opshelf.database;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.quickpage.data.GridItemProvider;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ShelfSqliteHelper extends SQLiteOpenHelper {

    public static final String TAG = ShelfSqliteHelper.class.getName();
    public Context mContext;
    public static ShelfSqliteHelper sInstance;

    /**
     * Opens "shelf.db" at schema version 4; mContext is kept for resources, preferences and user
     * lookups in the loaders below.
     */
    public ShelfSqliteHelper(@Nullable Context context) {
        super(context, "shelf.db", null, 4);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "shelf db onCreate");
        addQuickPageTable(db, true);
        addExternalWidgetTable(db);
        // The UNIQUE constraint on date allows at most one row per day, but the views still sum
        // step per group.
        db.execSQL("CREATE TABLE IF NOT EXISTS step_data (_id INTEGER PRIMARY KEY,date TEXT NOT NULL UNIQUE,step INTEGER DEFAULT 0);");
        // Only today and past days with steps count; first_of_year is 1 for the earliest such date
        // in each calendar year, so with two counted days in one year and one in the next, two
        // rows get 1.
        db.execSQL("CREATE VIEW IF NOT EXISTS day_statistic AS SELECT _id, date, day_of_year, (CASE WHEN date IN (SELECT MIN(date) FROM ( SELECT _id AS _id, date AS date, strftime('%j', date) AS day_of_year, sum(step) AS amount FROM step_data WHERE date = date('now', 'localtime') OR (date < date('now', 'localtime') AND step > 0) GROUP BY date ORDER BY date ASC) GROUP BY strftime('%Y', date)) THEN 1 ELSE 0 END) AS first_of_year, amount FROM ( SELECT _id AS _id, date AS date, strftime('%j', date) AS day_of_year, sum(step) AS amount FROM step_data WHERE date = date('now', 'localtime') OR (date < date('now', 'localtime') AND step > 0) GROUP BY date ORDER BY date ASC);");
        // 'weekday 0' moves a date forward to the next Sunday, or keeps it if it is already a
        // Sunday, giving end_date; start_date is the Monday six days earlier, and rows are grouped
        // by end_date's year and Monday-based week number.
        db.execSQL("CREATE VIEW IF NOT EXISTS week_begin_at_monday_statistic AS SELECT _id, start_date, end_date, week_of_year, (CASE WHEN end_date IN (SELECT MIN(end_date) FROM ( SELECT _id AS _id, date(date, 'weekday 0', '-6 day') AS start_date, date(date, 'weekday 0', '0 day') AS end_date, strftime('%W', date) AS week_of_year, sum(step) AS amount FROM step_data WHERE date = date('now', 'localtime') OR (date < date('now', 'localtime') AND step > 0) GROUP BY strftime('%Y', end_date), strftime('%W', end_date) ORDER BY start_date ASC) GROUP BY strftime('%Y', end_date)) THEN 1 ELSE 0 END) AS first_of_year, amount FROM ( SELECT _id AS _id, date(date, 'weekday 0', '-6 day') AS start_date, date(date, 'weekday 0', '0 day') AS end_date, strftime('%W', date) AS week_of_year, sum(step) AS amount FROM step_data WHERE date = date('now', 'localtime') OR (date < date('now', 'localtime') AND step > 0) GROUP BY strftime('%Y', end_date), strftime('%W', end_date) ORDER BY start_date ASC);");
        // Weeks here run Sunday to Saturday: 'weekday 6' moves a date forward to the next Saturday,
        // or keeps it if it is already a Saturday, which gives end_date; a Sunday starts its week.
        db.execSQL("CREATE VIEW IF NOT EXISTS week_begin_at_sunday_statistic AS SELECT _id, start_date, end_date, week_of_year, (CASE WHEN end_date IN (SELECT MIN(end_date) FROM ( SELECT _id AS _id, date(date, 'weekday 6', '-6 day') AS start_date, date(date, 'weekday 6', '0 day') AS end_date, strftime('%W', date) AS week_of_year, sum(step) AS amount FROM step_data WHERE date = date('now', 'localtime') OR (date < date('now', 'localtime') AND step > 0) GROUP BY strftime('%Y', end_date), strftime('%W', end_date) ORDER BY start_date ASC) GROUP BY strftime('%Y', end_date)) THEN 1 ELSE 0 END) AS first_of_year, amount FROM ( SELECT _id AS _id, date(date, 'weekday 6', '-6 day') AS start_date, date(date, 'weekday 6', '0 day') AS end_date, strftime('%W', date) AS week_of_year, sum(step) AS amount FROM step_data WHERE date = date('now', 'localtime') OR (date < date('now', 'localtime') AND step > 0) GROUP BY strftime('%Y', end_date), strftime('%W', end_date) ORDER BY start_date ASC);");
        // Months run from 'start of month' to one month later minus one day, so any day in a
        // 30-day month gets the 30th as end_date; groups are keyed by year and month.
        db.execSQL("CREATE VIEW IF NOT EXISTS month_statistic AS SELECT _id, start_date, end_date, month_of_year, (CASE WHEN end_date IN (SELECT MIN(end_date) FROM ( SELECT _id AS _id, date(date, 'start of month') AS start_date, date(date, 'start of month', '+1 month', '-1 day') AS end_date, strftime('%m', date) AS month_of_year, sum(step) AS amount FROM step_data WHERE date = date('now', 'localtime') OR (date < date('now', 'localtime') AND step > 0) GROUP BY strftime('%Y-%m', date) ORDER BY start_date ASC) GROUP BY strftime('%Y', end_date)) THEN 1 ELSE 0 END) AS first_of_year, amount FROM ( SELECT _id AS _id, date(date, 'start of month') AS start_date, date(date, 'start of month', '+1 month', '-1 day') AS end_date, strftime('%m', date) AS month_of_year, sum(step) AS amount FROM step_data WHERE date = date('now', 'localtime') OR (date < date('now', 'localtime') AND step > 0) GROUP BY strftime('%Y-%m', date) ORDER BY start_date ASC);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 4 adds the table of external widget requests; older versions all lack it.
        addExternalWidgetTable(db);
        // Each case returns rather than falling through: version 1 lacks both card columns,
        // version 2 lacks only card_position, and version 3 already has both.
        switch (oldVersion) {
            case 1:
                // The column's type and default match the definition in addQuickPageTable, so the
                // later SELECT * copy stays aligned.
                db.execSQL("ALTER TABLE quickPage ADD COLUMN " + "card_size" + " " + "TEXT DEFAULT '4*x'");
                addCardPositionCoulmn(db);
                return;
            case 2:
                addCardPositionCoulmn(db);
                return;
            default:
                return;
        }
    }

    public final void addCardPositionCoulmn(SQLiteDatabase db) {
        // The column is added without a type or constraint, because ALTER TABLE ADD COLUMN cannot
        // add a NOT NULL column without a default; _id is then used as each card's starting
        // position.
        db.execSQL("ALTER TABLE quickPage ADD COLUMN " + "card_position");
        db.execSQL("update quickPage SET " + "card_position" + " = " + "_id");
        // Recreate the table so card_position gets its NOT NULL constraint
        db.execSQL("ALTER TABLE quickPage RENAME TO tmp_quickPage");
        addQuickPageTable(db, true);
        // SELECT * relies on the old table's column order matching the new definition: card_size
        // and card_position were appended last in that order, as addQuickPageTable declares them.
        db.execSQL("INSERT INTO quickPage SELECT * FROM tmp_quickPage");
        db.execSQL("DROP TABLE tmp_quickPage");
    }

    /** Requests of other apps about their widgets on the quick page (ShelfContract.ExternalWidget). */
    public final void addExternalWidgetTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS externalWidget (_id INTEGER PRIMARY KEY,operationType INTEGER,widgetId INTEGER,CONTENT TEXT,component TEXT,profileId INTEGER NOT NULL DEFAULT -1);");
    }

    public final void addQuickPageTable(SQLiteDatabase db, boolean z) {
        // With z false a second call fails because the table exists; card_position has no default,
        // so every insert must supply it, as loadDefaultQuickPageItems does.
        db.execSQL("CREATE TABLE " + (z ? "IF NOT EXISTS " : "") + "quickPage" + " (" + "_id" + " INTEGER PRIMARY KEY," + "type" + " INTEGER," + "size" + " INTEGER," + "content" + " TEXT," + "widgetId" + " INTEGER," + "component" + " TEXT," + "reminderTime" + " INTEGER NOT NULL DEFAULT -1," + "reminderId" + " INTEGER NOT NULL DEFAULT -1," + "cardId" + " INTEGER NOT NULL DEFAULT -1," + "cardChannelToken" + " TEXT," + "cardTag" + " INTEGER NOT NULL DEFAULT 0," + "modified" + " INTEGER NOT NULL DEFAULT 0," + "restored" + " INTEGER NOT NULL DEFAULT 0," + "profileId" + " INTEGER NOT NULL DEFAULT -1," + "card_size" + " " + "TEXT DEFAULT '4*x'" + "," + "card_position" + " INTEGER NOT NULL " + ");");
    }

    public void loadDefaultQuickPageItems() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        // Counts only the rows this call inserts, starting from 0, and becomes each new card's
        // card_position.
        int position = 0;
        try (XmlResourceParser xml = this.mContext.getResources().getXml(R.xml.default_quick_page_items)) {
            // 0 = START_DOCUMENT, 1 = END_DOCUMENT, 2 = START_TAG
            for (int eventType = xml.getEventType(); eventType != 1; eventType = xml.next()) {
                ContentValues contentValues = new ContentValues();
                // Only start tags named quickpage are handled; all other events just advance the
                // parser.
                if (eventType != 0 && eventType == 2 && "quickpage".equals(xml.getName())) {
                    contentValues.clear();
                    String type = xml.getAttributeValue("http://schemas.android.com/apk/res-auto", "type");
                    String size = xml.getAttributeValue("http://schemas.android.com/apk/res-auto", "size");
                    int preferenceKeyRes = xml.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "preferenceKey", -1);
                    int packageNameRes = xml.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "packageName", -1);
                    int classNameRes = xml.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "className", -1);
                    contentValues.put("type", type);
                    contentValues.put("size", size);
                    String selection = "";
                    String[] columns = null;
                    String[] selectionArgs = null;
                    boolean shouldQuery = false;
                    // A missing or non-numeric type attribute throws NumberFormatException here,
                    // which leaves the method once finally has applied the editor. Non-widget
                    // types are matched by type alone, so at most one card per type is seeded.
                    if (2 != Integer.parseInt(type)) {
                        selection = "type = ? ";
                        columns = new String[]{"type"};
                        selectionArgs = new String[]{type};
                        shouldQuery = true;
                    } else if (packageNameRes != -1 && classNameRes != -1) {
                        // Widget item: identified by its provider component
                        try {
                            ComponentName componentName = new ComponentName(this.mContext.getString(packageNameRes), this.mContext.getString(classNameRes));
                            addWidgetDetails(contentValues, xml.getAttributeValue("http://schemas.android.com/apk/res-auto", "widgetId"), componentName);
                            selection = "type = ? AND component LIKE ? ";
                            columns = new String[]{"type", "component"};
                            // LIKE treats any '_' or '%' in the flattened component name as a
                            // wildcard when matching an existing row.
                            selectionArgs = new String[]{type, componentName.flattenToString()};
                            shouldQuery = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            columns = null;
                        }
                    }
                    if (shouldQuery) {
                        try (Cursor query = writableDatabase.query("quickPage", columns, selection, selectionArgs, null, null, null)) {
                            // Only insert items that are not in the table yet
                            if (query != null && !query.moveToFirst()) {
                                boolean insert = true;
                                if (preferenceKeyRes != -1) {
                                    String string = this.mContext.getString(preferenceKeyRes);
                                    // A preference that was never set counts as enabled and is
                                    // written back as true; an explicit false keeps the card out.
                                    if (defaultSharedPreferences.getBoolean(string, true)) {
                                        editor.putBoolean(string, true);
                                    } else {
                                        insert = false;
                                    }
                                }
                                if (insert) {
                                    contentValues.put("card_position", Integer.valueOf(position));
                                    position++;
                                    try {
                                        writableDatabase.insert("quickPage", null, contentValues);
                                    } catch (SQLiteFullException e) {
                                        Log.w(TAG, "insert error: ", e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a parse error, so preferences written for items handled before the
            // failure are still saved.
            editor.apply();
        }
    }

    /**
     * Stores the provider as its flattened name, the widget id string from the XML (possibly
     * null), and a profile number from Utilities.
     */
    public final void addWidgetDetails(ContentValues values, String widgetId, ComponentName widgetProvider) {
        android.os.Process.myUserHandle();
        values.put("component", widgetProvider.flattenToString());
        values.put("widgetId", widgetId);
        values.put("profileId", Long.valueOf(Utilities.getSerialNumberForUser(mContext)));
    }

    /**
     * Resources come from mContext, while the collected list is saved through the given context.
     */
    public void loadDefaultToolBoxItems(Context context) {
        ArrayList<String> packageNames = new ArrayList<>();
        try (XmlResourceParser xml = this.mContext.getResources().getXml(R.xml.default_tool_box_items)) {
            // 0 = START_DOCUMENT, 1 = END_DOCUMENT, 2 = START_TAG
            for (int eventType = xml.getEventType(); eventType != 1; eventType = xml.next()) {
                // Tag names are compared ignoring case; packageName is read without a namespace,
                // unlike the quick page attributes.
                if (eventType != 0 && eventType == 2 && "favorite".equalsIgnoreCase(xml.getName())) {
                    packageNames.add(xml.getAttributeValue(null, "packageName"));
                }
            }
            // Saved only after the whole document parses; on a parse error nothing is written.
            GridItemProvider.saveToolBoxPackageToPreference(context, "toolbox_package_items", packageNames);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shifts the cards between the two positions by one and drops the moved card into the gap.
     * Example fromId 2, toId 5: card 2 is parked, 3, 4 and 5 become 2, 3 and 4, then the parked
     * card becomes 5. With fromId equal to toId no row shifts and the card returns to its place.
     */
    public void moveQuickPageItemId(SQLiteDatabase db, int fromId, int toId) {
        ContentValues contentValues = new ContentValues();
        db.beginTransaction();
        try {
            // Park the moved item at a temporary position while the others shift
            contentValues.put("card_position", Integer.valueOf(Integer.MAX_VALUE));
            db.update("quickPage", contentValues, "card_position = ?", new String[]{String.valueOf(fromId)});
            if (fromId < toId) {
                db.execSQL("UPDATE quickPage SET card_position = card_position - 1  WHERE card_position > " + fromId + " AND card_position <= " + toId);
            } else {
                // Moving up, e.g. fromId 5 to toId 2: positions 2, 3 and 4 become 3, 4 and 5,
                // freeing 2.
                db.execSQL("UPDATE quickPage SET card_position = card_position + 1  WHERE card_position >= " + toId + " AND card_position < " + fromId);
            }
            contentValues.put("card_position", Integer.valueOf(toId));
            db.update("quickPage", contentValues, "card_position = ?", new String[]{String.valueOf(Integer.MAX_VALUE)});
            db.setTransactionSuccessful();
        } catch (SQLiteFullException e) {
            Log.w(TAG, "moveQuickPageItemId error:", e);
        } catch (SQLException e2) {
            e2.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Opens a gap at id before a card is inserted there: with id 3, positions 3 and 4 become 4 and
     * 5. It runs outside any transaction of its own.
     */
    public void updateQuickPageItemIdForInsert(SQLiteDatabase db, int id) {
        try {
            db.execSQL("UPDATE quickPage SET card_position = card_position + 1 WHERE card_position >= " + id);
        } catch (SQLiteFullException e) {
            Log.w(TAG, "updateQuickPageItemIdForInsert error:", e);
        } catch (SQLException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Closes the gap left by a card removed from id: with id 3, positions 4 and 5 become 3 and 4.
     * Errors are logged, not rethrown, so the caller cannot tell if the shift happened.
     */
    public void updateQuickPageItemIdForRemove(SQLiteDatabase db, int id) {
        try {
            db.execSQL("UPDATE quickPage SET card_position = card_position - 1 WHERE card_position > " + id);
        } catch (SQLiteFullException e) {
            Log.w(TAG, "updateQuickPageItemIdForRemove error:", e);
        } catch (SQLException e2) {
            e2.printStackTrace();
        }
    }
}
