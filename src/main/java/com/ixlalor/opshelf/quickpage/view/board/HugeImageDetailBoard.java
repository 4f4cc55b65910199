/*
 * Huge-image board with a button bar that adds the style's content text to the base image layout;
 * getStyleType routes HUGE styles with an empty subtitle here.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.view.View;
import android.widget.TextView;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;

import net.ixlalor.shelf.card.GeneralCard;
import net.ixlalor.shelf.card.ImageContentStyle;

public class HugeImageDetailBoard extends BaseImageBoardWithButtonBar {

    public TextView mContent;

    public HugeImageDetailBoard(View view, SpringItemAnimator itemAnimator, QuickPageAdapter adapterCallBack) {
        super(view, itemAnimator, adapterCallBack);

        inflateView(R.layout.shelf_board_huge_image_detail);
    }

    @Override
    public void bindView(GeneralCard card) {
        super.bindView(card);
        // The cast holds only for cards classified IMAGE_HUGE_DETAILED; any other style throws
        // ClassCastException.
        ImageContentStyle style = (ImageContentStyle) card.data.style;
        mContent.setText(style.content);
    }

    @Override
    public void inflateView(int layoutId) {
        // Super must inflate first so that getView() returns the new layout.
        super.inflateView(layoutId);
        mContent = getView().findViewById(R.id.huge_image_detail_content);
    }
}
