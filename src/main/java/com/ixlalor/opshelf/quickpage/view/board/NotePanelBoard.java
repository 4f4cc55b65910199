/*
 * Renders a note card in one of two layouts. In the quick-note layout only the header is shown,
 * with an icon and a large title. In the regular layout the header, content text, update time and
 * reminder button are each shown or hidden depending on which style fields are filled. Because
 * views are reused across cards, bindView resets state on every call: it cancels a pending icon
 * load held in mInfo's tag, recomputes mIsQuickNote from the card's provider, and saves
 * visibilities to markArray so it can request a layout if any of them changed. The reminder's
 * action is kept as the button's tag and run by onClick.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import net.ixlalor.shelf.card.Card;
import net.ixlalor.shelf.card.GeneralCard;
import net.ixlalor.shelf.card.NotePanelStyle;

public class NotePanelBoard extends BaseBoard implements View.OnClickListener {

    public static final String TAG = NotePanelBoard.class.getSimpleName();
    public LinearLayout mHeader;
    public TextView mContent;
    public RelativeLayout mInfo;
    public TextView mUpdateTime;
    public TextView mButtonReminder;

    // quicknote need a icon, so it is different from other cards.
    public boolean mIsQuickNote;

    // We need to request board layout if its state changed,
    // remember original state in bindView().
    public int[] markArray = new int[3];

    // Header height and title start padding from the inflated layout, restored for titled notes.
    private int mHeaderHeight;
    private int mTitlePaddingStart;

    /**
     * Reads the header height and title start padding once, from the freshly inflated layout,
     * before any bind changes them. The quick-note branch overwrites both, so these saved values
     * are what the titled branch restores. mIsQuickNote starts true until the first bindView
     * recomputes it.
     */
    public NotePanelBoard(View view, SpringItemAnimator animator, QuickPageAdapter adapter) {
        super(view, animator, adapter);
        inflateView(R.layout.shelf_board_note);
        mHeader = getView().findViewById(R.id.note_header);
        mContent = getView().findViewById(R.id.note_content);
        mInfo = getView().findViewById(R.id.note_info);
        mUpdateTime = getView().findViewById(R.id.note_update_time);
        mButtonReminder = getView().findViewById(R.id.note_button_reminder);
        mHeaderHeight = mHeader.getLayoutParams().height;
        TextView headerTitle = mHeader.findViewById(R.id.note_header_title);
        mTitlePaddingStart = headerTitle.getPaddingStart();
        mIsQuickNote = true;
    }

    @Override
    public void bindView(GeneralCard card) {
        // The action bar is bound first because the title tested at the no-title check is read
        // back from it.
        mActionBar.bindActionBar(card);
        bindActions(card);

        // Both casts assume a NotePanelStyle card and the BoardNoteActionBar created in
        // inflateActionBar; any other type throws ClassCastException.
        NotePanelStyle style = (NotePanelStyle) card.data.style;
        BoardNoteActionBar actionBar = (BoardNoteActionBar) mActionBar;
        ViewGroup.MarginLayoutParams headerLP = Utilities.getMarginLayoutParams(mHeader.getLayoutParams());
        ViewGroup.MarginLayoutParams contentLP = Utilities.getMarginLayoutParams(mContent.getLayoutParams());
        ViewGroup.MarginLayoutParams infoLP = Utilities.getMarginLayoutParams(mInfo.getLayoutParams());

        // Hide the button and cancel any icon request still pending from a previously bound card,
        // so a late callback cannot show that card's button on this reused view.
        mButtonReminder.setVisibility(View.GONE);
        if (mInfo.getTag() instanceof Target) {
            Picasso.get().cancelRequest((Target) mInfo.getTag());
            mInfo.setTag(null);
        }

        // The provider string is a flattened component name; a card is a quick note only when it
        // matches this package and class.
        mIsQuickNote = ShelfHelpers.isSameComponent(ComponentName.unflattenFromString(card.provider),
                "com.ixlalor.note", "com.ixlalor.note.shelfcard.QuickNoteProvider");

        // Index 0 holds the header's visibility, 1 the info row's and 2 the content's; the end of
        // bindView compares against these values.
        if (mHeader != null) {
            markArray[0] = mHeader.getVisibility();
        }
        if (mInfo != null) {
            markArray[1] = mInfo.getVisibility();
        }
        if (mContent != null) {
            markArray[2] = mContent.getVisibility();
        }


        if (mIsQuickNote) {
            // An empty icon URI hides the icon and logs a warning, but the title is still shown.
            if (TextUtils.isEmpty(style.iconUri)) {
                Log.w(TAG, "invalid icon");
                actionBar.mIcon.setVisibility(View.GONE);
            } else {
                actionBar.bindIcon(style.iconUri);
            }

            // Quick notes use zero top margin and their own end margin and height; the titled
            // branch restores the saved mHeaderHeight.
            headerLP.topMargin = 0;
            headerLP.setMarginEnd(Utilities.getDimensionPixelNormalized(mContext, R.dimen.shelf_card_note_panel_header_margin_end));
            headerLP.height = Utilities.getDimensionPixelNormalized(mContext, R.dimen.shelf_card_note_panel_header_height);

            ((BoardNoteActionBar) mActionBar).mTitle
                    .setTextAppearance(R.style.ShelfNoteTitleLargeText);
            TextView title = mHeader.findViewById(R.id.note_header_title);
            title.setTextColor(title.getResources().getColor(R.color.shelf_card_note_text_color));
            // The start padding is set to 0 here; the titled branch puts mTitlePaddingStart back.
            title.setPaddingRelative(
                    0,
                    title.getPaddingTop(),
                    title.getPaddingEnd(),
                    title.getPaddingBottom());
            mHeader.setVisibility(View.VISIBLE);

            // A quick note shows only its header, so the content is cleared and the content, info
            // row and reminder are hidden.
            mContent.setText(null);
            mContent.setVisibility(View.GONE);
            mInfo.setVisibility(View.GONE);
            mButtonReminder.setVisibility(View.GONE);
        } else {
            // With no title, the header is hidden and the content takes the large title text
            // style, with margins from the no-title dimensions.
            if (TextUtils.isEmpty(actionBar.getTitle())) {
                contentLP.topMargin = Utilities.getDimensionPixelNormalized(mContext,
                        R.dimen.shelf_card_note_panel_content_margin_top_no_title);
                infoLP.topMargin = Utilities.getDimensionPixelNormalized(mContext,
                        R.dimen.shelf_card_note_panel_info_margin_top_no_title);

                mContent.setTextAppearance(R.style.ShelfNoteTitleLargeText);
                mContent.setTextColor(mContent.getResources().getColor(R.color.shelf_card_note_text_color));
                mHeader.setVisibility(View.GONE);
            } else {
                // With a title, each view gets the with-title margins and its own requestLayout,
                // and the header height returns to the value saved at construction.
                headerLP.topMargin = Utilities.getDimensionPixelNormalized(mContext,
                        R.dimen.shelf_card_note_panel_header_margin_top_with_content);
                headerLP.setMarginEnd(Utilities.getDimensionPixelNormalized(mContext,
                        R.dimen.shelf_card_note_panel_content_margin_end));
                headerLP.height = mHeaderHeight;
                mHeader.setLayoutParams(headerLP);
                mHeader.requestLayout();

                contentLP.topMargin = Utilities.getDimensionPixelNormalized(mContext,
                        R.dimen.shelf_card_note_panel_content_margin_top_with_title);
                mContent.setLayoutParams(contentLP);
                mContent.requestLayout();

                infoLP.topMargin = Utilities.getDimensionPixelNormalized(mContext,
                        R.dimen.shelf_card_note_panel_info_margin_top_with_title);
                mInfo.setLayoutParams(infoLP);
                mInfo.requestLayout();

                ((BoardNoteActionBar) mActionBar).mTitle
                        .setTextAppearance(R.style.ShelfNoteTitleText);
                TextView title = mHeader.findViewById(R.id.note_header_title);
                title.setTextColor(title.getResources().getColor(R.color.shelf_card_note_text_color));
                title.setPaddingRelative(
                        mTitlePaddingStart,
                        title.getPaddingTop(),
                        title.getPaddingEnd(),
                        title.getPaddingBottom());
                mHeader.setVisibility(View.VISIBLE);

                mContent.setTextAppearance(R.style.ShelfNoteContentText);
                mContent.setTextColor(mContent.getResources()
                        .getColor(R.color.shelf_card_note_text_color));

                // The icon is used only by quick notes, so it is hidden for titled regular notes.
                actionBar.mIcon.setVisibility(View.GONE);
            }

            // Content is shown only when non-empty; a title-less note with empty content therefore
            // shows neither header nor content.
            if (!TextUtils.isEmpty(style.content)) {
                mContent.setText(style.content);
                mContent.setVisibility(View.VISIBLE);
            } else {
                mContent.setVisibility(View.GONE);
            }

            // The reminder needs all three of these: a button object, an icon URI and text. It
            // stays hidden (from the reset above) until its icon has loaded.
            if (null != style.reminderButton &&
                    !TextUtils.isEmpty(style.reminderButton.iconUri) &&
                    !TextUtils.isEmpty(style.reminderButton.text)) {
                final NotePanelStyle.ActionButton reminder = style.reminderButton;
                // The target is also stored in mInfo's tag, which lets the next bindView cancel
                // it.
                Target reminderIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Drawable icon = new BitmapDrawable(
                                mContext.getResources(), bitmap);

                        mButtonReminder.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                icon, null, null, null);
                        mButtonReminder.setText(reminder.text);
                        mButtonReminder.setTextColor(reminder.color);
                        mButtonReminder.setTag(reminder.action);
                        mButtonReminder.setOnClickListener(NotePanelBoard.this);
                        mButtonReminder.setVisibility(View.VISIBLE);
                        // The info row is made visible here because the update-time step below may
                        // already have hidden it when the load finishes later.
                        mInfo.setVisibility(View.VISIBLE);
                        mInfo.setTag(null);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // On failure only the button is hidden; the info row keeps whatever
                        // visibility the update-time step gave it.
                        Log.e(TAG, "cannot load action button icon for '"
                                + reminder.text
                                + "', hide this button");
                        // hide button
                        mInfo.setTag(null);
                        mButtonReminder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        // keep a strong reference to the target while loading
                        mInfo.setTag(this);
                    }
                };

                Picasso.get().load(Uri.parse(reminder.iconUri)).into(reminderIconTarget);
            }

            // With no update time, the info row is hidden unless the reminder is already visible.
            // That happens only if Picasso served the icon from its memory cache, which calls
            // onBitmapLoaded synchronously inside into().
            if (TextUtils.isEmpty(style.updateTime)) {
                mUpdateTime.setText(null);
                mUpdateTime.setVisibility(View.GONE);
                if (mButtonReminder.getVisibility() != View.VISIBLE) {
                    mInfo.setVisibility(View.GONE);
                }
            } else {
                mUpdateTime.setText(style.updateTime);
                mUpdateTime.setVisibility(View.VISIBLE);
                mInfo.setVisibility(View.VISIBLE);
            }
        }

        // Request a layout if any view changed its visibility while binding.
        boolean requestLayout = false;
        // The checks stop at the first difference. Example: header was GONE (8) and is now VISIBLE
        // (0), so 8 != 0 and a layout is requested without checking info or content.
        if (mHeader != null && markArray[0] != mHeader.getVisibility()) {
            requestLayout = true;
        }
        if (!requestLayout && mInfo != null && markArray[1] != mInfo.getVisibility()) {
            requestLayout = true;
        }
        if (!requestLayout && mContent != null && markArray[2] != mContent.getVisibility()) {
            requestLayout = true;
        }
        if (requestLayout) {
            Log.d(TAG, "Need to requestLayout. cardId = " + card.id);
            getView().requestLayout();
        }
    }

    @Override
    public void inflateActionBar() {
        // bindView casts mActionBar to BoardNoteActionBar, so this must create that type.
        mActionBar = new BoardNoteActionBar(getContext(), mView);
    }

    @Override
    public void bindView(@NonNull ResolveInfo info) {
        // Binding from a ResolveInfo only fills the action bar; header, content and info views are
        // left untouched.
        mActionBar.bindActionBar(info);
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // Only the reminder button is handled. Its tag is the Card.Action set in onBitmapLoaded,
        // and a null tag does nothing.
        switch (v.getId()) {
            case R.id.note_button_reminder: {
                Card.Action action = (Card.Action) v.getTag();
                if (null != action) {
                    Card.Action.performAction(context, action);
                }
            }
            break;
        }
    }

    @Override
    public void onItemLongPressed() {
        // For regular notes, header and content fade to 0.1 alpha while dragged; quick notes are
        // left unchanged.
        if (!mIsQuickNote) {
            mHeader.animate().alpha(0.1f).setDuration(mAdapter.getEditItemAnimDuration());
            mContent.animate().alpha(0.1f).setDuration(mAdapter.getEditItemAnimDuration());
        }
    }

    @Override
    public void onItemReleased() {
        // The header returns to full alpha but the content returns to 0.6, which is its resting
        // alpha in this code.
        if (!mIsQuickNote) {
            mHeader.animate().alpha(1f).setDuration(mAdapter.getEditItemAnimDuration());
            mContent.animate().alpha(0.6f).setDuration(mAdapter.getEditItemAnimDuration());
        }
    }

    @Override
    public void onItemViewDetached() {
        // Mirrors onItemReleased so a view detached mid-drag does not stay faded when it is
        // reused.
        if (!mIsQuickNote) {
            mHeader.animate().alpha(1f).setDuration(mAdapter.getEditItemAnimDuration());
            mContent.animate().alpha(0.6f).setDuration(mAdapter.getEditItemAnimDuration());
        }
    }
}
