/*
 * Builds a popup menu of text rows under an anchor view and reports which row was tapped. show()
 * builds the whole list in code on each call, first closing any popup already open, and keeps it
 * in mPopupWindow. A click on a row closes the popup before calling the listener set through
 * setOnCardOptionsSelectedListener. dismiss() may be called at any time, including when nothing is
 * shown.
 */
package com.ixlalor.opshelf.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlalor.opshelf.R;

/**
 * The options menu of a quick page card: a popup under the card that lists the option texts. A
 * tap on one closes the menu and hands its text to the listener.
 */
public class CardOptionDialog {

    public interface OnCardOptionsSelectedListener {
        void onCardOptionSelected(String option);
    }

    public final Context mContext;
    public final View mAnchor;
    public OnCardOptionsSelectedListener mListener;
    public PopupWindow mPopupWindow;

    public CardOptionDialog(Context context, View anchor) {
        mContext = context;
        mAnchor = anchor;
    }

    public void setOnCardOptionsSelectedListener(OnCardOptionsSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Shows the options below the anchor, moved down by yOffset pixels (up when negative).
     */
    public void show(String[] options, int yOffset) {
        // Closing first means a second show() replaces the old popup rather than stacking a new
        // one over it.
        dismiss();
        final int padding = dp(16);
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, dp(4), 0, dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(mContext.getResources()
                .getDimension(R.dimen.card_options_corner_radius));
        list.setBackground(background);

        TypedValue selectable = new TypedValue();
        mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectable,
                true);
        for (final String option : options) {
            TextView item = new TextView(mContext);
            item.setText(option);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setTextColor(0xDE000000);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setMinWidth(dp(160));
            item.setPadding(padding, 0, padding, 0);
            // resourceId stays 0 when the theme does not resolve the attribute to a resource, and
            // then rows get no pressed background.
            if (selectable.resourceId != 0) {
                item.setBackgroundResource(selectable.resourceId);
            }
            item.setOnClickListener(v -> {
                // Closing before the listener runs lets the listener call show() again; a
                // dismiss() after it would close and drop the new popup.
                dismiss();
                if (mListener != null) {
                    mListener.onCardOptionSelected(option);
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }

        // Focusable true lets the popup take touches and the back key, and with outside touch
        // enabled a tap elsewhere closes it.
        mPopupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setElevation(dp(8));
        // Gravity.END lines up the popup's end edge with the anchor's end edge.
        mPopupWindow.showAsDropDown(mAnchor, 0, yOffset, Gravity.END);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // The field is cleared even when the popup is no longer showing, for example after an
        // outside tap closed it.
        mPopupWindow = null;
    }

    /**
     * Converts dp to pixels, rounded: at density 2.75, dp(16) is 44 and dp(48) is 132.
     */
    private int dp(int value) {
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }
}
