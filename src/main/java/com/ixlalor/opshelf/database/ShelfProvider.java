/*
 * Exposes the app's SQLite tables (quick page cards, step data, the four statistics tables and
 * external widget requests) to content resolvers through URIs that a static UriMatcher turns into
 * integer codes. Each of query, insert, bulkInsert, update and delete maps the code to a table,
 * runs the operation on the database of the single ShelfSqliteHelper set up in onCreate, and calls
 * notifyChange when rows change. Quick page inserts pass through dbInsertAndCheck, which demands a
 * card_position value, and step data inserts go through insertStepData, which skips a date already
 * stored. call() forwards named operations to helper methods, but only for callers holding the
 * provider permission and running under this process's uid.
 */
package com.ixlalor.opshelf.database;

import android.appwidget.AppWidgetHost;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.util.ShelfHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ShelfProvider extends ContentProvider {
    public static final String TAG = ShelfProvider.class.getName();

    /**
     * Every URI below uses the one authority; a "#" segment matches only a number, so
     * "quickPage/abc" gives NO_MATCH rather than QUICK_PAGE_LIST_ITEM.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match codes returned by URI_MATCHER; each path registered below has its own code, and the
     * switches in query, delete and update branch on them.
     */
    private static final int QUICK_PAGE_LIST = 1;
    private static final int QUICK_PAGE_LIST_ITEM = 8;
    private static final int STEP_DATA_LIST = 2;
    private static final int STEP_DATA_LIST_ITEM = 3;
    private static final int STATISTIC_DAY_LIST = 4;
    private static final int STATISTIC_WEEK_MONDAY_LIST = 5;
    private static final int STATISTIC_WEEK_SUNDAY_LIST = 6;
    private static final int STATISTIC_MONTH_LIST = 7;
    private static final int EXTERNAL_WIDGET_LIST = 9;

    /**
     * Null until onCreate runs; each public entry point checks it and returns null or 0 instead of
     * touching the database when it is unset.
     */
    public ShelfSqliteHelper mShelfSqliteHelper;

    static {
        URI_MATCHER.addURI("com.ixlalor.opshelf", "quickPage", QUICK_PAGE_LIST);
        URI_MATCHER.addURI("com.ixlalor.opshelf" ,"quickPage/#",QUICK_PAGE_LIST_ITEM);
        URI_MATCHER.addURI("com.ixlalor.opshelf", "step_data", STEP_DATA_LIST);
        URI_MATCHER.addURI("com.ixlalor.opshelf", "step_data/#", STEP_DATA_LIST_ITEM);
        URI_MATCHER.addURI("com.ixlalor.opshelf", "day_statistic", STATISTIC_DAY_LIST);
        URI_MATCHER.addURI("com.ixlalor.opshelf", "week_begin_at_monday_statistic", STATISTIC_WEEK_MONDAY_LIST);
        URI_MATCHER.addURI("com.ixlalor.opshelf", "week_begin_at_sunday_statistic", STATISTIC_WEEK_SUNDAY_LIST);
        URI_MATCHER.addURI("com.ixlalor.opshelf", "month_statistic", STATISTIC_MONTH_LIST);
        URI_MATCHER.addURI("com.ixlalor.opshelf", "externalWidget", EXTERNAL_WIDGET_LIST);
    }


    @Override
    public boolean onCreate() {
        final Context context = getContext();
        // Reuses the process-wide helper if another component built it first, so every user of
        // ShelfSqliteHelper.sInstance shares one database object.
        if (ShelfSqliteHelper.sInstance == null) {
            ShelfSqliteHelper.sInstance = new ShelfSqliteHelper(context);
        }
        mShelfSqliteHelper = ShelfSqliteHelper.sInstance;
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String[] mSelectionArgs = selectionArgs;
        if (mShelfSqliteHelper == null) {
            Log.d(TAG, "[query] mOpenHelper is null.");
            return null;
        }
        // Reads also open the writable database, so a read can create or upgrade the schema the
        // same way a write would.
        SQLiteDatabase db = mShelfSqliteHelper.getWritableDatabase();
        final int match = URI_MATCHER.match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // An optional "?limit=N" on the URI becomes the LIMIT clause; when it is absent the value
        // is null and all matching rows come back.
        final String limitParam = uri.getQueryParameter("limit");
        // Collects argument values that must bind before the caller's selectionArgs, because their
        // placeholders come first in the final WHERE clause.
        List<String> list = new ArrayList<>();

        switch (match) {
            case STATISTIC_DAY_LIST:
                qb.setTables("day_statistic");
                break;
            case STATISTIC_WEEK_MONDAY_LIST:
                qb.setTables("week_begin_at_monday_statistic");
                break;
            case STATISTIC_WEEK_SUNDAY_LIST:
                qb.setTables("week_begin_at_sunday_statistic");
                break;
            case STATISTIC_MONTH_LIST:
                qb.setTables("month_statistic");
                break;
            case QUICK_PAGE_LIST:
                qb.setTables("quickPage");
                break;
            case EXTERNAL_WIDGET_LIST:
                qb.setTables("externalWidget");
                break;
            case STEP_DATA_LIST:
                qb.setTables("step_data");
                break;
            case STEP_DATA_LIST_ITEM:
                qb.setTables("step_data");
                // The builder joins this appended clause with the caller's selection using AND,
                // and this clause comes first in the SQL, so its "?" consumes the first argument.
                qb.appendWhere("_id=?");
                // Segment 1 is the numeric id, e.g. "step_data/42" yields "42".
                list.add(uri.getPathSegments().get(1));
                break;
            // Of the registered codes, only QUICK_PAGE_LIST_ITEM has no branch here, so a
            // single-card URI throws instead of returning a cursor.
            default:
                throw new IllegalStateException("query Unknown URL: " + uri.toString());
        }

        // Strict mode makes the builder validate the caller's selection before it runs the query.
        qb.setStrict(true);

        try {
            // Example: for "step_data/42" with selectionArgs ["a", "b"] the merged array is ["42",
            // "a", "b"]; when list is empty the caller's array is passed through unchanged.
            if (list.size() > 0) {
                // put the id argument in front of the caller's selection arguments
                int count = list.size();
                if (count != 0) {
                    int selectLenth = 0;
                    if (selectionArgs != null) {
                        selectLenth = selectionArgs.length;
                    }
                    mSelectionArgs = new String[count + selectLenth];
                    for (int i = 0; i < count; i++) {
                        mSelectionArgs[i] = list.get(i);
                    }
                    for (int j = 0; j < selectLenth; j++) {
                        mSelectionArgs[count + j] = selectionArgs[j];
                    }
                }
            }

            // No GROUP BY or HAVING is applied; projection and sortOrder come straight from the
            // caller.
            Cursor result = qb.query(db, projection, selection, mSelectionArgs, null, null, sortOrder, limitParam);
            final Context context = getContext();
            // Without a context no notification URI can be set, so the cursor is closed here
            // rather than returned half-configured.
            if (context == null) {
                Log.w(TAG, "null context while querying Launcher provider");
                if (result != null) {
                    result.close();
                }
                return null;
            }
            // Ties the cursor to this URI so that a later notifyChange on it, e.g. from insert or
            // delete, reaches anyone observing the cursor.
            result.setNotificationUri(context.getContentResolver(), uri);
            return result;
        } catch (SQLiteFullException ex) {
            Log.w(TAG, "query error: ", ex);
            return null;
        }
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        if (mShelfSqliteHelper == null) {
            Log.d(TAG, "sqlitehelper is null");
            return 0;
        } else {
            SQLiteDatabase db = mShelfSqliteHelper.getWritableDatabase();
            Log.d(TAG, "bulk insert content value: " + Arrays.toString(values));
            Log.d(TAG, "bulk insert uri: " + uri);
            int urimatcher = URI_MATCHER.match(uri);
            // All rows of the batch share one transaction, so they commit together or not at all.
            try {
                db.beginTransaction();
                for (ContentValues contentValues : values) {
                    if (contentValues != null) {
                        // Only QUICK_PAGE_LIST and STEP_DATA_LIST insert anything; any other URI
                        // inserts no rows but still notifies and returns values.length.
                        if (urimatcher == QUICK_PAGE_LIST) {
                            Log.d(TAG, "bulk insert content value: " + contentValues.getAsString("component"));
                            long rowId = dbInsertAndCheck(db, "quickPage", null, contentValues);
                            // Returning here skips setTransactionSuccessful, so the endTransaction
                            // in finally rolls back every row already inserted in this batch.
                            if (rowId < 0) {
                                return 0;
                            }
                        } else if (urimatcher == STEP_DATA_LIST) {
                            // The result is ignored: a row whose date already exists is skipped
                            // silently and still counts toward the returned length.
                            insertStepData(db, uri, "step_data", contentValues);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // One notification covers the whole batch instead of one per row.
            getContext().getContentResolver().notifyChange(uri, null);

            if (urimatcher == STEP_DATA_LIST) {
                // Step data batches also notify the ".../restore" child URI, so an observer can
                // react to a bulk load apart from single inserts.
                getContext().getContentResolver().notifyChange(Uri.withAppendedPath(uri, "restore"), null);
            }
            // The count is the array length, so null entries and skipped dates are included; it is
            // 0 only when the helper is missing or a quick page row fails.
            return values.length;
        }
    }

    /**
     * Stamps wall-clock milliseconds under "modified", changing the caller's ContentValues in
     * place; insert and update call it before writing quickPage rows.
     */
    public static void addModifiedTime(ContentValues values) {
        values.put("modified", System.currentTimeMillis());
    }

    /**
     * Reads the target table from a URI that has exactly one path segment; where is always set to
     * null by this constructor.
     */
    public static class SqlArguments {
        /**
         * Lower-case keywords that insert compares, token by token, against a where clause.
         */
        public static final String[] ILLEGAL_TOKENS = {"insert", "delete", "update", "sqlite_version", "create", "alter", "drop", "release", "reindex", "rollback", "savepoint", "sqlite_master"};
        public static final HashSet<String> ILLEGAL_TOKEN_SET = new HashSet<>();
        public final String table;
        public final String where;

        static {
            for (int i = 0; i < ILLEGAL_TOKENS.length; i++) {
                ILLEGAL_TOKEN_SET.add(ILLEGAL_TOKENS[i]);
            }
        }

        /**
         * Example: ".../quickPage" gives table "quickPage", while ".../quickPage/5" has two
         * segments and throws IllegalArgumentException.
         */
        public SqlArguments(Uri uri) {
            if (uri.getPathSegments().size() == 1) {
                this.table = uri.getPathSegments().get(0);
                this.where = null;
                return;
            }
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        if (mShelfSqliteHelper == null) {
            Log.d(TAG, "[insert] mOpenHelper is null.");
            return null;
        }
        SQLiteDatabase db = mShelfSqliteHelper.getWritableDatabase();
        final int match = URI_MATCHER.match(uri);
        // External widget rows skip both the modified stamp and the card_position check, and their
        // id is appended to the returned URI.
        if (match == EXTERNAL_WIDGET_LIST) {
            // A request row has no card position, so it skips the card insert below.
            long rowId = db.insert("externalWidget", null, values);
            if (rowId < 0) {
                return null;
            }
            uri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        } else if (match != STEP_DATA_LIST) {
            // This constructor runs before any match check, so a multi-segment URI such as
            // "quickPage/3" throws here instead of reaching the illegal-URI log.
            SqlArguments args = new SqlArguments(uri);
            // An unmatched URI is still parsed above, only so its table name can be logged before
            // it is rejected.
            boolean isIllegal = match == UriMatcher.NO_MATCH;
            String tableName = args.table;

            boolean isSqliteMaster = "sqlite_master".equals(tableName.toLowerCase());
            if (isIllegal) {
                Log.w(TAG, "insert unknown table uri = " + uri.toString());
            } else if (!isSqliteMaster) {
                String where = args.where;
                if (where != null) {

                    String whereToLx = where.toLowerCase();
                    // Brackets and quote characters become spaces, then the text is split on
                    // spaces; e.g. "x='a' or drop" yields tokens including "drop", which is in the
                    // set.
                    for (String candidate : whereToLx.replace("(", " ").replace(")", " ").replace("'", " ").replace("\"", " ").replace("`", " ").split(" ")) {
                        if (SqlArguments.ILLEGAL_TOKEN_SET.contains(candidate)) {
                            isIllegal = true;
                            break;
                        }
                    }
                }
            } else {
                isIllegal = true;
            }
            if (isIllegal) {
                Log.w(TAG, "insert illegal uri = " + uri.toString() + ", tableName = " + args.table + ", where = " + args.where);
                return null;
            }
            // The modified stamp is added to every table reached here, the statistics tables as
            // well as quickPage.
            addModifiedTime(values);

            // The table name comes from the URI path, and dbInsertAndCheck throws unless the
            // values contain card_position, whichever table is named.
            long rowId = dbInsertAndCheck(db, args.table, null, values);

            if (rowId < 0) {
                return null;
            }

            // Example: a new row 7 through ".../quickPage" returns ".../quickPage/7", and that URI
            // is the one notified.
            uri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        } else {
            // Observers are told only when a row was actually added, not when the date already
            // existed.
            Uri result = insertStepData(db, uri, "step_data", values);
            if (result != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return result;
        }
    }

    /**
     * Inserts a step row unless one with the same "date" value exists, returning the new row's
     * URI, or null for a duplicate or a failed insert; insert and bulkInsert both use it.
     */
    public final Uri insertStepData(SQLiteDatabase db, Uri uri, String table, ContentValues values) {
        // The copy is what gets inserted, so the caller's ContentValues stay unchanged.
        ContentValues mValues = new ContentValues(values);
        String date = values.getAsString("date");
        // A row without a date, or with an empty one, skips the duplicate check and is inserted as
        // it is.
        if (!TextUtils.isEmpty(date)) {
            // skip the insert when a row for this date already exists
            String where = "date = ?";
            // All columns are fetched only to count the rows for that date.
            Cursor cursor = db.query(table, null, where, new String[]{date}, null, null, null);
            if (cursor != null) {
                boolean isExist = false;
                if (cursor.getCount() > 0) {
                    isExist = true;
                    Log.i(TAG, "step table exist, date = " + date);
                }
                cursor.close();
                if (isExist) {
                    return null;
                }
            }
        }
        long rowId = db.insert(table, null, mValues);
        // db.insert returns -1 on failure, so null here means no row was written.
        if (rowId > 0) {
            return ContentUris.withAppendedId(uri, rowId);
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (mShelfSqliteHelper == null) {
            Log.d(TAG, "[delete] mOpenHelper is null.");
            return 0;
        }

        final int match = URI_MATCHER.match(uri);
        int count = 0;
        // Defaults to step_data; the statistics codes and STEP_DATA_LIST keep this default, so
        // deletes on them remove rows from step_data.
        String tableName = "step_data";
        String idWhereClause = null;

        SQLiteDatabase db = mShelfSqliteHelper.getWritableDatabase();

        switch (match) {
            case STATISTIC_DAY_LIST:
            case STATISTIC_WEEK_MONDAY_LIST:
            case STATISTIC_WEEK_SUNDAY_LIST:
            case STATISTIC_MONTH_LIST:
            case STEP_DATA_LIST:
                break;
            case STEP_DATA_LIST_ITEM:
                // The id is put into the SQL as text instead of a placeholder, so the caller's
                // selectionArgs bind only to their own selection.
                idWhereClause = "_id=" + uri.getPathSegments().get(1);
                break;
            case QUICK_PAGE_LIST:
                tableName = "quickPage";
                break;
            case EXTERNAL_WIDGET_LIST:
                tableName = "externalWidget";
                break;
            case QUICK_PAGE_LIST_ITEM:
                // One card by its _id (ShelfContract.QuickPage.getContentUri), passed first.
                tableName = "quickPage";
                // Example: ".../quickPage/4" with selectionArgs ["x"] becomes ["4", "x"], because
                // "_id=?" comes first in the combined clause.
                idWhereClause = "_id=?";
                String[] args = selectionArgs == null ? new String[0] : selectionArgs;
                selectionArgs = new String[args.length + 1];
                selectionArgs[0] = uri.getPathSegments().get(1);
                System.arraycopy(args, 0, selectionArgs, 1, args.length);
                break;
            default:
                throw new IllegalStateException("Unknown URL: " + uri.toString());
        }
        // Example: "_id=4" plus selection "a=?" gives "_id=4 AND (a=?)"; the parentheses stop an
        // OR in the selection from widening the id match. With neither part set, where stays null
        // and every row of the table is deleted.
        String where = idWhereClause;
        if (!TextUtils.isEmpty(selection)) {
            if (!TextUtils.isEmpty(idWhereClause)) {
                where = idWhereClause + " AND (" + selection + ")";
            } else {
                where = selection;
            }
        }
        try {
            // The joined arguments are built only for the log line below.
            StringBuilder selectionBuilder = new StringBuilder();
            if (selectionArgs != null) {
                for (String selectionArg : selectionArgs) {
                    selectionBuilder.append(selectionArg);
                    selectionBuilder.append(",");
                }
            }
            Log.d(TAG, "Table " + tableName + " where = " + where + " selectionArgs " + selectionBuilder);
            int rows = db.delete(tableName, where, selectionArgs);
            // Observers are notified only when something was removed.
            if (rows > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return rows;
        } catch (SQLiteFullException e) {
            Log.w(TAG, "delete error: ", e);
            // count is never changed, so a full database reports 0 rows deleted.
            return count;
        }
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (mShelfSqliteHelper == null) {
            Log.d(TAG, "[update] mOpenHelper is null.");
            return 0;
        }

        final int match = URI_MATCHER.match(uri);
        int count = 0;
        // As in delete, the statistics codes and STEP_DATA_LIST leave this default, so their
        // updates write to step_data.
        String tableName = "step_data";
        Uri contentUri = null;
        String idWhereClause = null;

        SQLiteDatabase db = mShelfSqliteHelper.getWritableDatabase();

        switch (match) {
            // EXTERNAL_WIDGET_LIST has no branch here, so updating it throws
            // IllegalStateException.
            case QUICK_PAGE_LIST:
                addModifiedTime(values);
                tableName = "quickPage";
                contentUri = uri;
                break;
            case STATISTIC_DAY_LIST:
            case STATISTIC_WEEK_MONDAY_LIST:
            case STATISTIC_WEEK_SUNDAY_LIST:
            case STATISTIC_MONTH_LIST:
            case STEP_DATA_LIST:
                // Step changes notify the step data URI returned by ShelfContract instead of the
                // incoming URI, so observers of that URI hear about edits made through any of
                // these codes.
                contentUri = ShelfContract.StepStore.StepData.getContentUri();
                break;
            case STEP_DATA_LIST_ITEM:
                idWhereClause = "_id=" + uri.getPathSegments().get(1);
                contentUri = ShelfContract.StepStore.StepData.getContentUri();
                break;
            case QUICK_PAGE_LIST_ITEM:
                idWhereClause = "_id=" + uri.getPathSegments().get(1);
                addModifiedTime(values);
                tableName = "quickPage";
                contentUri = uri;
                break;
            default:
                throw new IllegalStateException("update Unknown URL: " + uri.toString());
        }
        // Combined the same way as in delete; a null where updates every row of the table.
        String where = idWhereClause;
        if (!TextUtils.isEmpty(selection)) {
            if (!TextUtils.isEmpty(idWhereClause)) {
                where = idWhereClause + " AND (" + selection + ")";
            } else {
                where = selection;
            }
        }
        try {
            int rows = 0;
            if (db != null) {
                rows = db.update(tableName, values, where, selectionArgs);
            }
            if (rows > 0) {
                getContext().getContentResolver().notifyChange(contentUri, null);
            }
            return rows;
        } catch (SQLiteFullException e) {
            Log.w(TAG, "update error: ", e);
            return count;
        }
    }

    /**
     * Shared by insert and bulkInsert for card rows: it throws a RuntimeException when values are
     * null or lack card_position, and returns -1 both on a full database and when db.insert fails.
     */
    public static long dbInsertAndCheck(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        try {
            if (values == null) {
                throw new RuntimeException("Error: attempting to insert null values");
            }
            if (!values.containsKey("card_position")) {
                throw new RuntimeException("Error: attempting to add item without specifying an id : " + values);
            }
            long rowId = db.insert(table, nullColumnHack, values);
            Log.d(TAG, "bulk insert row id: " + rowId);
            return rowId;
        } catch (SQLiteFullException ex) {
            Log.w(TAG, "insert error: ", ex);
            return -1;
        }
    }

    /**
     * Synchronized on the provider so two concurrent calls cannot load the defaults twice; each
     * flag is written only after its load, so a crash in between leaves the flag false and the
     * load runs again next time.
     */
    public final synchronized void loadDefaultQuickPageItemsIfNecessary() {
        if (getContext() == null) {
            return;
        }
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("HAS_LOADED_QUICK_PAGE_DEFAULT_VALUES", false)) {
            mShelfSqliteHelper.loadDefaultQuickPageItems();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("HAS_LOADED_QUICK_PAGE_DEFAULT_VALUES", true).apply();
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Toolbox defaults load once, and again on devices where
        // ShelfHelpers.isAtLeastOP8DeviceVersion() is true and the after-OP8 flag is unset; both
        // flags are then set together.
        if (!defaultSharedPreferences.getBoolean("HAS_LOADED_TOOLBOX_DEFAULT_ITEMS", false) ||
                (ShelfHelpers.isAtLeastOP8DeviceVersion() && !defaultSharedPreferences.getBoolean("HAS_LOADED_TOOLBOX_DEFAULT_ITEMS_AFTER_OP8", false))) {
            mShelfSqliteHelper.loadDefaultToolBoxItems(getContext());
            defaultSharedPreferences.edit().putBoolean("HAS_LOADED_TOOLBOX_DEFAULT_ITEMS", true).apply();
            defaultSharedPreferences.edit().putBoolean("HAS_LOADED_TOOLBOX_DEFAULT_ITEMS_AFTER_OP8", true).apply();
        }
    }

    /**
     * Frees the widget ids that the app's widget host holds but no widget card (type 2) of
     * quickPage uses, e.g. ids left behind by a card removed while the app was killed.
     */
    public final void removeGhostWidgets() {
        AppWidgetHost host = ((ShelfApplication) getContext().getApplicationContext()).getAppWidgetHost();
        int[] hostIds = host == null ? null : host.getAppWidgetIds();
        if (hostIds == null || hostIds.length == 0) {
            return;
        }
        // A widget id used by several cards is stored once; only membership matters below.
        HashSet<Integer> usedIds = new HashSet<>();
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor c = mShelfSqliteHelper.getReadableDatabase().query("quickPage", new String[]{"widgetId"},
                "type = ?", new String[]{"2"}, null, null, null)) {
            while (c.moveToNext()) {
                usedIds.add(c.getInt(0));
            }
        }
        // Only ids the host holds and no type-2 card references are deleted; ids that cards use
        // are kept.
        for (int id : hostIds) {
            if (!usedIds.contains(id)) {
                Log.d(TAG, "deleting ghost widget " + id);
                host.deleteAppWidgetId(id);
            }
        }
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {

        // A call must pass two checks: the provider permission, held by the caller or by this app,
        // and a calling uid equal to this process's own uid.
        int ret = getContext().checkCallingOrSelfPermission("com.ixlalor.opshelf.permission.PROVIDER");

        if(ret == PackageManager.PERMISSION_GRANTED){

            if (Binder.getCallingUid() != Process.myUid()) {
                Log.i(TAG, "HD-35953 - call return, Binder.getCallingUid()=" + Binder.getCallingUid() + ", Process.myUid()=" + Process.myUid());
                return null;
            }

            int itemId;
            try {
                // Method names with no case here fall out of the switch and return null; every
                // path in this method returns null.
                switch (method) {
                    case "update_quickpage_item_id_for_insert":
                        if (mShelfSqliteHelper == null) {
                            Log.d(TAG, "database helper is null: " + method);
                            return null;
                        }
                        if (extras != null) {
                            // getInt yields 0 when "item_id" is absent from the bundle.
                            itemId = extras.getInt("item_id");
                            mShelfSqliteHelper.updateQuickPageItemIdForInsert(mShelfSqliteHelper.getWritableDatabase(), itemId);
                            return null;
                        }
                        // Null extras make this a no-op that returns null.
                        break;
                    case "update_quickpage_item_id_for_remove":
                        if (mShelfSqliteHelper == null) {
                            Log.d(TAG, "database helper is null: " + method);
                            return null;
                        }
                        if (extras != null) {
                            itemId = extras.getInt("item_id");
                            mShelfSqliteHelper.updateQuickPageItemIdForRemove(mShelfSqliteHelper.getWritableDatabase(), itemId);
                            return null;
                        }
                        break;
                    case "load_default_quick_page_items":
                        if (mShelfSqliteHelper == null) {
                            Log.d(TAG, "database helper is null: " + method);
                            return null;
                        }
                        // Quick page and toolbox defaults are loaded only if their preference
                        // flags are unset.
                        loadDefaultQuickPageItemsIfNecessary();
                        break;
                    case "move_quickpage_item_id":
                        if (mShelfSqliteHelper == null) {
                            Log.d(TAG, "database helper is null: " + method);
                            return null;
                        }
                        int from = extras.getInt("item_from");
                        int to = extras.getInt("item_to");
                        mShelfSqliteHelper.moveQuickPageItemId(mShelfSqliteHelper.getWritableDatabase(), from, to);
                        return null;
                    case "remove_ghost_widgets":
                        if (mShelfSqliteHelper == null) {
                            Log.d(TAG, "database helper is null: " + method);
                            return null;
                        }
                        removeGhostWidgets();
                        return null;
                }
            } catch (SQLiteFullException ex) {
                Log.w(TAG, "call error: ", ex);
                return null;
            }
        }
        return null;
    }
}
