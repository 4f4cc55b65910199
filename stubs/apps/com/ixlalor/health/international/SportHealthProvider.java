// Stand-in for the health app's provider (package com.ixlalor.health.international, authority
// com.ixlalor.health.international.sporthealthprovider) that serves the shelf its paired watch's
// data from its own rows: "shelf/device/status" today's figures and targets (one row: currentStep,
// currentTime, currentCalorie, currentActive and their target* columns), "shelf/connected" the
// watch's connection (one row, device_status: 0 none, 1 connected), and "shelf/sync/sport/data",
// the shelf's sync request, answered with today's figures. The health app writes a row (an insert
// replaces it, an update changes it) when the watch syncs or connects; each write notifies the URI the shelf
// watches: new figures "shelf/sync/sport/data", a connection change "shelf/connected".
package com.ixlalor.health.international;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SportHealthProvider extends ContentProvider {
    public static final String AUTHORITY = "com.ixlalor.health.international.sporthealthprovider";
    public static final Uri SPORT_URI = Uri.parse("content://" + AUTHORITY + "/shelf/device/status");
    public static final Uri CONNECTED_URI = Uri.parse("content://" + AUTHORITY + "/shelf/connected");
    private static final Uri SYNC_URI = Uri.parse("content://" + AUTHORITY + "/shelf/sync/sport/data");
    public static final String[] SPORT_COLUMNS = {"currentStep", "targetStep", "currentTime",
            "targetTime", "currentCalorie", "targetCalorie", "currentActive", "targetActive"};

    private static final int SPORT = 1;
    private static final int CONNECTED = 2;
    private static final int SYNC = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "shelf/device/status", SPORT);
        MATCHER.addURI(AUTHORITY, "shelf/connected", CONNECTED);
        MATCHER.addURI(AUTHORITY, "shelf/sync/sport/data", SYNC);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder sql = new StringBuilder("CREATE TABLE sport (");
                for (int i = 0; i < SPORT_COLUMNS.length; i++) {
                    sql.append(i == 0 ? "" : ", ").append(SPORT_COLUMNS[i]).append(" INTEGER DEFAULT 0");
                }
                db.execSQL(sql.append(")").toString());
                db.execSQL("CREATE TABLE connected (device_status INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case SPORT:
            case SYNC:
                return "sport";
            case CONNECTED:
                return "connected";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, null, null, null, null, null);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/" + table(uri);
    }

    /** New figures or a new connection state from the watch: they replace the row. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete(table, null, null);
        db.insert(table, null, values);
        notifyShelf(table);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        int count = mHelper.getWritableDatabase().update(table, values, null, null);
        notifyShelf(table);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        int count = mHelper.getWritableDatabase().delete(table, null, null);
        notifyShelf(table);
        return count;
    }

    private void notifyShelf(String table) {
        getContext().getContentResolver().notifyChange("sport".equals(table) ? SYNC_URI : CONNECTED_URI, null);
    }
}
