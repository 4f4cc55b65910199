/*
 * Abstract base for quick page cards, holding id, position, size string and content, while
 * subclasses supply loading, binding, title and identity. Equality compares getComponent strings.
 * The notify methods reach the owning page through mCallback, which must be a QuickPage, to
 * refresh content or to persist a size change through ShelfDBWriter.
 */
package com.ixlalor.opshelf.quickpage.data;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import com.ixlalor.opshelf.database.ShelfDBWriter;
import com.ixlalor.opshelf.quickpage.QuickPage;

public abstract class QuickPageItem implements DataProvider.Data {

    public interface QuickPageItemCallback {
    }

    public int mId;
    public int mCardPosition;
    /**
     * The default "4*x" is the only size for which setCardSize marks the card vertically
     * resizable.
     */
    public String cardSize = "4*x";
    public boolean mVerticalResizable = true;
    /**
     * The notify methods cast this to QuickPage, so any other non-null implementation throws
     * ClassCastException there.
     */
    public QuickPageItemCallback mCallback;
    public boolean mNeedsReload = false;
    public String mContent;

    @StringRes
    public int getPreferenceKey() {
        return 0;
    }

    @WorkerThread
    public abstract void loadData();

    public abstract void bindItem();

    public abstract String getTitle();

    public abstract void onAdd();

    public abstract void onRemove();

    public boolean popCloseDialog() {
        return false;
    }

    public abstract String getComponent();

    public String getContent() {
        return mContent;
    }

    /**
     * Id, position and size are ignored: two items are equal when their component strings are
     * equal. An item whose component is null equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof QuickPageItem) {
            QuickPageItem other = (QuickPageItem) o;
            return getComponent() != null ? getComponent().equals(other.getComponent()) : false;
        }
        return false;
    }

    public abstract int getSize();

    public abstract void setSize(int size);

    public boolean isVerticalResizable() {
        return mVerticalResizable;
    }

    @NonNull
    @Override
    public abstract String toString();

    /**
     * Call by item itself when internal content changes
     */
    public void notifyItemContentChanged() {
        // Does nothing without a callback. With a callback but no provider, it logs an error
        // instead of refreshing.
        if (mCallback != null) {
            QuickPage qp = ((QuickPage) mCallback);
            if (qp.mProvider != null) {
                qp.mProvider.updateItemContent();
            } else {
                Log.e("QuickPage", "cannot change item content with invalid provider");
            }
        }
    }

    public void notifyItemSizeChanged() {
        if (mCallback != null) {
            QuickPage qp = ((QuickPage) mCallback);
            if (qp.mProvider != null) {
                // Stores this item's current size in the database through the provider's context.
                // It is a no-op if either the callback or the provider is missing.
                ShelfDBWriter.getInstance(qp.mProvider.mContext).updateQuickPageItemSize(this, true);
            }
        }
    }

    /* Only the "4*x" size can be resized vertically */
    public void setCardSize(String size) {
        // For example, "4*x" makes the card resizable, while "4*2" or null do not; the size string
        // is stored either way.
        mVerticalResizable = "4*x".equals(size);
        cardSize = size;
    }

    public abstract boolean isEmpty();
}
