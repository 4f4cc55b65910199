// Stand-in for the weather app's provider (package net.ixlalor.weather, authority
// com.ixlalor.weather.ContentProvider, path "data"): the current weather as one row. Its columns
// come in the order the shelf's WeatherProvider reads them by position: 0 observation time
// (yyyyMMddkkmm), 1 city, 2 weather code (1001..1019), 3 temperature, 4 high, 5 low, 6 weather
// text, 7 temperature unit, 8 reserved, 9 "true" by day / "false" by night. The weather app
// replaces the row (insert) or clears it (delete); each change notifies the URI.
package net.ixlalor.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class WeatherDataProvider extends ContentProvider {
    public static final String AUTHORITY = "com.ixlalor.weather.ContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/data");
    public static final String[] COLUMNS = {"timestamp", "city_name", "weather_code", "temp",
            "temp_high", "temp_low", "weather_name", "temp_unit", "reserved", "is_day"};

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder sql = new StringBuilder("CREATE TABLE data (");
                for (int i = 0; i < COLUMNS.length; i++) {
                    sql.append(i == 0 ? "" : ", ").append(COLUMNS[i]).append(" TEXT");
                }
                db.execSQL(sql.append(")").toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query("data", COLUMNS, null, null, null, null, null);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/weather";
    }

    /** The new current weather: it replaces the row. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete("data", null, null);
        db.insert("data", null, values);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return CONTENT_URI;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete("data", null, null);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update("data", values, null, null);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }
}
