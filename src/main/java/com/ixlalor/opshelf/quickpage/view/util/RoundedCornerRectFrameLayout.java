/*
 * Draws its children clipped to a rounded rectangle that matches its measured size. The corner
 * radius, in pixels, comes from a dimension resource when the view is inflated with attributes,
 * and any later change redraws the view with the new clip.
 */
package com.ixlalor.opshelf.quickpage.view.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlalor.opshelf.R;

public class RoundedCornerRectFrameLayout extends FrameLayout {
    /**
     * Used as both corner radii; only the single-argument constructor keeps this 56 pixel default.
     */
    public float mRadius = 56.0f;

    public RoundedCornerRectFrameLayout(@NonNull Context context) {
        super(context);
    }

    public RoundedCornerRectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // An int resource id picks the resource overload, which converts the dimension to pixels.
        setRadius(R.dimen.op_oms_ext_card_rounded_corner_radius);
    }

    public RoundedCornerRectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRadius(R.dimen.op_oms_ext_card_rounded_corner_radius);
    }

    public RoundedCornerRectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setRadius(R.dimen.op_oms_ext_card_rounded_corner_radius);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        clipPath.addRoundRect(rect, mRadius, mRadius, Path.Direction.CW);
        // The clip is set before the children draw, so only they are cut, not the background drawn
        // earlier.
        canvas.clipPath(clipPath);

        super.dispatchDraw(canvas);
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(@DimenRes int radius) {
        setRadius(getResources().getDimension(radius));
    }

    public void setRadius(float radius) {
        this.mRadius = radius;
        // Makes dispatchDraw rebuild the clip path with the new radius.
        invalidate();
    }
}
