/*
 * Removes QuickPage rows through the shelf content provider. removeItemFromDbIfNeeded looks up
 * rows whose type column is "11" and hands the first match's id to removeItemFromDb, which deletes
 * that row and then invokes a named provider call to update item ids after the removal.
 */
package com.ixlalor.opshelf.quickpage.configurable;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ixlalor.opshelf.database.ShelfContract;

public class ConfigurableCardUpdateHelper {
    private static final String TAG = "ConfigurableCardUpdateHelper";

    public static ConfigurableCardUpdateHelper mInstance = null;

    /**
     * Deletes through the single-item URI before invoking the provider call, so the call runs
     * after the row is gone; the removed id is passed in the bundle under "item_id".
     */
    public final void removeItemFromDb(Context context, int id) {
        ContentResolver cr = context.getContentResolver();
        Uri singleUri = ShelfContract.QuickPage.getContentUri(id);
        Log.i(TAG, "removeQuickPageItem#" + id);
        cr.delete(singleUri,null,null);
        Bundle arg = new Bundle();
        arg.putInt("item_id", id);
        cr.call(ShelfContract.QuickPage.CONTENT_URI, "update_quickpage_item_id_for_remove", null, arg);
    }

    public void removeItemFromDbIfNeeded(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ShelfContract.QuickPage.CONTENT_URI,
                    new String[] { "_id" },
                    "type = ?",
                    new String[]{"11"},
                    null);
            // With 3 matches, only the first is removed and the other 2 stay for later calls.
            if (cursor != null && cursor.getCount() > 0) {
                Log.d(TAG, cursor.getCount() + " legacy items found.");
                // Remove the first legacy item
                if (cursor.moveToNext()) {
                    removeItemFromDb(context, cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            // Any failure in the query or the removal is logged and swallowed, and the finally
            // block still closes the cursor.
            Log.e(TAG, "Fail to remove item:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
