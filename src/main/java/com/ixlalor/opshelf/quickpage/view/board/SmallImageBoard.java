/*
 * Shows an image card with a button bar plus a line of text. inflateView is overridden so the text
 * view is looked up as part of inflation. bindView runs the shared binding first, then sets the
 * text from the card's ImageContentStyle.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.view.View;
import android.widget.TextView;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;

import net.ixlalor.shelf.card.GeneralCard;
import net.ixlalor.shelf.card.ImageContentStyle;

public class SmallImageBoard extends BaseImageBoardWithButtonBar implements IButtonBarBoard {
    public TextView mContent;

    public SmallImageBoard(View view, SpringItemAnimator animator, QuickPageAdapter adapter) {
        super(view, animator, adapter);
        inflateView(R.layout.shelf_board_small_image);
    }

    @Override
    public void bindView(GeneralCard card) {
        super.bindView(card);
        // Assumes the card's style is an ImageContentStyle; any other style type throws
        // ClassCastException.
        ImageContentStyle style = (ImageContentStyle) card.data.style;
        mContent.setText(style.content);
    }

    @Override
    public void inflateView(int layout) {
        super.inflateView(layout);
        // mContent is found right after the parent inflates, so it exists before the constructor
        // returns and before bindView uses it.
        mContent = getView().findViewById(R.id.small_content);
    }
}
