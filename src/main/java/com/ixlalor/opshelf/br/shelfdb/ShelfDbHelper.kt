/*
 * Reads every row of the quick page content provider table into QuickPageItemInfo objects, ordered
 * by card_position ascending. Column indexes are looked up by name once before the row loop. Each
 * row is then copied field by field into a new object. A row that throws while being read is
 * logged and skipped, so the list can be shorter than the table. A null cursor yields an empty
 * list.
 */
package com.ixlalor.opshelf.br.shelfdb

import android.content.Context
import android.util.Log
import com.ixlalor.opshelf.database.ShelfContract
import com.ixlalor.opshelf.quickpage.data.QuickPageItemInfo
import java.util.ArrayList

class ShelfDbHelper {
    fun getQuickPageItemFromDb(context: Context): List<QuickPageItemInfo> {
        val quickItems = ArrayList<QuickPageItemInfo>()
        // Null projection and selection request all columns of all rows.
        val cr = context.contentResolver.query(ShelfContract.QuickPage.CONTENT_URI, null, null, null, "card_position ASC")

        // use closes the cursor when the block ends, including when an exception leaves it, and
        // skips the close when the query returned null.
        cr.use {
            if (cr != null) {
                // getColumnIndexOrThrow throws if a column is missing. These lookups sit outside
                // the per-row try, so that exception leaves this method instead of being logged.
                val iId = cr.getColumnIndexOrThrow("_id")
                val iType = cr.getColumnIndexOrThrow("type")
                val iSize = cr.getColumnIndexOrThrow("size")
                val iContent = cr.getColumnIndexOrThrow("content")
                val iModified = cr.getColumnIndexOrThrow("modified")
                val iWidgetId = cr.getColumnIndexOrThrow("widgetId")
                val iComponent = cr.getColumnIndexOrThrow("component")
                val iReminderTime = cr.getColumnIndexOrThrow("reminderTime")
                val iReminderId = cr.getColumnIndexOrThrow("reminderId")
                val iCardID = cr.getColumnIndexOrThrow("cardId")
                val iCardChannelToken = cr.getColumnIndexOrThrow("cardChannelToken")
                val iCardTag = cr.getColumnIndexOrThrow("cardTag")
                val iRestored = cr.getColumnIndexOrThrow("restored")
                val iProfileId = cr.getColumnIndexOrThrow("profileId")
                val iCardSize = cr.getColumnIndexOrThrow("card_size")
                val iCardPosition = cr.getColumnIndexOrThrow("card_position")

                // The cursor starts before the first row, so an empty result skips the loop and an
                // empty list is returned.
                while (cr.moveToNext()) {
                    try {
                        val info = QuickPageItemInfo()
                        info.id = cr.getInt(iId)
                        info.type = cr.getInt(iType)
                        info.size = cr.getInt(iSize)
                        info.content = cr.getString(iContent)
                        info.modified = cr.getLong(iModified)
                        info.widgetId = cr.getInt(iWidgetId)
                        info.component = cr.getString(iComponent)
                        info.reminderTime = cr.getLong(iReminderTime)
                        info.reminderId = cr.getLong(iReminderId)
                        info.cardId = cr.getLong(iCardID)
                        info.cardChannelToken = cr.getString(iCardChannelToken)
                        info.cardTag = cr.getInt(iCardTag)
                        // The restored column fills restoreStatus, and card_size below is read as
                        // a string.
                        info.restoreStatus = cr.getInt(iRestored)
                        info.profileId = cr.getLong(iProfileId)
                        info.cardSize = cr.getString(iCardSize)
                        info.cardPosition = cr.getInt(iCardPosition)

                        quickItems.add(info)
                    } catch (e: Exception) {
                        // Only this row is lost; rows before and after it are still added in
                        // cursor order.
                        Log.e(TAG, "Quick page loading interrupted - invalid item: " + e)
                    }

                }
            } else {
                Log.e(TAG, "cannot query the quick page database")
            }
        }

        return quickItems
    }

    companion object {
        const val TAG = "ShelfDbHelper"
    }
}
