/*
 * Models a quick page card that shows a grid of toolbox shortcuts, with a size of 0, 1 or 2.
 * loadData reads the saved items from GridItemProvider, off the main thread when it is called on
 * it. bindItem then hands the list to an AsyncAssetExtractor and registers the card for package
 * updates. When extraction ends, onAllAssetExtracted refreshes the bound view holder and
 * recomputes the size from the item count, unless the user has resized the card. A manual size is
 * stored in default shared preferences and overrides sizes passed to the constructor or to
 * setSize.
 */
package com.ixlalor.opshelf.quickpage.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.quickpage.QuickPage;
import com.ixlalor.opshelf.quickpage.view.viewholder.RecentGridViewHolder;
import com.ixlalor.opshelf.util.AsyncAssetExtractor;
import com.ixlalor.opshelf.util.TaskWorkerManager;

import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * ToolBoxGrid item, it is using the same grid as Recent
 *
 */
public class ToolBoxGrid extends QuickPageItem
        implements AsyncAssetExtractor.IAssetExtractorListener, IRecentGrid, IconCallback,
        GridItemProvider.OnPackageUpdateListener {

    public final String TAG = ToolBoxGrid.class.getSimpleName();
    /**
     * Declared volatile so that a list assigned on the worker thread is seen by other threads; the
     * copy-on-write list lets readers iterate while it changes.
     */
    public volatile CopyOnWriteArrayList<ShelfWorkspaceItemInfo> mToolBoxList = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<ShelfWorkspaceItemInfo> mToolBoxListForGuide = new CopyOnWriteArrayList<>();
    public Context mContext;
    public AsyncAssetExtractor mExtractor;
    // number of column, it is an fixed number
    public final int mColumnCount;
    /**
     * Set from outside; notifyToolBoxChanged reads its adapter position and skips view updates
     * while it is null.
     */
    public RecentGridViewHolder mViewHolder;

    // whether the size of the grid was changed manually
    public boolean mIsResized;
    // item size
    public int mSize;

    /**
     * Used by the worker-thread branch of loadData, and assigned last in the constructor.
     */
    public ShelfApplication mApplication;

    public ToolBoxGrid(Context context, int size, int id) {
        // mContext must be set before getOnItemReSize, which reads preferences through it.
        mContext = context.getApplicationContext();
        mId = id;
        mColumnCount = mContext.getResources().getInteger(R.integer.config_columnCount);

        // A stored resize of 0 means no manual size. Any other value marks the card as resized and
        // replaces the size argument, e.g. stored 2 with size 1 gives mSize 2.
        if (getOnItemReSize() == 0) {
            mIsResized = false;
        } else {
            mIsResized = true;
        }

        if (mIsResized) {
            mSize = getOnItemReSize();
        } else {
            mSize = size;
        }

        // mExtractor starts null, so this always creates the first extractor.
        checkExtractor();

        mApplication = (ShelfApplication) context.getApplicationContext();
    }

    @Override
    public int getIndex() {
        return mId;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public int getViewType() {
        return 7;
    }


    @Override
    public int getPreferenceKey() {
        return R.string.pref_quickpage_recent_visible_key;
    }

    @Override
    public String getTitle() {
        if(mContext == null){
            return null;
        }
        return mContext.getString(R.string.quickpage_toolbox_title);
    }

    @Override
    public boolean isVerticalResizable() {
        // An empty toolbox can never be resized vertically, whatever mVerticalResizable says.
        return mVerticalResizable && !isEmpty();
    }

    @Override
    public String getComponent() {
        // Package.toString() prefixes "package ", so this yields "package
        // com.ixlalor.opshelf.quickpage.data/com.ixlalor.opshelf.quickpage.data.ToolBoxGrid".
        return ToolBoxGrid.class.getPackage() + "/" + ToolBoxGrid.class.getCanonicalName();
    }

    @Override
    public void onAdd() {
    }

    @Override
    public void onRemove() {
        // Clearing the listener makes the next checkExtractor build a fresh extractor, so a later
        // loadData or bindItem still works.
        mExtractor.mListener = null;
        mToolBoxList.clear();
        mToolBoxListForGuide.clear();
        // unregister from Grid item provider
        HashSet<GridItemProvider.OnPackageUpdateListener> callBacks = GridItemProvider.sCallBacks;
        if (callBacks != null) {
            callBacks.remove(this);
        } else {
            Log.w("GridItemProvider", "unregisterRestoreListener: call back is null.");
        }
    }

    @Override
    public void loadData() {
        checkExtractor();
        // On the main thread, the read and bindItem are posted to the shelf task worker; on any
        // other thread both run at once. Either way a failure is only logged, and a failed read
        // leaves mToolBoxList unchanged.
        if (Looper.getMainLooper().isCurrentThread()) {
            TaskWorkerManager.get().getShelfTaskWorker().post(() -> {
                // read saved toolbox items
                try {
                    // This branch reads with mApplication and the other with mContext; both are
                    // the application context.
                    mToolBoxList = GridItemProvider.getToolBoxPackageItems(mApplication, "toolbox_package_items");

                    // after load prepare, do bind here
                    bindItem();
                } catch (Exception e) {
                    Log.w(TAG, "loadData: load fail. " + e.getMessage());
                    e.printStackTrace();
                }
            });
        } else {
            try {
                mToolBoxList = GridItemProvider.getToolBoxPackageItems(mContext, "toolbox_package_items");
                Log.d("loadData(): mToolBoxList", mToolBoxList.toString());

                // after load prepare, do bind here
                bindItem();
            } catch (Exception e) {
                Log.w(TAG, "loadData: load fail. " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void bindItem() {
        // Recreates the extractor if onRemove detached it.
        checkExtractor();

        // now ToolBoxList is prepare, do those update
        if (mExtractor != null) {
            mExtractor.load(mToolBoxList);
        } else {
            Log.w(TAG, "bindItem: Extractor is null.");
        }

        // listen for package updates
        HashSet<GridItemProvider.OnPackageUpdateListener> callBacks = GridItemProvider.sCallBacks;
        if (callBacks != null) {
            // Because this is a set, repeated bindItem calls register the grid only once.
            // The set is only changed on the main thread, where it is also read and edited.
            new Handler(Looper.getMainLooper()).post(() -> callBacks.add(this));
        } else {
            Log.w("GridItemProvider", "registerRestoreListener: call back is null.");
        }
    }

    public final void checkExtractor() {
        // A missing extractor, or one whose listener was cleared, is replaced with a new one that
        // has this grid as its listener.
        if (mExtractor == null || mExtractor.mListener == null) {
            mExtractor = new AsyncAssetExtractor(mContext, this);
        }
    }

    @Override
    public void onAssetExtracted(ShelfWorkspaceItemInfo info) {
    }

    @Override
    public void onAllAssetExtracted() {
        // A null list ends here without touching the view or the size.
        if (mToolBoxList == null) {
            Log.w(TAG, "ToolBoxGrid, onAllAssetExtracted: list is null.");
            return;
        }
        notifyToolBoxChanged();
    }

    public void notifyToolBoxChanged() {
        if (mViewHolder != null) {
            // Refreshes only this card's row in the adapter, which needs mCallback to be the
            // QuickPage.
            int adapterPos =  mViewHolder.getAdapterPosition();
            if (mCallback != null && ((QuickPage) mCallback).mQuickPageAdapter != null) {
                ((QuickPage) mCallback).mQuickPageAdapter.notifyItemChangedWithoutAnimations(adapterPos);
            }
        } else {
            Log.w(TAG, "notifyToolBoxChanged: mViewHolder is null.");
        }

        // responsible for update visible properly.
        int newSize;
        // Size follows the item count: with 4 columns, 0 items give 0, 3 items give 1 and 5 items
        // give 2.
        if (mToolBoxList.size() == 0) {
            newSize = 0;
        } else if (mToolBoxList.size() <= mColumnCount) {
            newSize = 1;
        } else {
            newSize = 2;
        }
        // A manual size is dropped once the list empties or the current size is 0, so this call
        // and later ones size the card from the count.
        if (mIsResized && (newSize == 0 || mSize == 0)) {
            mIsResized = false;
        }

        if (mIsResized) {
            Log.d(TAG, "item has manually resized, no need to update");
            return;
        }
        // notifyItemSizeChanged runs only when the size really changes.
        if (mSize != newSize) {
            mSize = newSize;
            notifyItemSizeChanged();
        }

        if (mViewHolder != null) {
            // Runs even when the size is unchanged, but not when a manual size is kept.
            mViewHolder.onItemViewAttached();
        }
    }

    @Override
    public boolean isEmpty() {
        return mToolBoxList.isEmpty();
    }

    /**
     * make size changes<br>
     * a manually chosen size takes precedence over the given one
     *
     * @param size size
     */
    @Override
    public void setSize(int size) {
        // without a manual size, ignore zero size
        if (getOnItemReSize() == 0) {
            if (size == 0) {
                return;
            }
            Log.i(TAG, "ToolBoxGrid.setSize" + mSize);
            mSize = size;
        } else {
            // A stored manual size wins over the argument, e.g. a stored 1 with setSize(2) keeps
            // 1.
            mSize = getOnItemReSize();
        }
    }

    public int getOnItemReSize() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
       // Returns 0 when nothing is stored, which callers read as not resized.
       int size = sp.getInt("toolboox_resize", 0);
        return size;
    }

    public void setOnItemReSize(int reSize) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // apply writes in the background, but getOnItemReSize sees the new value at once. Neither
        // mSize nor mIsResized changes here; they follow on the next setSize or construction.
        sp.edit().putInt("toolboox_resize", reSize).apply();
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "ToolBoxGrid{id=%d, size=%d, count=%d}",
                mId, mSize, mToolBoxList.size());
    }
}
