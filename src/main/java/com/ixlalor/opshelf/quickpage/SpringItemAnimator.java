/*
 * Extends the default item animator with a setter for a search bar, and sets the add duration to
 * the platform's medium animation time.
 */
package com.ixlalor.opshelf.quickpage;

import android.content.Context;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.quickpage.view.SearchBar;

/**
 * A {@link RecyclerView.ItemAnimator} that notifies the search bar when header/footer items
 * start and finish moving.
 */
public class SpringItemAnimator extends DefaultItemAnimator {
    public RecyclerView mRecyclerView;
    public SearchBar mSearchBar;

    public SpringItemAnimator(Context context, RecyclerView recyclerView) {
        mRecyclerView = recyclerView;

        // The resource value is read once here in milliseconds; later resource changes do not
        // affect this animator.
        setAddDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    public void animateSpringMove(final RecyclerView.ViewHolder holder, final int toY) {
        // Sets the offset at once with no animation; toY is a pixel translation from the holder's
        // laid-out position.
        holder.itemView.setTranslationY(toY);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onMoveFinished(RecyclerView.ViewHolder item) {
        super.onMoveFinished(item);
        // setSearchBar must have been called before any header/footer holder moves, since the
        // search bar is dereferenced here.
        if (item instanceof QuickPageAdapter.HeaderFooterViewHolder) {
            mSearchBar.onAnimateFinished(item);
        }
    }

    @Override
    public void onMoveStarting(RecyclerView.ViewHolder item) {
        super.onMoveStarting(item);
        if (item instanceof QuickPageAdapter.HeaderFooterViewHolder) {
            mSearchBar.onAnimateStarted(item);
        }
    }

    public void setSearchBar(final SearchBar searchBar) {
        mSearchBar = searchBar;
    }
}
