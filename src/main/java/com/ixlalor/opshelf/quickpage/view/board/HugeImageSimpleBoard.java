/*
 * Huge-image board without a button bar that shows both the style's subtitle and its content;
 * getStyleType routes HUGE styles with a non-empty subtitle here.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.view.View;
import android.widget.TextView;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;

import net.ixlalor.shelf.card.GeneralCard;
import net.ixlalor.shelf.card.ImageContentStyle;

public class HugeImageSimpleBoard extends BaseImageBoard {

    public TextView mSubTitle;
    public TextView mContent;

    public HugeImageSimpleBoard(View view, SpringItemAnimator itemAnimator,
            QuickPageAdapter adapterCallBack) {
        super(view, itemAnimator, adapterCallBack);

        inflateView(R.layout.shelf_board_huge_image_simple);
    }

    @Override
    public void bindView(GeneralCard card) {
        super.bindView(card);
        // Expects an ImageContentStyle, which holds when the card was classified
        // IMAGE_HUGE_SIMPLE; other styles throw ClassCastException.
        ImageContentStyle style = (ImageContentStyle) card.data.style;
        mSubTitle.setText(style.subtitle);
        mContent.setText(style.content);
    }

    @Override
    public void inflateView(int layoutId) {
        // Views are looked up only after super inflates the layout, so both lookups search the new
        // content.
        super.inflateView(layoutId);
        mSubTitle = getView().findViewById(R.id.huge_image_subtitle);
        mContent = getView().findViewById(R.id.huge_image_simple_content);
    }
}
