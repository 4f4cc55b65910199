/*
 * Binds a quick page item into a card cell of a staggered grid. bind re-parents the shared card
 * view into contentHolder and sizes the cell from the item's cardSize. It then calls the
 * BaseViewHolder hooks for attachment and editable layout. The header height is read once in the
 * constructor, and the animation hooks do nothing here.
 */
package com.ixlalor.opshelf.quickpage.view.viewholder;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;
import com.ixlalor.opshelf.quickpage.data.QuickPageItem;

public class QuickPageViewHolder extends BaseViewHolder {
    /**
     * Read once from resources and returned by getHeaderHeight.
     */
    public int mHeaderHeight;
    public QuickPageViewHolder(View view, SpringItemAnimator animator, QuickPageAdapter adapter) {
        super(view, animator, adapter);
        mHeaderHeight = mContext.getResources().getDimensionPixelOffset(
                R.dimen.quick_page_item_header_height);
        mContext.getResources().getInteger(
                android.R.integer.config_mediumAnimTime);
    }

    @Override
    public void bind(QuickPageItem item) {
        quickPageItem = item;
        contentHolder.removeAllViews();
        // A View can have only one parent, so the view from getParent() is detached from its
        // current group before being added here. All views of that group are removed, not just
        // this one.
        View parent = getParent();
        if (parent != null) {
            ViewGroup parentView = (ViewGroup) parent.getParent();
            if (parentView != null) {
                parentView.removeAllViews();
            }
        }
        contentHolder.addView(parent);
        // Size is applied only on the first bind or when cardSize changes. Rebinding to an item
        // with the same cardSize keeps the layout params already set.
        if (TextUtils.isEmpty(cardSize) ||
                (!TextUtils.isEmpty(cardSize) && !cardSize.equals(quickPageItem.cardSize))) {
            Log.d("QuickPageViewHolder", "Initial Size " + cardSize);
            Log.d("QuickPageViewHolder", "Applying size in the bind view holder");
            int[] cellSize = ShelfHelpers.getCellSize(quickPageItem.cardSize);
            // A null cell size means the card spans every column with its natural height;
            // otherwise it takes one grid slot with the given width and height.
            if (cellSize == null) {
                contentHolder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentHolder.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                StaggeredGridLayoutManager.LayoutParams lp =
                        (StaggeredGridLayoutManager.LayoutParams) container.getLayoutParams();
                lp.setFullSpan(true);
            } else {

                StaggeredGridLayoutManager.LayoutParams lp =
                        (StaggeredGridLayoutManager.LayoutParams) container.getLayoutParams();
                lp.setFullSpan(false);

                contentHolder.getLayoutParams().width = cellSize[0];
                contentHolder.getLayoutParams().height = cellSize[1];
            }

            // Cached so the next bind can skip resizing when the size is unchanged.
            cardSize = quickPageItem.cardSize;
        }
        // Called after the view is re-parented and sized, then the item is stored as the content
        // tag.
        onItemViewAttached();
        contentHolder.setTag(quickPageItem);
        updateItemEditableLayout();
        Log.d("QuickPageViewHolder", "bind " +
                quickPageItem.getViewType() +" " + "width : " +
                contentHolder.getLayoutParams().width + " " +
                "Height " + contentHolder.getLayoutParams().height +
                " " + hashCode() );

        if (dragHandle != null) {
            Log.d("QuickPageViewHolder", "dragHandle" + " - " + "width : " +
                    dragHandle.getLayoutParams().width + " " +
                    "Height " + dragHandle.getLayoutParams().height +
                    " " + dragHandle.hashCode() );
        }
    }

    @Override
    public void removePendingAnimations() {}

    @Override
    public void runPendingAnimations() {}

    @Override
    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    @Override
    public String[] getCardOptions() {
        return null;
    }
}
