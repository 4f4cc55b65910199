package com.ixlalor.opshelf.quickpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.cardview.widget.CardView;

import com.ixlalor.opshelf.quickpage.ItemTouchManager;

/**
 * The card that holds one quick page item's content. In edit mode it keeps touches from its
 * children, so the whole card is dragged or resized. When its content scrolls by itself (a widget
 * with a list, for example), scrolling that content turns long-press dragging off for the gesture.
 */
public class QuickPageItemView extends CardView {

    public ItemTouchManager mItemTouchManager;
    public boolean mEditable;
    public boolean mContentScrollable;

    public QuickPageItemView(Context context) {
        this(context, null);
    }

    public QuickPageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickPageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemTouchHelperCallback(ItemTouchManager itemTouchManager) {
        mItemTouchManager = itemTouchManager;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public void setContentScrollable(boolean scrollable) {
        mContentScrollable = scrollable;
    }

    /**
     * Public so holders can clear the pressed state of the content after a drag.
     */
    @Override
    public void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
    }

    /**
     * A scrolling child of scrollable content asks its parents to keep the gesture. Long-press
     * dragging is then turned off, so the card is not picked up while its content scrolls. The
     * list turns it on again with the next gesture.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept && mContentScrollable && !mEditable && mItemTouchManager != null) {
            mItemTouchManager.setLongPressDragEnabled(false);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mEditable || super.onInterceptTouchEvent(ev);
    }
}
