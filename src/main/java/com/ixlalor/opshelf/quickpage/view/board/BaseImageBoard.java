/*
 * Shows a card with one large image loaded by Picasso from the card's image content style.
 * inflateView finds the image view after the base inflation. bindView binds the action bar and
 * actions, then starts the image load.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.view.View;
import android.widget.ImageView;

import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;
import com.squareup.picasso.Picasso;

import net.ixlalor.shelf.card.GeneralCard;
import net.ixlalor.shelf.card.ImageContentStyle;

public class BaseImageBoard extends BaseBoard implements IImageCard {

    public ImageView mImage;

    public BaseImageBoard(View itemView, SpringItemAnimator animator, QuickPageAdapter adapter) {
        super(itemView, animator, adapter);
    }

    @Override
    public void bindView(GeneralCard generalCard) {
        mActionBar.bindActionBar(generalCard);

        bindActions(generalCard);

        // The cast is unchecked, so only cards whose style is an ImageContentStyle may be bound to
        // this board.
        String imageUri = ((ImageContentStyle) generalCard.data.style).image;
        Picasso.get().load(imageUri).into(mImage, null);
    }

    @Override
    public void inflateView(int layoutId) {
        super.inflateView(layoutId);
        mImage = getView().findViewById(com.ixlalor.opshelf.quickpage.R.id.big_image);
    }
}
