/*
 * Shows the board for an empty feed. It inflates its fixed blank layout as soon as it is
 * constructed, so unlike other boards it needs no separate inflateView call before use.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.view.View;
import android.widget.TextView;

import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.R;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;

public class BlankFeedsBoard extends BaseBoard {

    public BlankFeedsBoard(View itemView, SpringItemAnimator animator, QuickPageAdapter adapter) {
        super(itemView, animator, adapter);
        inflateView(R.layout.item_board_blank);
    }

    @Override
    public void inflateView(int layoutId) {
        super.inflateView(layoutId);
        TextView actionTip = getView().findViewById(R.id.actions_tip);
    }
}
