/*
 * Keeps the ordered in-memory list of quick page entries and mirrors inserts, moves, removals and
 * rebuilds into ShelfDBWriter, using each entry's list index as its stored position. Placement
 * rules are driven by view-type numbers and the dedicated-position table in ShelfConstants.
 * Lookups scan the list from the front and return the first match, or -1 or null when nothing
 * matches. The mutating methods are marked @UiThread. Board entries of view type 6 are cast to
 * BoardPanel, and memo entries of view type 16 are cast to MemoItem.
 */
package com.ixlalor.opshelf.quickpage.data;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.ShelfConstants;
import com.ixlalor.opshelf.database.ShelfDBWriter;
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils;
import com.ixlalor.opshelf.quickpage.memo.data.MemoItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DataProvider {

    @UiThread
    public void clear() {
        if (mData.isEmpty()) {
            Log.d(TAG, "data list is not yet ready, no need to update");
            return;
        }
        for (Data data : mData) {
            if (data instanceof QuickPageItem) {
                QuickPageItem item = (QuickPageItem) data;
                item.mNeedsReload = true;
                item.onRemove();
            }
        }
        mData.clear();
    }

    private static final String TAG = "DataProvider";
    public Context mContext;
    /**
     * The index of an entry in this list is the position passed to ShelfDBWriter, so every change
     * to the list's order has to be mirrored in the database.
     */
    public final List<Data> mData = new LinkedList<>();
    
    /**
     * getViewType drives every placement and lookup rule below, and getIndex is the key passed to
     * the database on removal.
     */
    public interface Data {
        int getViewType();
        int getIndex();
    }

    public DataProvider(Context context) {
        // With a null context, mContext stays null and the provider is still constructed.
        if (context == null) {
            Log.d(TAG, "launcher is null");
            return;
        }
        mContext = context;
    }

    /**
     * Returns the index the item was inserted at, or a negative value when nothing was inserted.
     * Adding a WidgetPanel is refused with -1 once 16 are already present.
     */
    @UiThread
    public int addItemToPosition(Data item, int position, boolean shouldUpdateDatabase) {
        int newPosition = position;
        if (item instanceof WidgetPanel) {
            int widgetPanelCount = 0;
            for (Data data : mData) {
                if (data instanceof WidgetPanel) widgetPanelCount++;
            }
            if (widgetPanelCount >= 16) {
                return -1;
            }
        }

        if (shouldUpdateDatabase) {
            // A position of -1 with database sync means the slot is computed from the item's view
            // type.
            if (position == -1) {
                int positionBaseDedicated = ShelfConstants.DedicatedPosition.TYPE_MAPPING.get(item.getViewType(), -1);
                // Example: the item maps to dedicated position 3 and the list types are [x, 4, 6,
                // 2]. Index 0 is never inspected, index 2 holds type 6, so the new position is 2.
                // If no later entry matches, the mapped value 3 is kept and clamped below.
                if (positionBaseDedicated >= 0){
                    newPosition = positionBaseDedicated;
                    for (int index = 1; index < getCount(); index++) {
                        Data listItem = mData.get(index);
                        // place the new card before the first card of these types
                        // or the first card with a later dedicated position
                        if ((listItem.getViewType() == 2)
                                || (listItem.getViewType() == 6)
                                || (listItem.getViewType() == 16)
                                || (listItem.getViewType() == 102)
                                || (positionBaseDedicated < ShelfConstants.DedicatedPosition.TYPE_MAPPING.get(listItem.getViewType(), -1))) {
                            newPosition = index;
                            break;
                        }
                    }
                } else {
                    // An item of type 2 goes just before the last entry. On an empty list this
                    // gives -1, which the negative check below rejects.
                    if (item.getViewType() == 2) {
                        newPosition = getCount() - 1;
                    } else if (item.getViewType() == 6) {
                        throw new RuntimeException("Board cannot have negative Index");
                    } else {
                        // Example: with types [x, a, b, 6, 2], lastIndex ends at 2, so the item is
                        // inserted at 3, after the last entry that is neither type 2 nor type 6.
                        // With only one entry, the result is 0.
                        int lastIndex = -1;
                        for (int index = 1; index < getCount(); index++) {
                            Data listItem = mData.get(index);
                            // remember the last card that is neither of type 2 nor 6
                            if ((listItem.getViewType() != 2)
                                    && (listItem.getViewType() != 6)) {
                                lastIndex = index;
                            }
                        }
                        newPosition = lastIndex + 1;
                    }
                }

            }

            // Clamping keeps LinkedList.add from throwing when the requested or mapped slot lies
            // beyond the end.
            if (newPosition > getCount()) {
                newPosition = getCount();
            }
            // A caller-supplied negative position other than -1 reaches this point unchanged and
            // is returned without inserting.
            if (newPosition < 0) {
                Log.w(TAG, "addItemToPosition fail, newPosition=" + newPosition + ", getCount="
                            + getCount() + ", item=" + item.toString());
                return newPosition;
            }

            Log.d(TAG, "addItemToPosition(" + position + "): " + newPosition);
            // The list is updated before the database so that both use the same index.
            mData.add(newPosition, item);
            ShelfDBWriter shelfDBWriter = ShelfDBWriter.getInstance(mContext);
            shelfDBWriter.addQuickPageItem(newPosition, item);
        } else {
            // Without database sync the caller must give a real position, so any negative value is
            // treated as a programming error.
            if (newPosition < 0) {
                throw  new RuntimeException("If item does not need to update in DB then " +
                        "index cannot negative");
            }
            if ((newPosition) > getCount())
                newPosition = getCount();
            Log.d(TAG, "addItemToPosition(" + position + "): " + newPosition);
            mData.add(newPosition, item);
         }
        return newPosition;
    }

    /**
     * Returns the mCardId of every BoardPanel, in list order.
     */
    public List<Long> getCardIds() {
        List<Long> ids = new ArrayList<>();
        int count = mData.size();
        Data data;
        for (int i = 0; i < count; i++) {
            data = mData.get(i);
            if (data instanceof BoardPanel) {
                ids.add(((BoardPanel) data).mCardId);
            }

        }
        return ids;
    }

    public void updateItemContent() {

    }

    public void updateCardId() {
    }

    /**
     * With a component given, looks for a type-6 board holding the other note provider. A
     * quick-note component is placed before a detail-note board (index i), and a detail-note
     * component after a quick-note board (i + 1). With an empty component, returns the first empty
     * type-4 item instead. Returns -1 when nothing matches.
     */
    public int getCreateNotePanelPosition(String component) {
        for (int i = 0; i < mData.size(); i++) {
            Data data = mData.get(i);
            if(!TextUtils.isEmpty(component)){
                String quickNote = new ComponentName("com.ixlalor.note", "com.ixlalor.note.shelfcard.QuickNoteProvider").flattenToString();
                String detailNote = new ComponentName("com.ixlalor.note", "com.ixlalor.note.shelfcard.DetailNoteProvider").flattenToString();
                if(6 == data.getViewType()){
                    if(quickNote.equals(component) && ((BoardPanel) data).mProvider.equals(detailNote)){
                        return i;
                    }else if(detailNote.equals(component) && ((BoardPanel) data).mProvider.equals(quickNote)){
                        return i + 1;
                    }
                }
            }else{
                if (4 == data.getViewType() && ((QuickPageItem) data).isEmpty()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @UiThread
    public void recreateDatabase() {
        Log.d(TAG, "recreate Quick Page database");
        for (int i = 0; i < mData.size(); i++) {
            ((QuickPageItem) mData.get(i)).mCardPosition = i;
        }
        ShelfDBWriter shelfDBWriter = ShelfDBWriter.getInstance(mContext);
        shelfDBWriter.clearQuickPageDb();
        for (int i = 0; i < getCount(); i++) {
            shelfDBWriter.addQuickPageItem(i, mData.get(i));
        }
    }

    @UiThread
    public void moveItem(int fromPosition, int toPosition, boolean shouldUpdateDatabase) {
        if (fromPosition == toPosition) {
            return;
        }
        // Only toPosition is bounds-checked: it must be an existing index.
        if (toPosition + 1 > mData.size()) {
            Log.w(TAG, "toPosition=" + toPosition + ",  mData.size()=" + mData.size());
            return;
        }
        // Removing first and then inserting leaves the item at index toPosition in either
        // direction. For example, moving 0 to 2 in [A,B,C,D] gives [B,C,D] and then [B,C,A,D]. The
        // database is given the same from and to pair.
        mData.add(toPosition, mData.remove(fromPosition));

        if (shouldUpdateDatabase) {
            ShelfDBWriter shelfDBWriter = ShelfDBWriter.getInstance(mContext);
            shelfDBWriter.moveQuickPageItem(fromPosition, toPosition);
        }
    }

    @SuppressLint("ApplySharedPref")
    public int getCount() {
        return mData.size();
    }


    public int getDataListSize() {
        if (mData != null) {
            return mData.size();
        }
        return -1;
    }

    /**
     * Returns the index of the first BoardPanel whose mCardId equals cardId, or -1.
     */
    public int getBoardPosition(long cardId) {
	if (mData.isEmpty()) {
            return -1;
	}
        for (int i = 0; i < mData.size(); i++) {
            Data data = mData.get(i);
            if (data instanceof BoardPanel &&
                    (((BoardPanel) data).mCardId == cardId)) {
                return i;
            }
        }
        return -1;
    }

    public Data getItem(int position) {
        // Bounds are checked here so that a bad position reports its value in the exception
        // message.
        if (position < 0 || position >= getCount()) {
            throw new IndexOutOfBoundsException("position = " + position);
        }
        return mData.get(position);
    }

    @Nullable
    public QuickPageItem get(int type) {
        if (mData.isEmpty()) {
            Log.w(TAG, "Data provider has not yet initialized.");
            return null;
        }
        for (Data data : mData) {
            if (data.getViewType() == type
                    && data instanceof QuickPageItem) {
                return (QuickPageItem) data;
            }
        }
        return null;
    }

    /**
     * Get specific QuickPageItem.
     *
     * @param type view item type
     * @param componentName componentName
     * @return If found, return QuickPageItem, otherwise null.
     */
    @Nullable
    public QuickPageItem getItemForComponent(int type, ComponentName componentName) {
        if (mData.isEmpty()) {
            Log.w(TAG, "Data provider has not yet initialized.");
            return null;
        }
        for (Data data : mData) {
            if (data instanceof QuickPageItem) {
                QuickPageItem item = (QuickPageItem) data;
                // A negative type acts as a wildcard, so only the component is compared.
                if ((type < 0 || data.getViewType() == type)
                        && ShelfHelpers.isSameComponent(componentName, item.getComponent())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Unlike get(int), any Data entry of the type counts, not only QuickPageItems.
     */
    public int getItemPosition(int itemType) {
        if (mData.isEmpty()) {
            Log.w(TAG, "Data provider has not yet initialized.");
            return -1;
        }
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getViewType() == itemType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Here a negative type is not a wildcard. It only matches an entry whose view type is that
     * same negative number.
     */
    public int getItemPositionForComponent(int type, ComponentName componentName) {
        if (mData.isEmpty()) {
            Log.w(TAG, "Data provider has not yet initialized.");
            return -1;
        }
        for (int i = 0; i < mData.size(); i++) {
            Data data = mData.get(i);
            // Only a QuickPageItem of the requested type is compared by component.
            if ((data.getViewType() == type && data instanceof QuickPageItem)
                    && ShelfHelpers.isSameComponent(componentName,
                            ((QuickPageItem) data).getComponent())) {
                return i;
            }
        }
        return -1;
    }

    @UiThread
    public boolean removeItem(int position, boolean shouldUpdateDatabase) {
        if (mData.isEmpty()) {
            Log.d(TAG, "data list is not yet ready, no need to update");
            return false;
        }
        LogUtils.INSTANCE.d(TAG, "DataProvider Remove Item, count = " + mData.size());
        // LinkedList.remove throws if the position is out of range. The removed entry's getIndex
        // is sent to the database together with the old position.
        Data data = mData.remove(position);
        Log.d(TAG, "removeItem: " + position + " type = " + data.getViewType());
        if (data instanceof QuickPageItem) {
            QuickPageItem item = (QuickPageItem) data;
            // The item is flagged for reload and told it was removed before the database row goes,
            // the same steps clear() takes.
            item.mNeedsReload = true;
            item.onRemove();
            Log.d(TAG, "removed quick page item = " + data);
        }
        if (shouldUpdateDatabase) {
            ShelfDBWriter shelfDBWriter = ShelfDBWriter.getInstance(mContext);
            shelfDBWriter.removeQuickPageItem(data.getIndex(), position);
        }
        return true;
    }

    public QuickPageItem getMemoItem(int reminderId) {
        // Reminder ids of zero or below are rejected before the scan.
        if (reminderId <= 0) {
            Log.w(TAG, "Invalid reminder Id");
            return null;
        }

        if (mData.isEmpty()) {
            Log.w(TAG, "Data provider has not yet initialized.");
            return null;
        }
        for (Data data : mData) {
            if (data instanceof QuickPageItem) {
                QuickPageItem item = (QuickPageItem) data;
                // Only type-16 items are cast to MemoItem and compared by mReminderId.
                if (data.getViewType() == 16 && ((MemoItem) item).mReminderId == reminderId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Computes the insertion index for a board card in three stages, and returns -1 if none of
     * them finds a slot.
     */
    public int getVipCardPosition(int cardTag, @NonNull String component) {
        // For "DetailWidget", first tries the detail-note rule of getCreateNotePanelPosition,
        // which places it right after a quick-note board.
        if ("DetailWidget".equals(component)) {
            String noteComponent = new ComponentName("com.ixlalor.note",
                    "com.ixlalor.note.shelfcard.DetailNoteProvider").flattenToString();
            int position = getCreateNotePanelPosition(noteComponent);
            if (position != -1) {
                return position;
            }
        }

        //find vip card by component
        for (int i = 0; i < mData.size(); i++) {
            Data data = mData.get(i);
            if (6 == data.getViewType()) {
                BoardPanel boardPanel = (BoardPanel) data;
                if (component.equals(boardPanel.mChannelToken)) {
                    // A board with the same channel token anchors the new card. A nonzero tag goes
                    // after a board tagged 0, and tag 0 goes before a board tagged 1. Other tag
                    // pairs fall through.
                    if ((cardTag != 0) && (boardPanel.mCardTag == 0)) {
                        return i + 1;
                    } else if ((cardTag == 0) && (boardPanel.mCardTag == 1)) {
                        return i;
                    }
                }
            }
        }

        //find other place base on DedicatedPosition
        int componentPosition = ShelfConstants.DedicatedPosition.TYPE_MAPPING.get(component.hashCode(), -1);
        // Scans backwards and skips the last entry. The card goes after the first board found when
        // the component has no mapping, or after a board whose own mapped position is lower.
        // Otherwise it goes after the first entry that is neither type 2 nor type 6. Type-2
        // entries are always passed over.
        for (int i = getCount() - 2; i >= 0; --i) {
            Data data = mData.get(i);
            if (data.getViewType() == 6) {
                if (componentPosition == -1) {
                    return i + 1;
                }
                int positionInMap = ShelfConstants.DedicatedPosition.TYPE_MAPPING.get(((BoardPanel) data).mChannelToken.hashCode(), -1);
                if (positionInMap != -1 && positionInMap < componentPosition) {
                    return i + 1;
                }
            } else if (data.getViewType() != 2) {
                return i + 1;
            }
        }

        return -1;
    }
}
