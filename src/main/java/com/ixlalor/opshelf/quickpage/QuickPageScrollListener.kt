/*
 * Tracks scrolling of the quick page's list to keep the adapter's scrolling flag current, open
 * card options once a requested scroll settles, and notify the search bar of vertical movement.
 * Dragging sets the flag and idle clears it; a pending mScrollOnDisplayOptions request is consumed
 * on the next idle state.
 */
package com.ixlalor.opshelf.quickpage

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.ixlalor.opshelf.quickpage.view.SearchBar
import com.ixlalor.opshelf.quickpage.view.viewholder.BaseViewHolder

internal class QuickPageScrollListener(private val quickPage: QuickPage) :
    RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            quickPage.mQuickPageAdapter!!.setQuickPageScrolling(true)
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            quickPage.mQuickPageAdapter!!.setQuickPageScrolling(false)
            if (quickPage.mScrollOnDisplayOptions) {
                // Cleared first so the options open at most once per request, even when no
                // attached holder is found for the editable item.
                quickPage.mScrollOnDisplayOptions = false
                val viewHolder: BaseViewHolder? =
                        quickPage.mToolView!!.findViewHolderForAdapterPosition(this.quickPage.mQuickPageAdapter!!.editableItem)
                            as BaseViewHolder?
                if (viewHolder != null && viewHolder.itemView.isAttachedToWindow) {
                    quickPage.highLightEditCard(viewHolder)
                    viewHolder.showCardOptions()
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        Log.d(SearchBar.LOG_TAG, "onScrolled dy = $dy")
        // Scrolls with dy 0, such as purely horizontal ones, do not notify the search bar.
        if (dy != 0) {
            quickPage.mSearchBar!!.onScroll()
        }
    }
}
