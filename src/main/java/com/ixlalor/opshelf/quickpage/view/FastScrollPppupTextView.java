/*
 * TextView that, after its normal drawing, paints an optional drawable centered in the area left
 * after removing the end margin. The margin is read from the layout params on attach. In
 * right-to-left layouts the icon is shifted right by that margin. setCompoundDrawableInCenter
 * caches the drawable's intrinsic size for drawing; passing null clears it.
 */
package com.ixlalor.opshelf.quickpage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlalor.opshelf.quickpage.Utilities;

public class FastScrollPppupTextView extends TextView {

    public Drawable mDrawable;
    public int mIconHeight;
    public int mIconWidth;
    public int mEndMargin;
    public boolean mIsRtl = Utilities.isRtl(getResources());

    public FastScrollPppupTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // A missing layout params object gives a margin of 0, so the icon centers on the full
        // width.
        mEndMargin = lp != null ? lp.getMarginEnd() : 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth() - mEndMargin;
        int height = getMeasuredHeight();

        if (mDrawable != null) {
            // Worked example: measured width 100, margin 20, icon 24 gives width 80. Left to right
            // yields left 28 and right 52. Right to left adds the margin, giving 48 and 72.
            int left = mIsRtl ? (width - mIconWidth) / 2 + mEndMargin
                    : (width - mIconWidth) / 2;
            int right = mIsRtl ? (width + mIconWidth) / 2 + mEndMargin
                    : (width + mIconWidth) / 2;
            mDrawable.setBounds(left, (height - mIconHeight) / 2, right, (height + mIconHeight) / 2);
            mDrawable.draw(canvas);
        }
    }

    public void setCompoundDrawableInCenter(Drawable drawable) {
        mDrawable = drawable;

        if (mDrawable != null) {
            mIconWidth = mDrawable.getIntrinsicWidth();
            mIconHeight = mDrawable.getIntrinsicHeight();
        } else {
            mIconWidth = 0;
            mIconHeight = 0;
        }
    }

}
