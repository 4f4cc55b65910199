/*
 * Writes Quick Page card changes to the QuickPage content-provider table and mirrors them in
 * ShelfModel's in-memory item list. Each public method reads its values on the calling thread,
 * then queues the table write and the list change on an executor built from the application's
 * worker looper. Insert, move and remove first call a named provider method with a position in
 * extras, then change the row, then change the list. If a size update hits a ClassCastException,
 * the code logs both item lists, queues a table clear, re-adds each card from the Quick Page data
 * provider, and finally queues killing the process.
 */
package com.ixlalor.opshelf.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.quickpage.QuickPageProxy;
import com.ixlalor.opshelf.quickpage.data.BoardPanel;
import com.ixlalor.opshelf.quickpage.data.DataProvider;
import com.ixlalor.opshelf.quickpage.data.DataProvider.Data;
import com.ixlalor.opshelf.quickpage.data.QuickPageItem;
import com.ixlalor.opshelf.quickpage.data.ToolBoxGrid;
import com.ixlalor.opshelf.quickpage.data.WidgetPanel;
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils;
import com.ixlalor.opshelf.quickpage.memo.data.MemoItem;
import com.ixlalor.opshelf.quickpage.view.util.LooperExecutor;

import java.util.List;
import java.util.concurrent.Executor;

public class ShelfDBWriter {

    private static final String TAG = "com.ixlalor.opshelf.database.ShelfDBWriter";

    /**
     * Created lazily by getInstance with the context of the first caller; later contexts are not
     * used.
     */
    public static ShelfDBWriter sInstance;

    public Context mContext;

    /**
     * Every table write and model-list change in this class runs through this executor instead of
     * on the caller's thread.
     */
    public final Executor mWorkerExecutor;

    public ShelfDBWriter(Context context) {
        this.mContext = context;
        mWorkerExecutor = new LooperExecutor(ShelfApplication.mWorkerLooper);
    }

    /**
     * The first call creates the writer with its context; later calls return that same writer and
     * ignore their argument.
     */
    public static ShelfDBWriter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShelfDBWriter(context);
        }
        return sInstance;
    }

    /**
     * Add data item to Quick Page
     *
     * @param cardPosition index on Quick Page
     * @param data data item
     */
    public void addQuickPageItem(int cardPosition, Data data) {
        // Data that is not a QuickPageItem is logged and dropped, so neither a row nor a list
        // entry is created.
        if (!(data instanceof QuickPageItem)) {
            Log.w(TAG, "cannot insert non quick page item data");
            return;
        }
        final QuickPageItem itemToInsert = (QuickPageItem) data;

        // extra content
        String cardChannelToken = null;
        // -1, 0 and null are the defaults stored in columns that the item's type does not fill.
        long cardId = -1;
        int cardTag = -1;
        int restored = 0;
        String content = itemToInsert.getContent();
        int size = itemToInsert.getSize();
        int type = itemToInsert.getViewType();
        // provider content
        long profileId = -1;
        int appWidgetId = -1;
        String component = null;
        // reminder parameter
        long reminderTime = -1;
        long reminderId = -1;

        // The view type decides which subclass fields fill the extra columns. Each cast relies on
        // the type code matching the subclass: 2 WidgetPanel, 4 and 16 MemoItem, 6 BoardPanel, 7
        // ToolBoxGrid.
        switch (type) {
            case 2:
                WidgetPanel widget = (WidgetPanel) itemToInsert;
                appWidgetId = widget.mAppWidgetId;
                profileId = widget.mProfileId;

                // The provider component comes from live provider info when present. Otherwise a
                // widget that has a restore status keeps its saved component string. Otherwise the
                // method returns without writing anything.
                if (widget.mAppWidgetProviderInfo != null
                        && widget.mAppWidgetProviderInfo.provider != null) {
                    component = widget.mAppWidgetProviderInfo.provider.flattenToString();
                } else if (widget.mRestoreStatus != 0 && widget.getComponent() != null) {
                    component = widget.getComponent();
                    restored = widget.mRestoreStatus;
                } else {
                    // wont store an unavailable widget
                    Log.w(TAG, "unavailable component with widget id: " + appWidgetId);
                    return;
                }

                // This also records the restore status when provider info was present. For
                // example, a widget with provider info, mRestoreStatus 3 and a non-null component
                // is stored with restored = 3.
                if (widget.mRestoreStatus != 0 && widget.getComponent() != null) {
                    restored = widget.mRestoreStatus;
                }
                break;
            case 4:
            case 16:
                MemoItem memo = (MemoItem) itemToInsert;
                component = memo.mNoteTitle;
                reminderTime = memo.mReminderTime;
                reminderId = memo.mReminderId;
                // Type 16 is stored as 4, so the row later matches addNoteReminder's "type = 4"
                // condition.
                type = 4;
                break;
            case 6:
                BoardPanel board = (BoardPanel) itemToInsert;
                cardId = board.mCardId;
                cardChannelToken = board.mChannelToken;
                cardTag = board.mCardTag;
                component = board.mProvider;
                break;
            case 7:
                ToolBoxGrid toolBoxGrid = (ToolBoxGrid) itemToInsert;
                // For a toolbox grid, cardTag holds the resize flag as 1 or 0, the same encoding
                // that updateQuickPageItemSize writes.
                cardTag = toolBoxGrid.mIsResized ? 1 : 0;
                break;
            default:
                break;
        }

        // prepare data
        final ContentValues values = new ContentValues();
        final ContentResolver cr = mContext.getContentResolver();
        values.put("card_position", cardPosition);
        values.put("size", size);
        values.put("content", content);
        values.put("widgetId", appWidgetId);
        values.put("component", component);
        values.put("reminderTime", reminderTime);
        values.put("reminderId", reminderId);
        values.put("cardId", cardId);
        values.put("cardChannelToken", cardChannelToken);
        values.put("cardTag", cardTag);
        values.put("type", type);
        values.put("restored", restored);
        values.put("profileId", profileId);

        mWorkerExecutor.execute(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "add Quick Page model item: " + data.toString());
                List<QuickPageItem> items = ShelfModel.getInstance(mContext).mQuickPageItemList;
                // contains uses the item's equals. An item already in the model list is skipped
                // with no provider call and no insert.
                if (items.contains(data)) {
                    LogUtils.INSTANCE.d(TAG, "Data already existed and skip add item action.");
                    return;
                }
                // update item ids in table before insert
                Bundle extras = new Bundle();
                extras.putInt("item_id", cardPosition);
                cr.call(ShelfContract.QuickPage.CONTENT_URI, "update_quickpage_item_id_for_insert", null,
                        extras);
                // insert item
                Uri uri = cr.insert(ShelfContract.QuickPage.CONTENT_URI, values);
                Log.d(TAG, "item inserted: " + uri);
                if (uri != null) {
                    // The new row id is the last URI segment, for example ".../12" gives mId 12.
                    // When insert returns null, mId and mCardPosition stay unchanged, but the item
                    // is still added to the list.
                    itemToInsert.mId = Integer.parseInt(uri.getLastPathSegment());
                    itemToInsert.mCardPosition = cardPosition;
                }
                // A position past the end appends instead of throwing. With 3 items and
                // cardPosition 5, the item lands at index 3 while its stored card_position is 5.
                if (items.size() > cardPosition) {
                    items.add(cardPosition, (QuickPageItem) data);
                } else {
                    items.add((QuickPageItem) data);
                }
                LogUtils.INSTANCE.d(TAG, "addQuickPageItem, index = " + cardPosition
                        + ", list Size = " + items.size());
            }
        });
    }

    /**
     * Clear Quick Page items
     */
    public void clearQuickPageDb() {
        // The delete with a null selection removes every QuickPage row, then the model list is
        // emptied on the same worker task.
        final ContentResolver contentResolver = mContext.getContentResolver();
        mWorkerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                contentResolver.delete(ShelfContract.QuickPage.CONTENT_URI, null, null);
                List<QuickPageItem> quickPageItems =
                        ShelfModel.getInstance(mContext).mQuickPageItemList;
                quickPageItems.clear();
            }
        });
    }

    /**
     * Moves a card on the worker: the table rows first, then the model list.
     */
    public void moveQuickPageItem(final int fromPosition, final int toPosition) {
        final ContentResolver contentResolver = mContext.getContentResolver();
        // The work runs on the worker through the private overload, which passes the resolver
        // captured here.
        mWorkerExecutor.execute(() -> moveQuickPageItem(fromPosition, toPosition, contentResolver));
    }

    /**
     * Removes the card with row _id cardId at model position position, on the worker.
     */
    public void removeQuickPageItem(final int cardId, final int position) {
        final ContentResolver contentResolver = mContext.getContentResolver();
        // The row is matched by _id = cardId, while position separately picks the model-list entry
        // to remove.
        mWorkerExecutor.execute(() -> removeQuickPageItem(cardId, position, contentResolver,
                "_id = ?", new String[]{String.valueOf(cardId)}));
    }

    /**
     * Move data item on Quick Page
     *
     * @param fromPosition origin location
     * @param toPosition destination location
     * @param contentResolver content resolver
     */
    private void moveQuickPageItem(int fromPosition, int toPosition, ContentResolver
            contentResolver) {
        Log.d(TAG, "move Quick Page model item from #" + fromPosition + " to #" + toPosition);

        // move item id in table
        Bundle extras = new Bundle();
        extras.putInt("item_from", fromPosition);
        extras.putInt("item_to", toPosition);
        // The provider renumbers rows through "move_quickpage_item_id" before the list changes, so
        // the table is updated first.
        contentResolver.call(ShelfContract.QuickPage.CONTENT_URI, "move_quickpage_item_id", null,
                extras);

        List<QuickPageItem> items = ShelfModel.getInstance(mContext).mQuickPageItemList;
        // For example, moving from 1 to 3 in [A,B,C,D,E] removes B to give [A,C,D,E], then inserts
        // it at 3 to give [A,C,D,B,E]. Out-of-range positions throw on the worker thread.
        items.add(toPosition, items.remove(fromPosition));

        LogUtils.INSTANCE.d(TAG, "moveQuickPageItem,fromPosition = " + fromPosition + " to = "
                + toPosition);
    }

    /**
     * Remove item from Quick Page
     *
     * @param cardId card number on Quick Page
     * @param position position of the item
     * @param cr content resolver
     * @param selection select option
     * @param selectionArgs select arguments
     */
    private void removeQuickPageItem(int cardId, int position, ContentResolver cr,
            String selection, String[] selectionArgs) {
        Log.d(TAG, "remove Quick Page model item#" + cardId);

        List<QuickPageItem> items = ShelfModel.getInstance(mContext).mQuickPageItemList;
        // Only the list size is checked. An out-of-range position skips the delete, the
        // renumbering and the list removal, and is only logged.
        if (position >= 0 && position < items.size()) {
            // delete data
            cr.delete(ShelfContract.QuickPage.CONTENT_URI, selection, selectionArgs);

            Bundle extras = new Bundle();
            extras.putInt("item_id", position);
            cr.call(ShelfContract.QuickPage.CONTENT_URI, "update_quickpage_item_id_for_remove", null, extras);

            items.remove(position);

            LogUtils.INSTANCE.d(TAG, "Remove Quick Item Data from removeQuickPageItem,card_id = " +cardId);
        } else {
            LogUtils.INSTANCE.d(TAG, "position is out of range, pos:" + position + " listSize:" + items.size());
        }
    }

    /**
     * update reminder item data
     */
    public void addNoteReminder(final int cardPosition, final String title, final String content, final long reminderTime, final long reminderId) {
        final ContentValues values = new ContentValues();
        final ContentResolver cr = mContext.getContentResolver();
        values.put("reminderTime", reminderTime);
        values.put("reminderId", reminderId);
        values.put("component", title);
        values.put("content", content);
        // The row matched is the one whose _id equals the passed cardPosition and whose stored
        // type is 4. The same number is used below as the model-list index.
        final String condition = "_id = ? AND type = ?";
        final String[] params = {String.valueOf(cardPosition), String.valueOf(4)};
        mWorkerExecutor.execute(new Runnable() {

            @Override
            public void run() {
                final int row = cr.update(ShelfContract.QuickPage.CONTENT_URI, values, condition, params);
                Log.d(TAG, String.format("add reminder id:%d result:%d for card #%d", reminderId, row, cardPosition));

                // get throws if cardPosition is out of range. Only an item whose view type is 4
                // receives the new reminder id and time.
                QuickPageItem item = ShelfModel.getInstance(mContext).mQuickPageItemList.get(cardPosition);
                if (item.getViewType() == 4) {
                    ((MemoItem) item).mReminderId = reminderId;
                    ((MemoItem) item).mReminderTime = reminderTime;
                }
            }
        });

    }

    /**
     * Memo changed, update title data
     */
    public void updateMemoData(MemoItem item) {
        // The column values are captured now. The log line reads the item's fields again when the
        // worker runs.
        final ContentValues values = new ContentValues();
        final ContentResolver cr = mContext.getContentResolver();
        values.put("content", item.getContent());
        values.put("component", item.mNoteTitle);
        values.put("reminderTime", item.mReminderTime);
        values.put("reminderId", item.mReminderId);
        final String condition = "_id = ? ";
        // The row is keyed by mId, which addQuickPageItem sets from the inserted row's URI.
        final String[] params = {String.valueOf(item.mId)};
        mWorkerExecutor.execute(new Runnable() {

            @Override
            public void run() {
                final int row = cr.update(ShelfContract.QuickPage.CONTENT_URI, values, condition, params);
                Log.d(TAG, String.format(
                        "update reminder,result:%d title :%s content:%s reminderTime:%d reminderId:%d",
                        row, item.mNoteTitle, item.getContent(), item.mReminderTime,
                        item.mReminderId));
            }
        });

    }

    /**
     * Update data size for item
     */
    public void updateCardSize(final int cardId, final String size) {
        final ContentValues values = new ContentValues();
        final ContentResolver cr = mContext.getContentResolver();
        // This writes the string column "card_size", which is separate from the integer "size"
        // column that updateQuickPageItemSize writes.
        values.put("card_size", size);
        final String condition = "_id = ? ";
        final String[] params = {String.valueOf(cardId)};
        mWorkerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final int row = cr.update(ShelfContract.QuickPage.CONTENT_URI, values, condition, params);
                Log.d(TAG, String.format("add reminder cardsize:%s result:%d for card #%d", size, row, cardId));
            }
        });
    }

    /**
     * Update model item
     *
     * @param item data super class
     */
    public void updateQuickPageItemSize(final QuickPageItem item, final boolean forceUpdateModel) {
        // getIndex supplies the row id that getContentUri(cardId) targets, and size is read on the
        // calling thread.
        final int cardId = item.getIndex();
        final int size = item.getSize();

        final ContentValues values = new ContentValues();
        final ContentResolver cr = mContext.getContentResolver();
        values.put("size", size);
        // A toolbox grid also rewrites its resize flag in cardTag, encoded 1 or 0 as in
        // addQuickPageItem.
        if (item.getViewType() == 7) {
            ToolBoxGrid grid = (ToolBoxGrid) item;
            values.put("cardTag", grid.mIsResized ? 1 : 0);
        }

        mWorkerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "update size for Quick Page model item: " + item.toString());
                    cr.update(ShelfContract.QuickPage.getContentUri(cardId), values, null, null);

                    // Only when forced does the model entry at item.mCardPosition get the new
                    // size. That index is the one set when the item was inserted.
                    if (forceUpdateModel) {
                        List<QuickPageItem> items = ShelfModel.getInstance(mContext).mQuickPageItemList;
                        items.get(item.mCardPosition).setSize(item.getSize());
                    }

                } catch (ClassCastException e) {
                    // Recovery path: both lists are logged, the table is rebuilt from what the
                    // Quick Page shows, and the process is killed.
                    Log.e(TAG, "Error occurred on updating Quick Page item size", e);
                    // Workaround to rebuild Quick Page data based on items in model list.
                    List<QuickPageItem> items = ShelfModel.getInstance(mContext).mQuickPageItemList;
                    Log.e(TAG, "=============== current items in model list ===============");
                    for (int i = 0; i < items.size(); i++) {
                        Log.e(TAG, "[LauncherModel] " + i + ": " + items.get(i).toString());
                    }

                    // Clear existing data
                    clearQuickPageDb();

                    // Dump all items on Quick Page
                    QuickPageProxy quickPage = ((ShelfApplication) mContext.getApplicationContext()).getQuickPage();
                    if (quickPage != null) {
                        DataProvider dataProvider = quickPage.getDataProvider();
                        Log.e(TAG, "Quick Page contains diverse items, dump items");
                        Log.e(TAG, "=============== current items on Quick Page ===============");
                        for (int i = 0; i < dataProvider.getCount(); i++) {
                            Data data = dataProvider.getItem(i);
                            Log.e(TAG, "[QuickPage] " + i + ": " + data.toString());

                            // Add item to data
                            addQuickPageItem(i, data);
                        }
                    }
                    // The kill is queued after the clear and every re-add, so those tasks are
                    // posted ahead of it.
                    mWorkerExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Process.killProcess(Process.myPid());
                        }
                    });
                }
            }
        });
    }
}
