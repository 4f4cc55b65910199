/*
 * Hosts a nested RecyclerView of configurable cards as one row of the quick page. bind reloads the
 * list adapter's data, attaches the adapter and applies visibility. onHide calls refresh to reload
 * the data and lay the row out again. Whether the row shows is read from a shared preference on
 * each bind and refresh.
 */
package com.ixlalor.opshelf.quickpage.view.viewholder;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.quickpage.data.QuickPageItem;

public class ConfigurableCardViewHolder extends QuickPageViewHolder implements IHeaderViewHolder,
        View.OnClickListener {

    public static final String TAG = ConfigurableCardViewHolder.class.getSimpleName();

    public ConfigurableListAdapter mListAdapter;
    public RecyclerView mRecyclerView;

    /**
     * The base is built with null arguments, so mListAdapter and mRecyclerView must be assigned
     * before bind, which dereferences them.
     */
    protected ConfigurableCardViewHolder() {
        super(null, null, null);
    }

    @Override
    public ViewGroup getParent() {
        return mItemView;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void bind(QuickPageItem item) {
        super.bind(item);
        Log.i(TAG, "bindViewHolder, mItemView=("
                + mItemView.getMeasuredWidth()
                + ","
                + mItemView.getMeasuredHeight()
                + ")");
        mListAdapter.reloadCardsData();
        mRecyclerView.setAdapter(mListAdapter);
        updateVisibility();
    }

    @Override
    public void onClick(View v) {

    }

    public void refresh() {
        if (mListAdapter != null) {
            mListAdapter.reloadCardsData();
            updateVisibility();
            // The outer adapter is notified so the row's changed height is laid out again. Nothing
            // happens while mListAdapter is null.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void updateVisibility() {
        // The preference defaults to true, so the row stays hidden unless it is set to false.
        // Hiding sets GONE and height 0 so the slot takes no space. The cast requires the item
        // view to sit directly in a RecyclerView.
        boolean shouldHide = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("quick_page_configurable_card_should_hide", true);
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (shouldHide) {
            Log.w(TAG, "hide list view");
            itemView.setVisibility(View.GONE);
            lp.height = 0;
            lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
        } else {
            Log.w(TAG, "show list view");
            lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        }
        itemView.setLayoutParams(lp);
    }

    @Override
    public void onShow() {
        Log.d(TAG, "onShow");
    }

    @Override
    public void onHide() {
        Log.d(TAG, "onHide");
        refresh();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
    }
}
