/*
 * Builds an image board with a button bar by running BaseImageBoard's full inflation and binding
 * and then adding the button bar step. The image, action bar and card actions are therefore bound
 * before the buttons, and mView exists before the bar looks up its buttons.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.view.View;

import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;

import net.ixlalor.shelf.card.GeneralCard;

public class BaseImageBoardWithButtonBar extends BaseImageBoard
        implements IButtonBarBoard, IImageCard {

    public BoardButtonBar mButtonBar;

    public BaseImageBoardWithButtonBar(View itemView,
                                SpringItemAnimator animator, QuickPageAdapter adapter) {
        super(itemView, animator, adapter);
    }

    @Override
    public void bindView(GeneralCard generalCard) {
        super.bindView(generalCard);

        mButtonBar.bindButtonActions(mContext, generalCard);
    }

    @Override
    public void inflateView(int layoutId) {
        super.inflateView(layoutId);
        mButtonBar = new BoardButtonBar(mView);
    }

}
