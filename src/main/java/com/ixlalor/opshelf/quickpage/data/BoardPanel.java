/*
 * Represents a shelf card placed in a QuickPage slot. It holds the card's identity (provider,
 * channel token, tag, card id) and the attached board, and most item callbacks do nothing.
 * Equality and hashing use only provider, token and tag, so two panels for the same card match
 * regardless of slot id or card id. invalidateContent marks the panel for an update on its next
 * bind, and getPreferenceKey maps known providers to their settings keys.
 */
package com.ixlalor.opshelf.quickpage.data;

import android.content.ComponentName;

import androidx.annotation.NonNull;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.view.board.BaseBoard;

import java.util.Locale;
import java.util.Objects;

import net.ixlalor.shelf.card.GeneralCard;

public class BoardPanel extends QuickPageItem {
    public long mCardId;
    public String mProvider;
    public String mChannelToken;
    public int mCardTag;
    public boolean mRefreshOnNetworkChanged;
    public boolean mIsUpdateOnBindRequired;
    public BaseBoard mBoard;

    /**
     * Copies the identity from the card and takes the network-refresh flag from its data; panels
     * are never vertically resizable.
     */
    public BoardPanel(int id, @NonNull GeneralCard card){
        mId = id;
        mCardId = card.id;
        mProvider = card.provider;
        mChannelToken = card.channelToken;
        mCardTag = card.tag;
        mVerticalResizable = false;
        mRefreshOnNetworkChanged = card.data.refreshOnNetworkChanged;
    }

    /**
     * Leaves mRefreshOnNetworkChanged false, so NETWORK invalidation has no effect on panels built
     * this way.
     */
    public BoardPanel(int id, long cardId, @NonNull String provider, @NonNull String channelToken, int cardTag){
        mId = id;
        mCardId = cardId;
        mProvider = provider;
        mChannelToken = channelToken;
        mCardTag = cardTag;
        mVerticalResizable = false;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void bindItem() {

    }

    @Override
    public int getViewType() {
        return 6;
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public String getComponent() {
        return mProvider;
    }

    @Override
    public void setSize(int size) {

    }

    @Override
    public String getTitle() {
        // Requires mBoard to be attached, because the title comes from its action bar.
        return mBoard.getActionBar().getTitle().toString();
    }

    public enum RefreshCondition {
        NONE, NETWORK
    }

    @Override
    public void onAdd() {
        //NO-OP
    }

    @Override
    public void onRemove() {
        //NO-OP
    }

    /**
     * NETWORK marks the panel only if it refreshes on network changes, while NONE and any other
     * value always mark it. The flag is only set here, never cleared.
     */
    public void invalidateContent(RefreshCondition condition) {
        switch (condition){
            case NETWORK:
                if (mRefreshOnNetworkChanged){
                    mIsUpdateOnBindRequired = true;
                }
                break;
            case NONE:
            default:
                mIsUpdateOnBindRequired = true;
                break;
        }
    }

    @Override
    public @NonNull String toString() {
        return String.format(Locale.getDefault(), "BoardPanel{id=%d, provider=%s, token=%s," +
                        "cardId=%d, cardTag=%d, responsiveToNetworkChange=%b}", mId, mProvider, mChannelToken,
                mCardId, mCardTag, mRefreshOnNetworkChanged);

    }

    @Override
    public boolean isEmpty() {
        // A panel counts as empty until a board with a view is attached.
        return mBoard == null || mBoard.getView() == null;
    }

    @Override
    public int getIndex() {
        return mId;
    }

    @Override
    public int getPreferenceKey() {
        // Returns a string resource id for the two known providers, matched through
        // ShelfHelpers.isSameComponent, and 0 for any other provider.
        ComponentName quickNote = new ComponentName("com.ixlalor.note", "com.ixlalor.note.shelfcard.QuickNoteProvider");
        ComponentName opSports = new ComponentName("com.ixlalor.opsports", "com.ixlalor.opsports.SportCardProvider");
        if(ShelfHelpers.isSameComponent(quickNote, mProvider)){
            return R.string.pref_quick_note_key;
        }
        if(ShelfHelpers.isSameComponent(opSports, mProvider)){
            return R.string.pref_op_sports_card_key;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Compares the exact class, so an instance of a subclass never equals a BoardPanel.
        if (o == null || o.getClass() != BoardPanel.class) return false;
        BoardPanel comparable = (BoardPanel) o;

        return comparable.mCardTag == mCardTag && Objects.equals(comparable.mProvider, mProvider)
                && Objects.equals(comparable.mChannelToken, mChannelToken);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps the two consistent.
        return Objects.hash(mProvider, mChannelToken, mCardTag);
    }
}
