/*
 * Shows a text card with a button bar: the constructor inflates the layout and finds the text
 * view, and bindView lets the parent bind the shared parts before showing the content.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.view.View;
import android.widget.TextView;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;

import net.ixlalor.shelf.card.GeneralCard;
import net.ixlalor.shelf.card.TextContentStyle;

public class TextContentBoard extends BaseBoardWithButtonBar {
    public TextView mContent;

    public TextContentBoard(View view, SpringItemAnimator animator, QuickPageAdapter adapter) {
        super(view, animator, adapter);
        inflateView(R.layout.shelf_board_text);
        mContent = getView().findViewById(R.id.text_content);
    }

    @Override
    public void bindView(GeneralCard card) {
        super.bindView(card);
        // The card's style must be a TextContentStyle, or the cast throws ClassCastException.
        TextContentStyle style = (TextContentStyle) card.data.style;

        mContent.setText(style.content);
    }
}
