/*
 * Restores quick page cards from backup XML. The text is parsed into item records, compared with
 * the cards already stored, and the accepted ones are bulk-inserted through the content provider.
 * quickPageItemInfoToQuickPage picks a duplicate rule for each card by its type number: notes, the
 * type-17 card, board cards and widget cards have their own checks, and every other type is kept
 * only if no stored card has that type. Accepted cards get consecutive positions starting at the
 * stored count minus one, rows of type 102 are moved past them, and widget cards also get a newly
 * bound widget id.
 */
package com.ixlalor.opshelf.br

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.preference.PreferenceManager
import com.ixlalor.opshelf.br.paeser.OPShelfParseCardXml
import com.ixlalor.opshelf.br.shelfdb.ShelfDbHelper
import com.ixlalor.opshelf.database.ShelfContract
import com.ixlalor.opshelf.database.ShelfDBWriter
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.data.QuickPageItemInfo

/**
 * Class which parses xml file for restore and as per phone requirement create the list for
 * Quick page item list and writes in db
 */
class RestorePlugins(val context: Context) {
    /**
     * Returns ERROR_OR_REPEAT when a stored board card (type 6) has the same component. That entry
     * is also removed from the in-memory list, so it blocks only one restored card: with one
     * stored board for component X and two in the backup, the first is skipped and the second is
     * written.
     */
    private fun dealWithBoardCard(
        info: QuickPageItemInfo,
        itemList: MutableList<QuickPageItemInfo>
    ): Int {
        for (item in itemList) {
            if (item.type == 6
                && item.component == info.component
            ) {
                Log.d(
                    TAG,
                    "same type return type = " + item.type
                )
                itemList.remove(item)
                return ERROR_OR_REPEAT
            }
        }

        return NO_REPEAT_OR_ERROR
    }

    /**
     * For notes (type 4) with empty content, the first stored empty note takes the restored card
     * size in the database and the restored note is dropped. Notes with content are dropped only
     * on an exact match of component, content and reminder time; no stored entry is removed, so
     * every matching copy is dropped.
     */
    private fun dealWithNote(
        info: QuickPageItemInfo,
        itemList: MutableList<QuickPageItemInfo>
    ): Int {

        if (TextUtils.isEmpty(info.content)) {
            for (item in itemList) {
                if (item.type == 4
                    && TextUtils.isEmpty(item.content)
                ) {
                    Log.d(
                        TAG,
                        "same type return type = " + item.type
                    )
                    ShelfDBWriter.getInstance(context).updateCardSize(
                        item.id,
                        info.cardSize
                    )
                    return ERROR_OR_REPEAT
                }
            }
        } else {
            for (item in itemList) {
                if (item.type == 4
                    && item.component == info.component
                    && item.content == info.content
                    && item.reminderTime == info.reminderTime
                ) {
                    Log.d(
                        TAG,
                        "same type return type = " + item.type + ", content is not null"
                    )
                    return ERROR_OR_REPEAT
                }
            }
        }

        return NO_REPEAT_OR_ERROR
    }

    /**
     * Returns ERROR_OR_REPEAT for a null component, for a provider that Utilities.isValidProvider
     * rejects, or for a stored widget card (type 2) with the same component, which is removed from
     * the list as in dealWithBoardCard. Otherwise it returns the widget id bound for the
     * component.
     */
    private fun dealWithWidgetCard(
        info: QuickPageItemInfo,
        itemList: MutableList<QuickPageItemInfo>
    ): Int {
        var widgetId = -1
        if (info.component != null) {
            val provider = ComponentName.unflattenFromString(info.component!!)
            if (!Utilities.isValidProvider(context, provider)) {
                Log.e(
                    TAG,
                    "widget component missing $provider"
                )
                return ERROR_OR_REPEAT
            }
        } else {
            return ERROR_OR_REPEAT
        }

        for (item in itemList) {
            if (item.type == 2
                && item.component == info.component
            ) {
                Log.d(
                    TAG,
                    "same type return type = " + item.type
                )
                itemList.remove(item)
                return ERROR_OR_REPEAT
            }
        }

        if (!TextUtils.isEmpty(info.component)) {
            widgetId = Utilities.allocateAndBindWidgetId(
                context,
                info.component!!
            )
        }

        // The caller compares this value with ERROR_OR_REPEAT, so a bound id of -1 also makes it
        // skip the card.
        return widgetId
    }

    /**
     * Only one type-17 card may exist: any stored one drops the restored card, whatever its
     * component.
     */
    private fun dealWithSpotifyCard(
        info: QuickPageItemInfo,
        itemList: MutableList<QuickPageItemInfo>
    ): Int {
        for (item in itemList) {
            if (item.type == 17) {
                Log.d(
                    TAG,
                    "same type return type = " + item.type
                )
                return ERROR_OR_REPEAT
            }
        }
        return NO_REPEAT_OR_ERROR
    }

    /**
     * Parses the xml string and pass it to quickPageItemInfoToQuickPage
     * @param content
     */
    @VisibleForTesting
    fun parseContentToQuickItem(content: String) {
        val list = OPShelfParseCardXml().parseSettingsRecord(content)
        if (list.isEmpty()) {
            Log.d(TAG, "restoreList is empty!")
        } else {
            Log.d(TAG, "restoreList : $list")
        }
        val shelfDbHelper = ShelfDbHelper()
        // Stored items are copied into a mutable list because the dealWith methods may remove
        // entries; those removals never reach the database.
        val oldItemList = shelfDbHelper.getQuickPageItemFromDb(context)
        quickPageItemInfoToQuickPage(list, oldItemList.toMutableList())
    }

    /**
     * Processes the QuickPageItemInfo as per cardtype and have a check of sort order with db
     * write the new cards with order in db
     * @param itemInfo
     * @param dbList
     */
    private fun quickPageItemInfoToQuickPage(
        itemInfo: List<QuickPageItemInfo>,
        dbList: MutableList<QuickPageItemInfo>
    ) {

        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        var numRestored = 0
        var cardWidgetId = -1
        // With 3 stored items, the accepted cards get positions 2, 3 and so on.
        var cardPosition = dbList.size - 1
        // Sized for every parsed item; only the first numRestored slots are filled, one per
        // accepted card.
        val valuesAry: Array<ContentValues?> = arrayOfNulls<ContentValues>(itemInfo.size)

        // Duplicates are checked only against stored items, not against cards accepted earlier in
        // this loop, so two type-17 cards in the backup with none stored are both written.
        loop@ for (info in itemInfo) {
            Log.d(
                TAG,
                "quickPageItemInfoToQuickPage: info = " + info.type
            )
            val values = ContentValues()
            when (info.type) {
                4 -> if (dealWithNote(info, dbList) == ERROR_OR_REPEAT) continue@loop
                17 -> if (dealWithSpotifyCard(info, dbList) == ERROR_OR_REPEAT) continue@loop
                6 -> if (dealWithBoardCard(info, dbList) == ERROR_OR_REPEAT) continue@loop
                // A widget card with a null component bypasses dealWithWidgetCard and is written
                // without a widgetId.
                2 -> if (info.component != null) {
                    cardWidgetId = dealWithWidgetCard(info, dbList)
                    if (cardWidgetId == ERROR_OR_REPEAT) continue@loop
                    values.put("widgetId", cardWidgetId)
                }
                else -> for (item in dbList) {
                    if (item.type == info.type) {
                        Log.d(
                            TAG,
                            "same type return type = " + item.type
                        )
                        continue@loop
                    }
                }
            }
            values.put("type", info.type)
            values.put("size", info.size)
            values.put("modified", info.modified)
            values.put("content", info.content)
            values.put("component", info.component)
            values.put("reminderTime", info.reminderTime)
            values.put("reminderId", info.reminderId)
            values.put("cardId", info.cardId)
            values.put("cardChannelToken", info.cardChannelToken)
            values.put("cardTag", info.cardTag)
            values.put("card_size", info.cardSize)
            values.put("restored", info.restoreStatus)
            values.put("profileId", info.profileId)
            values.put(
                "card_position",
                cardPosition
            )
            valuesAry[numRestored++] = values
            cardPosition++
        }

        editor.apply()

        if (valuesAry.isNotEmpty()) {
            // bulk insert for inserting the cards at one shot
            val newUpdateValues = ContentValues()
            // cardPosition is now the start plus the accepted count. With 3 stored items and 2
            // accepted it is 4, so rows of type 102 move to 5, after the new cards.
            newUpdateValues.put("card_position", cardPosition + 1)
            Log.d("RestorePlugins", "updating id: start")
            // Runs before the insert, and also when every parsed card was skipped, since the array
            // length is the parsed count.
            context.contentResolver.update(
                ShelfContract.QuickPage.CONTENT_URI, newUpdateValues,
                "type = 102", null
            )
            context.contentResolver.bulkInsert(
                ShelfContract.QuickPage.CONTENT_URI,
                valuesAry
            )
        }
    }

    /**
     * Takes the backup XML as a string; results go only to the content provider and the database,
     * nothing is returned.
     */
    fun restoreContent(content: String) {
        parseContentToQuickItem(content)
    }

    companion object {
        const val TAG = "RestorePlugins"

        /**
         * Returned by the dealWith methods to make the caller skip a card; NO_REPEAT_OR_ERROR lets
         * the card be written.
         */
        const val ERROR_OR_REPEAT = -1
        const val NO_REPEAT_OR_ERROR = 0
    }
}
