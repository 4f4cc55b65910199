/*
 * Stores channels and their cards in a SQLite database and keeps image files on disk in step with
 * deletions. Each table gets insert and update triggers that stamp created_at and updated_at in
 * epoch milliseconds. Cards reference channels through a cascading foreign key, which onConfigure
 * switches on for each connection. Deletes first read the affected rows so CardImageStorageHelper
 * can remove their image directories, and only then delete the rows; deleteCard also calls
 * deleteChannel on any channel left with no cards. Schema upgrades either add the checksum column
 * or rebuild empty tables.
 */
package net.ixlalor.shelf.card;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CardDatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = CardDatabaseHelper.class.getSimpleName();

    private static final int VERSION_1 = 1;
    private static final int VERSION_2 = 2;

    private static final String CHANNEL_TABLE = "channel";
    private static final String CARD_TABLE = "card";

    private static final String TRIGGER_NAME_PREFIX = "trigger_";
    private static final String TRIGGER_NAME_SUFFIX_CREATED = "_created";
    private static final String TRIGGER_NAME_SUFFIX_UPDATED = "_updated";

    // Julian day of the Unix epoch, used to turn julianday('now') into epoch milliseconds
    private static final String JULIAN_BASE_DATE = "2440587.5";
    /**
     * Multiplying a day count by this gives milliseconds; e.g. a julianday of 2440588.5 minus the
     * base is 1.0 day, which becomes 86400000 ms after the epoch.
     */
    private static final String MILLISECONDS_PER_DAY = "86400000";

    /**
     * SQL value list used by the channel table's CHECK constraint, so an insert with any other
     * type fails.
     */
    private static final String ALLOWED_CHANNEL_TYPE_VALUES = "(1 , 2)";

    /**
     * Kept so deletes can build a CardImageStorageHelper to remove image files.
     */
    public final Context mContext;

    public CardDatabaseHelper(Context context) {
        // Passing VERSION_2 makes the framework call onCreate on a fresh install, and onUpgrade or
        // onDowngrade when the stored version differs.
        super(context, "card.db", null, VERSION_2);
        mContext = context;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite leaves foreign keys off per connection, so this has to run on every open for the
        // card table's ON DELETE CASCADE to remove a channel's cards.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates both tables with their triggers; createEmptyDB calls this again after dropping
        // them.
        addChannelTable(db);
        addCardTable(db);
    }

    /**
     * Installs an AFTER INSERT trigger named trigger_<table>_created that overwrites the new row's
     * default of 0 with the current time in epoch milliseconds; the table must have an _id column
     * for the NEW._id match.
     */
    public final void addCreationTrigger(SQLiteDatabase db, String tableName, String createTimeColumn) {
        String sql = "CREATE TRIGGER " +
                TRIGGER_NAME_PREFIX + tableName + TRIGGER_NAME_SUFFIX_CREATED +
                " AFTER INSERT ON " + tableName + " BEGIN " +
                "UPDATE " + tableName +
                " SET " + createTimeColumn +
                " = CAST((julianday('now') - " + JULIAN_BASE_DATE + ") * " + MILLISECONDS_PER_DAY + " AS INTEGER)" +
                " WHERE " + BaseColumns._ID + " = NEW." + BaseColumns._ID +
                "; END;";
        db.execSQL(sql);
    }

    /**
     * Works like the creation trigger but fires after each update, so any change refreshes the
     * time column; the trigger's own UPDATE does not fire it again while SQLite's recursive
     * triggers stay off, which is their default.
     */
    public final void addUpdateTrigger(SQLiteDatabase db, String tableName, String updateTimeColumn) {
        String sql = "CREATE TRIGGER " +
                TRIGGER_NAME_PREFIX + tableName + TRIGGER_NAME_SUFFIX_UPDATED +
                " AFTER UPDATE ON " + tableName + " BEGIN " +
                "UPDATE " + tableName +
                " SET " + updateTimeColumn +
                " = CAST((julianday('now') - " + JULIAN_BASE_DATE + ") * " + MILLISECONDS_PER_DAY + " AS INTEGER)" +
                " WHERE " + BaseColumns._ID + " = NEW." + BaseColumns._ID +
                "; END;";
        db.execSQL(sql);
    }

    private void addChannelTable(SQLiteDatabase db) {
        final String sql = "CREATE TABLE " + CHANNEL_TABLE + "(" +
                BaseColumns._ID + " INTEGER PRIMARY KEY" + ", " +
                "token" + " TEXT NOT NULL DEFAULT ''" + ", " +
                "type" + " INTEGER CHECK(" + "type" + " IN " + ALLOWED_CHANNEL_TYPE_VALUES + ")" + " NOT NULL DEFAULT " + 2 + ", " +
                "icon" + " TEXT NOT NULL DEFAULT ''" + ", " +
                "checksum" + " TEXT NOT NULL DEFAULT ''" + ", " +
                "provider" + " TEXT NOT NULL DEFAULT ''" + ", " +
                "created_at" + " INTEGER NOT NULL DEFAULT 0" + ", " +
                "updated_at" + " INTEGER NOT NULL DEFAULT 0" + ", UNIQUE(" +
                "token" + ", " +
                "type" + ")" +
                ")";

        Log.d(TAG, "addChannelTable: sql=" + sql);
        db.execSQL(sql);

        // Triggers are added only after the table exists, since CREATE TRIGGER needs its target
        // table.
        addCreationTrigger(db, CHANNEL_TABLE, "created_at");
        addUpdateTrigger(db, CHANNEL_TABLE, "updated_at");
    }

    private void removeChannelTable(SQLiteDatabase db) {
        final String sql = "DROP TABLE IF EXISTS " + CHANNEL_TABLE;

        Log.d(TAG, "removeChannelTable: sql=" + sql);
        db.execSQL(sql);
    }

    private void addCardTable(SQLiteDatabase db) {
        // Card rows are unique per (channel_id, tag), data defaults to an empty JSON object, and
        // deleting a channel cascades to its cards while foreign keys are on.
        final String sql = "CREATE TABLE " + CARD_TABLE + "(" +
                BaseColumns._ID + " INTEGER PRIMARY KEY" + ", " +
                "channel_id" + " INTEGER NOT NULL" + ", " +
                "tag" + " INTEGER NOT NULL DEFAULT 0" + ", " +
                "data" + " TEXT NOT NULL DEFAULT '{}'" + ", " +
                "created_at" + " INTEGER NOT NULL DEFAULT 0" + ", " +
                "updated_at" + " INTEGER NOT NULL DEFAULT 0" + ", UNIQUE(" +
                "channel_id" + ", " +
                "tag" + ")" + ", " +
                "FOREIGN KEY(" + "channel_id" + ") REFERENCES " +
                CHANNEL_TABLE + "(" + BaseColumns._ID + ")" + " ON DELETE CASCADE" + ")";

        Log.d(TAG, "addCardTable: sql=" + sql);
        db.execSQL(sql);

        addCreationTrigger(db, CARD_TABLE, "created_at");
        addUpdateTrigger(db, CARD_TABLE, "updated_at");
    }

    private void removeCardTable(SQLiteDatabase db) {
        final String sql = "DROP TABLE IF EXISTS " + CARD_TABLE;

        Log.d(TAG, "removeCardTable: sql=" + sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade triggered from " + oldVersion + " to " + newVersion);

        try {
            // Only the upgrade from 1 to 2 keeps data, by adding the checksum column, and if that
            // ALTER fails the tables are rebuilt empty. An upgrade to 2 from any other version
            // changes nothing, and any other target version drops everything. Exceptions are
            // logged and swallowed here.
            switch (newVersion) {
                case VERSION_2:
                    switch (oldVersion) {
                        case VERSION_1:
                            boolean shouldCreateEmptyDB = !addChannelIconChecksumColumn(db);
                            if (shouldCreateEmptyDB) {
                                createEmptyDB(db);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    // Upgrade policy is to simply to destroy all the data.
                    Log.w(TAG, "Destroying all old data.");
                    createEmptyDB(db);
                    break;
            }
        } catch (Exception ex) {
            Log.e(TAG, "[onUpgrade] ex: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Add the column channel.checksum to save the icon checksum since database VERSION_2
     *
     * @return true if adding icon checksum column success
     */
    private boolean addChannelIconChecksumColumn(SQLiteDatabase db) {
        // Reports failure as false instead of throwing, so onUpgrade can fall back to rebuilding
        // the tables.
        boolean isSuccess = true;

        try {
            String sql = "ALTER TABLE " + CHANNEL_TABLE
                    + " ADD COLUMN " + "checksum"
                    + " TEXT NOT NULL DEFAULT 1;";
            db.execSQL(sql);
        } catch (Exception ex) {
            isSuccess = false;
            Log.e(TAG, "addChannelIconChecksumColumn failed: " + ex.getMessage());
        }

        return isSuccess;
    }

    /**
     * Create a empty database
     *
     * @param db An instance of SQLiteDatabase
     */
    public final void createEmptyDB(SQLiteDatabase db) {
        // The drops and the recreate run in one transaction, so a failure part way rolls back;
        // setTransactionSuccessful is reached only when every step succeeds.
        db.beginTransaction();

        try {
            removeChannelTable(db);
            removeCardTable(db);
            onCreate(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "the databases version downgraded from " + oldVersion + " to " + newVersion);

        // Data written under a newer schema is discarded rather than read.
        createEmptyDB(db);
    }

    /**
     * Builds "_id=<id>" and ANDs the caller's selection inside parentheses, so an OR in it cannot
     * widen the match; e.g. id 5 with "tag=3 OR tag=4" gives "_id=5 AND (tag=3 OR tag=4)", and an
     * empty selection gives "_id=5".
     */
    public final String prependIdToSelection(long id, String selection) {
        return BaseColumns._ID + "=" + id +
                (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");

    }

    public Cursor getChannels(long id, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CHANNEL_TABLE);
        // Strict mode makes the builder validate the caller-supplied selection.
        qb.setStrict(true);

        // An id of 0 or less means no id filter; the builder ANDs the appended clause with the
        // selection.
        if (id > 0) {
            qb.appendWhere(BaseColumns._ID + "=" + id);
        }

        return qb.query(getReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Image cleanup runs before the row delete because, once it has run, the channel rows and
     * their cascaded cards can no longer be looked up.
     */
    public int deleteChannel(long id, String selection, String[] selectionArgs) {
        if (id > 0) {
            selection = prependIdToSelection(id, selection);
        }

        Cursor c = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(CHANNEL_TABLE);
            qb.setStrict(true);

            Set<Long> channelIds = new HashSet<>();
            List<String> tokens = new ArrayList<>();

            // Reads the matching channels once, collecting ids for the card lookup and tokens for
            // the channel image directories.
            c = qb.query(getWritableDatabase(),
                    new String[]{BaseColumns._ID, "token"},
                    selection, selectionArgs, null, null, null);

            if (c != null && c.moveToFirst()) {
                do {
                    channelIds.add(c.getLong(c.getColumnIndex(BaseColumns._ID)));
                    tokens.add(c.getString(c.getColumnIndex("token")));
                } while (c.moveToNext());
            }

            // Closed and nulled here so the variable can hold the card cursor next and the finally
            // block closes only what is still open.
            if (c != null) {
                c.close();
                c = null;
            }

            if (!channelIds.isEmpty()) {
                // The ids are longs joined into the IN list, e.g. ids {3, 7} give "channel_id IN
                // (3, 7)"; the block is skipped when no channel matched.
                String sql = String.format(Locale.US,
                        "SELECT %s, %s FROM %s WHERE %s IN (%s)",
                        "channel_id",
                        "tag",
                        CARD_TABLE,
                        "channel_id",
                        TextUtils.join(", ", channelIds));

                c = getWritableDatabase().rawQuery(sql, null);

                if (c != null && c.moveToFirst()) {
                    CardImageStorageHelper helper = new CardImageStorageHelper(mContext);

                    do {
                        long channelId = c.getLong(c.getColumnIndex("channel_id"));
                        int tag = c.getInt(c.getColumnIndex("tag"));
                        Log.d(TAG, "(channelId, tag)=(" + channelId + ", " + tag + ")");
                        helper.removeCardImages(channelId, tag);
                    } while (c.moveToNext());
                }
            }

            if (!tokens.isEmpty()) {
                CardImageStorageHelper helper = new CardImageStorageHelper(mContext);

                for (String token : tokens) {
                    helper.removeChannelImages(token);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Uses the same selection as the lookup, so the same channels are deleted, and their cards
        // go with them through the cascade.
        return getWritableDatabase().delete(CHANNEL_TABLE, selection, selectionArgs);
    }

    public Cursor getCards(long id, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Joins each card to its channel so one query can return channel columns alongside card
        // columns.
        String tables = String.format(Locale.getDefault(),
                "%s JOIN %s ON %s._id = %s.%s",
                CHANNEL_TABLE,
                CARD_TABLE,
                CHANNEL_TABLE,
                CARD_TABLE,
                "channel_id");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tables);
        qb.setStrict(true);

        if (id > 0) {
            // The id is qualified with the card table because both joined tables have an _id
            // column.
            qb.appendWhere(CARD_TABLE +
                    "." + BaseColumns._ID + "=" + id);
        }

        return qb.query(getReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns only the number of card rows deleted; channels removed as a side effect are not
     * counted.
     */
    public int deleteCard(long id, String selection, String[] selectionArgs) {
        if (id > 0) {
            selection = prependIdToSelection(id, selection);
        }

        // Find out all involved channels and remove the images of the cards first
        Set<Long> channelIds = new HashSet<>();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CARD_TABLE);
        qb.setStrict(true);

        // Try-with-resources closes the cursor; each matched card's image directory is removed,
        // and its channel id is kept for the orphan check below.
        try (Cursor c = qb.query(getWritableDatabase(),
                new String[]{"channel_id", "tag"},
                selection, selectionArgs, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                CardImageStorageHelper helper = new CardImageStorageHelper(mContext);

                do {
                    long channelId = c.getLong(c.getColumnIndex("channel_id"));
                    int tag = c.getInt(c.getColumnIndex("tag"));
                    Log.d(TAG, "(channelId, tag)=(" + channelId + ", " + tag + ")");
                    helper.removeCardImages(channelId, tag);
                    channelIds.add(channelId);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // After deleting the cards, delete those involved channels
        // that no other card belongs to any more.
        int deleted = getWritableDatabase().delete(CARD_TABLE, selection, selectionArgs);
        // Collects the channels that still hold at least one card after the delete.
        Set<Long> usedChannelIds = new HashSet<>();

        // E.g. deleting both cards of channel 4 leaves no row for 4 here, so channel 4 is deleted
        // below; deleting only one of its two cards keeps it.
        String sql = String.format(Locale.US,
                "SELECT %s from %s WHERE %s IN (%s) ORDER BY %s",
                "channel_id",
                CARD_TABLE,
                "channel_id",
                TextUtils.join(", ", channelIds),
                "channel_id");

        try (Cursor c = getWritableDatabase().rawQuery(sql, null)) {
            if (c != null && c.moveToFirst()) {
                do {
                    long channelId = c.getLong(c.getColumnIndex("channel_id"));
                    usedChannelIds.add(channelId);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // What remains is exactly the channels that lost their last card.
        channelIds.removeAll(usedChannelIds);

        for (Long channelId : channelIds) {
            // deleteChannel also removes the channel's image directory and the images of any cards
            // still under it.
            deleteChannel(channelId, null, null);
        }

        return deleted;
    }

    /**
     * The update trigger refreshes updated_at on every card row changed here.
     */
    public int updateCard(long id, ContentValues values, String selection, String[] selectionArgs) {
        if (id > 0) {
            selection = prependIdToSelection(id, selection);
        }

        return getWritableDatabase().update(CARD_TABLE, values, selection, selectionArgs);
    }

}
