/*
 * Adds a BoardButtonBar of positive, negative and neutral buttons to a BaseBoard. inflateView
 * builds the button bar after the base view and action bar exist. bindView repeats the base
 * binding of action bar and actions, then binds the buttons, so inflateView must come first.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.view.View;

import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;

import net.ixlalor.shelf.card.GeneralCard;

public class BaseBoardWithButtonBar extends BaseBoard
        implements IButtonBarBoard {

    public BoardButtonBar mButtonBar;

    public BaseBoardWithButtonBar(View itemView, SpringItemAnimator animator,
                           QuickPageAdapter adapter) {
        super(itemView, animator, adapter);
    }

    @Override
    public void bindView(GeneralCard generalCard) {
        mActionBar.bindActionBar(generalCard);
        bindActions(generalCard);

        mButtonBar.bindButtonActions(mContext, generalCard);
    }

    @Override
    public void inflateView(int layoutId) {
        super.inflateView(layoutId);
        mButtonBar = new BoardButtonBar(mView);
    }

}
