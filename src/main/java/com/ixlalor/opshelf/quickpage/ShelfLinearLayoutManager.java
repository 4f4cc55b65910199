/*
 * Lays out items in a two-column vertical staggered grid and pads every child above and below by a
 * quarter of the RecyclerView's current height. Vertical scrolling can be switched off through a
 * public flag, and the end of each layout pass is passed on to registered listeners. Listeners sit
 * in a copy-on-write list, so they can be added or removed while onLayoutCompleted is looping over
 * them.
 */
package com.ixlalor.opshelf.quickpage;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManagerWrapper;

import com.ixlalor.opshelf.quickpage.view.SearchBar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShelfLinearLayoutManager extends StaggeredGridLayoutManagerWrapper {
    public final RecyclerView mRecyclerView;
    public boolean mCanScrollVertically = true;
    public final List<ILayoutManagerCallbacks> mLayoutManagerCallbacks =
            new CopyOnWriteArrayList<>();

    public ShelfLinearLayoutManager(final RecyclerView recyclerView) {
        super(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView = recyclerView;
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per layout pass, and each
     * remove call drops only one copy.
     */
    public void addLayoutCallbacks(ILayoutManagerCallbacks callbacks) {
        mLayoutManagerCallbacks.add(callbacks);
        Log.d("LayoutManagerCallbacks", "add Size: " + mLayoutManagerCallbacks.size());
    }

    @Override
    public void calculateItemDecorationsForChild(@NonNull final View child, @NonNull final Rect outRect) {
        // Padding is recomputed per child from the live height, so height 1200 gives 300 px top
        // and bottom and none at the sides; super is not called, so outRect holds only this
        // padding.
        int maxChildHeight = mRecyclerView.getHeight() / 4;
        outRect.set(0, maxChildHeight, 0, maxChildHeight);
    }

    @Override
    public boolean canScrollVertically() {
        boolean result = super.canScrollVertically();
        // Vertical scrolling follows the superclass while the flag is set; clearing it turns
        // scrolling off.
        return mCanScrollVertically && result;
    }

    @Override
    public void onLayoutCompleted(final RecyclerView.State state) {
        Log.d(SearchBar.LOG_TAG, "onLayoutCompleted");
        // The superclass finishes its layout bookkeeping first, so listeners see the completed
        // state.
        super.onLayoutCompleted(state);
        // The loop walks a snapshot of the list, so a listener removed during this pass still
        // receives this call.
        for (final ILayoutManagerCallbacks callbacks : mLayoutManagerCallbacks) {
            callbacks.onLayoutCompleted();
        }
    }

    public void removeLayoutCallbacks(final ILayoutManagerCallbacks callbacks) {
        mLayoutManagerCallbacks.remove(callbacks);
        Log.d("LayoutManagerCallbacks", "remove Size: " + mLayoutManagerCallbacks.size());
    }

    public interface ILayoutManagerCallbacks {
        void onLayoutCompleted();
    }
}
