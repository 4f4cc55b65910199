/*
 * Binds a quick-page board panel to its view. It links the panel to this holder and looks up the
 * panel's card data. With card data, it sizes the cell and grid span and binds the board from the
 * card. Without card data, it falls back to the provider's BoardInfo. The panel is stored as the
 * content holder's tag, and getCardOptions and onOptionSelectedInternal read it back to build and
 * act on a menu of customize, remove and resize options.
 */
package com.ixlalor.opshelf.quickpage.view.viewholder;

import android.content.ComponentName;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.quickpage.GeneralCardManager;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;
import com.ixlalor.opshelf.quickpage.data.BoardPanel;
import com.ixlalor.opshelf.quickpage.data.QuickPageItem;
import com.ixlalor.opshelf.quickpage.view.BoardInfo;
import com.ixlalor.opshelf.quickpage.view.board.BaseBoard;

import net.ixlalor.shelf.card.Card;
import net.ixlalor.shelf.card.GeneralCard;

import java.util.List;

/**
 * Concrete subclasses must also extend BaseBoard, since bind casts this holder to it.
 */
public abstract class BoardViewHolder extends BaseViewHolder {

    public static final String TAG = BoardViewHolder.class.getSimpleName();

    public BoardViewHolder(View itemView, SpringItemAnimator animator, QuickPageAdapter adapter) {
        super(itemView, animator, adapter);
    }

    /**
     * Both pending-animation hooks are final no-ops, so no board subclass takes part in the
     * animator's pending animations.
     */
    @Override
    public final void removePendingAnimations() {
        // do nothing
    }

    @Override
    public final void runPendingAnimations() {
        // do nothing
    }

    @Override
    public void bind(QuickPageItem item) {
        // The item must be a BoardPanel, or the cast below throws. The panel keeps a reference
        // back to this board so onItemViewAttached can reach its action bar.
        quickPageItem = item;
        BoardPanel boardPanel = (BoardPanel) item;
        BaseBoard board = (BaseBoard) this;
        boardPanel.mBoard = board;
        FrameLayout boardContainer = (FrameLayout) board.itemView;

        if (boardPanel.mBoard != null) {
            // Refreshing is paused here and resumed by onItemViewAttached at the end of bind.
            boardPanel.mBoard.getActionBar().stopRefreshing();
        }
        // Find GeneralCard by cardId
        GeneralCard generalCard = GeneralCardManager.getInstance(mContext).getCardData(boardPanel.mCardId);

        if (generalCard == null) {// Card is null, bind board with its provider
            Log.d(TAG, "cannot find card data for bind: position=" + getAdapterPosition());
            // Without card data, the panel's provider string is parsed as a flattened component
            // name and compared with each known BoardInfo channel. The first match supplies the
            // provider the board binds to.
            ComponentName componentName = null;
            String providerName = boardPanel.mProvider;
            if (providerName != null) {
                componentName = ComponentName.unflattenFromString(providerName);
            }
            List<BoardInfo> boardInfoList = GeneralCardManager.getInstance(mContext).mBoardInfoList;
            BoardInfo boardInfo = null;
            for (BoardInfo i : boardInfoList) {
                ComponentName componentName2 = ComponentName.unflattenFromString(i.channel);
                if (ShelfHelpers.isSameComponent(componentName, componentName2)) {
                    boardInfo = i;
                    break;
                }
            }
            if (boardInfo != null) {
                board.bindView(boardInfo.provider);
            } else {
                // With no matching BoardInfo the board is not bound, but the tag and layout steps
                // below still run.
                Log.d(TAG, "boardInfo is null don't bindView, and component = " + providerName);
            }
        } else {
            boolean bUpdate;
            // The update flag is one-shot and is cleared when consumed. Only the first bind after
            // it is set asks the board to update; later rebinds just bind.
            if (boardPanel.mIsUpdateOnBindRequired) {
                bUpdate = true;
                boardPanel.mIsUpdateOnBindRequired = false;
            } else {
                bUpdate = false;
            }

            if (bUpdate) {
                board.requestUpdate(generalCard);
            }
            cardSize = generalCard.data.cardSize;
            // A null cell size makes the card take the whole row, with full span, parent width and
            // content height. Otherwise result[0] and result[1] are the fixed width and height,
            // and the card shares the row.
            int[] result = ShelfHelpers.getCellSize(cardSize);
            if (result == null) {
                contentHolder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentHolder.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                StaggeredGridLayoutManager.LayoutParams lp =
                        (StaggeredGridLayoutManager.LayoutParams) container.getLayoutParams();
                lp.setFullSpan(true);
            } else {
                contentHolder.getLayoutParams().width = result[0];
                contentHolder.getLayoutParams().height = result[1];
                StaggeredGridLayoutManager.LayoutParams lp =
                        (StaggeredGridLayoutManager.LayoutParams) container.getLayoutParams();
                lp.setFullSpan(false);
            }

            // bindView
            board.bindView(generalCard);
            // Copied so the panel records whether this card wants a refresh when the network
            // changes.
            boardPanel.mRefreshOnNetworkChanged = generalCard.data.refreshOnNetworkChanged;
        }


        onItemViewAttached();

        // getCardOptions and onOptionSelectedInternal find the panel through this tag, so it is
        // set on every bind.
        contentHolder.setTag(item);
        updateItemEditableLayout();
    }

    @Override
    public void onItemViewAttached() {
        // Resumes the refreshing that bind paused, then requests layout so the size changes made
        // in bind take effect.
        if (quickPageItem != null && ((BoardPanel) quickPageItem).mBoard != null) {
            ((BoardPanel) quickPageItem).mBoard.getActionBar().resumeRefreshing();
        }

        container.requestLayout();
    }

    @Override
    public String[] getCardOptions() {
        // A customize action adds Customize first. Supported sizes add a resize entry: expand to
        // 4x2 when the size is exactly 2*2, fold to 2x2 for any other size. For example, a 2*2
        // card with both gets Customize, Remove and Expand. Null is returned when the tag is not a
        // panel or the card data is missing.
        if (contentHolder.getTag() instanceof BoardPanel) {
            BoardPanel boardPanel = (BoardPanel) contentHolder.getTag();
            GeneralCardManager cardManager = GeneralCardManager.getInstance(mContext);
            GeneralCard card = cardManager.getCardData(boardPanel.mCardId);
            if (card != null) {
                if (card.data.customizeCardAction == null && card.data.mSupportedCardSizes == null) {
                    return new String[]{mContext.getString(R.string.menu_remove)};
                } else if (card.data.customizeCardAction == null) {
                    if ("2*2".equals(card.data.cardSize)) {
                        return new String[]{
                                mContext.getString(R.string.menu_remove),
                                mContext.getString(R.string.expand_card_size, "4x2")};
                    } else {
                        return new String[]{
                                mContext.getString(R.string.menu_remove),
                                mContext.getString(R.string.fold_card_size, "2x2")};
                    }
                } else if (card.data.mSupportedCardSizes == null) {
                    return new String[]{
                            mContext.getString(R.string.customize),
                            mContext.getString(R.string.menu_remove)};
                } else {
                    if ("2*2".equals(card.data.cardSize)) {
                        return new String[]{
                                mContext.getString(R.string.customize),
                                mContext.getString(R.string.menu_remove),
                                mContext.getString(R.string.expand_card_size, "4x2")};
                    } else {
                        return new String[]{
                                mContext.getString(R.string.customize),
                                mContext.getString(R.string.menu_remove),
                                mContext.getString(R.string.fold_card_size, "2x2")};
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onOptionSelectedInternal(String option) {
        if (contentHolder.getTag() instanceof BoardPanel) {
            // Perform the selected card operation
            BoardPanel boardPanel = (BoardPanel) contentHolder.getTag();
            GeneralCardManager cardManager = GeneralCardManager.getInstance(mContext);
            GeneralCard generalCard = cardManager.getCardData(boardPanel.mCardId);
            // Options are matched by their localized label text, so these strings and arguments
            // must match those built in getCardOptions. Remove has no branch here.
            if (mContext.getString(R.string.customize).equals(option)) {
                Card.Action.performAction(mContext, generalCard.data.customizeCardAction);
            } else if (mContext.getString(R.string.expand_card_size, "4x2").equals(option)) {
                // Expanding asks GeneralCardManager to resize from 2*2 to 4*x, and folding asks
                // for the reverse.
                GeneralCardManager.getInstance(mContext).notifyResize(mContext, generalCard, "2*2",
                        "4*x");
            } else if (mContext.getString(R.string.fold_card_size, "2x2").equals(option)) {
                GeneralCardManager.getInstance(mContext).notifyResize(mContext, generalCard, "4*x",
                        "2*2");
            }
        }
    }
}
