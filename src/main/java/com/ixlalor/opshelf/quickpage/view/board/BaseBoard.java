/*
 * Inflates a card layout into the content holder, builds an action bar over it, and binds a
 * GeneralCard's click action and refresh broadcast. inflateView must run before any bindView,
 * because binding and clicks use the mView and mActionBar it sets. bindActions builds
 * mRefreshIntent and copies the card's refreshOnShow flag. onShow and onHide then broadcast that
 * same intent with an atShelf extra of true or false, and requestUpdate broadcasts it on demand,
 * creating it first if no card was bound.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.quickpage.view.QuickPageItemView;
import com.ixlalor.opshelf.quickpage.view.viewholder.BoardViewHolder;

import net.ixlalor.shelf.card.Card;
import net.ixlalor.shelf.card.GeneralCard;

public class BaseBoard extends BoardViewHolder implements IBaseBoard {
    public static final String TAG = BaseBoard.class.getSimpleName();

    public View mView;
    public QuickPageItemView mParent;
    public IActionBarBoard mActionBar;

    public Intent mRefreshIntent;
    public boolean mRefreshOnShow;

    public BaseBoard(View itemView, SpringItemAnimator animator,
              QuickPageAdapter adapter) {
        super(itemView, animator, adapter);
        // mParent is the view that inflated layouts attach to, so inflateView has to be called
        // after construction.
        mParent = itemView.findViewById(com.ixlalor.opshelf.quickpage.R.id.content_holder);
    }

    /**
     * Clicks on the whole card run the card's primary action and are dropped while the action bar
     * is refreshing. A missing action or intent clears any listener left from a previous bind.
     */
    public void bindActions(GeneralCard generalCard) {
        Card.Action applyAction = generalCard.data.primaryAction;
        if (applyAction != null && applyAction.intent != null) {
            mView.setOnClickListener(view ->
            {
                if (mActionBar.isRefreshing()) {
                    Log.d(TAG, "skip primary action on item is refreshing");
                    return;
                }
                Card.Action.performAction(mContext, applyAction);
            });
        } else {
            Log.d(TAG, "no primary action found");
            mView.setOnClickListener(null);
        }

        // Rebuilt on every bind so that later show, hide and update broadcasts go to this card's
        // channel and provider.
        createRefreshIntent(generalCard);

        //decide refresh on show
        mRefreshOnShow = generalCard.data.refreshOnShow;
    }

    public void bindView(GeneralCard generalCard) {
        mActionBar.bindActionBar(generalCard);
        bindActions(generalCard);
    }

    /**
     * Binds only the title and icon of an app. No actions or refresh intent are set, so
     * mRefreshOnShow keeps whatever value an earlier card bind left.
     */
    public void bindView(@NonNull ResolveInfo resolveInfo) {
        mActionBar.bindActionBar(resolveInfo);
    }

    @SuppressLint("WrongConstant")
    public final void createRefreshIntent(GeneralCard generalCard) {
        mRefreshIntent =
                new Intent("net.ixlalor.shelf.action.CARD_UPDATE");
        mRefreshIntent.putExtra("channelToken",
                generalCard.channelToken);
        mRefreshIntent.putExtra("tag", generalCard.tag);
        mRefreshIntent.addFlags(1048576);
        mRefreshIntent.setComponent(
                ComponentName.unflattenFromString(generalCard.provider));
    }

    public IActionBarBoard getActionBar() {
        return mActionBar;
    }

    public Context getContext() {
        return mContext;
    }

    public View getView() {
        return mView;
    }

    public void inflateActionBar() {
        mActionBar = new BoardActionBar(getContext(), mView);
    }

    public void inflateView(int layoutId) {
        // inflate with a non-null root attaches the layout and returns the root, so mView is
        // mParent itself and later findViewById calls search the whole holder. The action bar
        // looks up its views in mView, so it is created right after.
        mView = LayoutInflater.from(mContext).inflate(layoutId, mParent);
        inflateActionBar();
    }

    @Override
    public void onHide() {
        // The same intent object is reused, so this atShelf value overwrites the one put by
        // onShow.
        if (mRefreshOnShow) {
            /* Notify service app that card of this channel leaves shelf */
            mRefreshIntent.putExtra("atShelf", false);
            mContext.sendBroadcast(mRefreshIntent);
        }
    }

    @Override
    public void onShow() {
        if (mRefreshOnShow) {
            /* Notify service app that card of this channel shows in shelf */
            mRefreshIntent.putExtra("atShelf", true);
            mContext.sendBroadcast(mRefreshIntent);
        }
    }

    public void requestUpdate(GeneralCard generalCard) {
        if (Utilities.sOneplusDebug) {
            Log.d(TAG, "request update for channel: " + generalCard.channelToken);
        }

        // Once an intent exists it is reused, so the generalCard argument only matters on the
        // first call. The broadcast also carries any atShelf extra left by onShow or onHide.
        if (null == mRefreshIntent) {
            createRefreshIntent(generalCard);
        }
        mContext.sendBroadcast(mRefreshIntent);
    }
}
