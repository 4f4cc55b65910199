/*
 * Board that renders a ListViewStyle card as a list. bindView binds the header and actions and
 * turns each style item into a ListItem for ListViewBoardAdapter. It then wires row clicks to each
 * item's action and sets the ListView's height by measuring its first rows by hand.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;
import com.ixlalor.opshelf.quickpage.view.board.ListViewBoardAdapter.ListItem.ITEM_TYPE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.ixlalor.shelf.card.Card;
import net.ixlalor.shelf.card.GeneralCard;
import net.ixlalor.shelf.card.ListViewStyle;

public class ListBoard extends BaseBoard {

    public ListView mListView;

    public ListBoard(View view, SpringItemAnimator itemAnimator, QuickPageAdapter adapterCallBack) {
        super(view, itemAnimator, adapterCallBack);
        inflateView(R.layout.shelf_board_list_view);

        mListView = getView().findViewById(R.id.list_view);
    }

    @Override
    public void bindView(GeneralCard card) {
        mActionBar.bindActionBar(card);

        bindActions(card);

        ListViewStyle style = (ListViewStyle) card.data.style;
        List<ListViewBoardAdapter.ListItem> itemList = new ArrayList<>();
        ListViewStyle.Item styleItem;
        // Items with an empty subtitle are skipped. Otherwise the row kind follows content and
        // icon: no content and no icon gives TYPE_TITLE, icon only gives TYPE_ICON, content only
        // gives TYPE_CONTENTS, and both give TYPE_RICH.
        for (Iterator localIterator = style.items.iterator(); localIterator.hasNext(); ) {
            styleItem = (ListViewStyle.Item) localIterator.next();
            ListViewBoardAdapter.ListItem item = null;
            if (TextUtils.isEmpty(styleItem.subtitle)) {
                //do nothing
            } else if (TextUtils.isEmpty(styleItem.content)) {
                if (TextUtils.isEmpty(styleItem.icon)) {
                    item = new ListViewBoardAdapter.ListItem(ITEM_TYPE.TYPE_TITLE,
                            null, styleItem.subtitle, null);
                } else {
                    item = new ListViewBoardAdapter.ListItem(ITEM_TYPE.TYPE_ICON,
                            Uri.parse(styleItem.icon), styleItem.subtitle, null);
                }
            } else if (TextUtils.isEmpty(styleItem.icon)) {
                item = new ListViewBoardAdapter.ListItem(ITEM_TYPE.TYPE_CONTENTS,
                        null, styleItem.subtitle, styleItem.content);
            } else {
                item = new ListViewBoardAdapter.ListItem(ITEM_TYPE.TYPE_RICH,
                        Uri.parse(styleItem.icon), styleItem.subtitle, styleItem.content);
            }
            if (styleItem.action != null && item != null) {
                item.action = styleItem.action;
            }
            // Only kept items enter itemList, so list positions match adapter positions in the
            // click handler.
            if (item != null) {
                itemList.add(item);
            }
        }

        Context context = getContext();
        final ListViewBoardAdapter adapter = new ListViewBoardAdapter(context, itemList);
        mListView.setAdapter(adapter);
        // Looks up the action by the clicked position; rows without an action do nothing.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Card.Action action = adapter.mItemList.get(position).action;
            if (action != null) {
                Card.Action.performAction(mContext, action);
            }
        });

        // set list view height
        int maxListCount = 6;
        // The height sums the measured rows plus one divider per row, for at most six rows. For
        // example, three rows of 120 px with a 2 px divider give 3 × (120 + 2) = 366 px. A list of
        // ten rows is sized for six, so the remaining rows must be scrolled to.
        int preHeight, totalHeight = 0;
        int countForMeasure = adapter.getCount();

        countForMeasure = Math.min(countForMeasure, maxListCount);

        // An empty list leaves the layout params untouched, so the height from any earlier bind
        // stays.
        if (countForMeasure > 0) {
            int divHight = mListView.getDividerHeight();
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            params.height = 0;
            for (int i = 0; i < countForMeasure; i++) {
                View listItem = adapter.getView(i, null, mListView);
                // Measuring with spec 0 (UNSPECIFIED) lets each freshly inflated row report its
                // natural height.
                listItem.measure(0, 0);
                preHeight = params.height;
                totalHeight = listItem.getMeasuredHeight();

                params.height = preHeight + totalHeight + divHight;
            }

            mListView.setLayoutParams(params);
            mListView.requestLayout();
        }
    }
}
