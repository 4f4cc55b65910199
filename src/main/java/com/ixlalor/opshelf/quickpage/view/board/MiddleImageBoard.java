/*
 * Middle-size image board that adds one text line, filled from the style's content; getStyleType
 * sends MEDIUM image styles here.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.view.View;
import android.widget.TextView;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;

import net.ixlalor.shelf.card.GeneralCard;
import net.ixlalor.shelf.card.ImageContentStyle;

public class MiddleImageBoard extends BaseImageBoard implements IImageCard {

    public TextView mSubTitle;

    public MiddleImageBoard(View view, SpringItemAnimator itemAnimator, QuickPageAdapter adapterCallBack) {
        super(view, itemAnimator, adapterCallBack);

        inflateView(R.layout.shelf_board_middle_image);
    }

    @Override
    public void bindView(GeneralCard card) {
        super.bindView(card);
        // Casts without checking, so it relies on the card having been classified IMAGE_MIDDLE.
        ImageContentStyle style = (ImageContentStyle) card.data.style;
        mSubTitle.setText(style.content);
    }

    @Override
    public void inflateView(int layoutId) {
        super.inflateView(layoutId);
        // Runs after super has inflated the layout, so the lookup finds the content view.
        mSubTitle = mView.findViewById(R.id.middle_image_content);
    }
}
