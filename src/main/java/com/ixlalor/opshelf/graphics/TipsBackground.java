/*
 * Drawable that paints a tooltip body as a rounded rectangle plus a triangular caret, both in the
 * tips background colour. The caret sits at the bottom pointing down when the tip is above its
 * anchor, otherwise at the top pointing up, and its tip can be shifted sideways from the centre
 * through mCaretOffset.
 */
package com.ixlalor.opshelf.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.ixlalor.opshelf.R;

public class TipsBackground extends Drawable
{
    public final int mCaretHeight;
    /**
     * Horizontal shift in pixels of the caret tip from the drawable's centre; starts at 0 and is
     * read on every draw, so a change shows on the next draw.
     */
    public int mCaretOffset;
    public final int mCaretWidth;
    public final int mCornerRadius;
    public final int mHeight;
    public final boolean mIsAboveAnchor;
    public final Paint mPaint;
    public final int mWidth;
    
    /**
     * Width and height come from the caller and become the intrinsic size; caret size and corner
     * radius come from dimension resources.
     */
    public TipsBackground(final Context context, final boolean mIsAboveAnchor, final int mWidth, final int mHeight) {
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mIsAboveAnchor = mIsAboveAnchor;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        this.mCaretWidth = context.getResources().getDimensionPixelOffset(R.dimen.tip_pointer_width);
        this.mCaretHeight = context.getResources().getDimensionPixelOffset(R.dimen.tip_pointer_height);
        this.mCornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.card_options_corner_radius);
        this.mPaint.setColor(ContextCompat.getColor(context, R.color.tips_background));
    }
    
    /**
     * With width 200, height 60, an 8 px tall and 16 px wide caret and offset 0, the above-anchor
     * branch puts the tip at (100, 60) and the base from (92, 52) to (108, 52), and the body spans
     * y 8 to 52.
     */
    public void draw(@NonNull final Canvas canvas) {
        if (this.mIsAboveAnchor) {
            final Paint mPaint = this.mPaint;
            final int mCaretOffset = this.mCaretOffset;
            final int n = this.mWidth / 2;
            final int n2 = this.mHeight - this.mCaretHeight;
            final int mCaretWidth = this.mCaretWidth;
            final Path path = new Path();
            final float n3 = (float)(mCaretOffset + n);
            path.moveTo(n3, (float)(n2 + this.mCaretHeight));
            final float n4 = mCaretWidth / 2.0f;
            final float n5 = (float)n2;
            path.lineTo(n3 - n4, n5);
            path.lineTo(n4 + n3, n5);
            path.lineTo(n3, (float)(n2 + this.mCaretHeight));
            path.close();
            canvas.drawPath(path, mPaint);
        }
        else {
            final Paint mPaint2 = this.mPaint;
            final int mCaretOffset2 = this.mCaretOffset;
            final int n6 = this.mWidth / 2;
            final int mCaretHeight = this.mCaretHeight;
            final int mCaretWidth2 = this.mCaretWidth;
            final Path path2 = new Path();
            final float n7 = (float)(mCaretOffset2 + n6);
            // The local mCaretHeight equals the field, so the tip lands at y=0 and the base at
            // y=caretHeight, making the caret point up.
            path2.moveTo(n7, (float)(mCaretHeight - this.mCaretHeight));
            final float n8 = mCaretWidth2 / 2.0f;
            final float n9 = (float)mCaretHeight;
            path2.lineTo(n7 - n8, n9);
            path2.lineTo(n8 + n7, n9);
            path2.lineTo(n7, (float)(mCaretHeight - this.mCaretHeight));
            path2.close();
            canvas.drawPath(path2, mPaint2);
        }
        final int mCaretHeight2 = this.mCaretHeight;
        // The body leaves caret-height room at both top and bottom whichever side the caret is
        // drawn on.
        canvas.drawRoundRect(0.0f, (float)mCaretHeight2, (float)this.mWidth, (float)(this.mHeight - mCaretHeight2), (float)this.mCornerRadius, (float)this.mCornerRadius, this.mPaint);
    }
    
    public int getIntrinsicHeight() {
        return this.mHeight;
    }
    
    public int getIntrinsicWidth() {
        return this.mWidth;
    }
    
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, since the corners and the space around the caret stay
        // transparent.
        return -3;
    }
    
    public void setAlpha(final int n) {
    }
    
    public void setColorFilter(@Nullable final ColorFilter colorFilter) {
    }
}
