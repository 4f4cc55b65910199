/*
 * Draws the icon of an app being installed. The bitmap is drawn half transparent and scaled into
 * the bounds. A faint full circle is drawn over it, then an arc that starts at the top and sweeps
 * clockwise in proportion to the drawable's level. setLevel() triggers a redraw through
 * onLevelChange.
 */
package com.ixlalor.opshelf.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * The icon of an app that is being installed: the icon dimmed, with a ring that fills as the
 * install progresses. The level (0 to 100) is the progress.
 */
public class PreloadIconDrawable extends Drawable {
    /**
     * Levels above 100 are clamped, so they draw a full ring.
     */
    private static final int MAX_LEVEL = 100;
    /**
     * 128 of 255 is about half opacity.
     */
    private static final int DIMMED_ALPHA = 128;

    private final Bitmap mIcon;
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingBounds = new RectF();

    public PreloadIconDrawable(Bitmap icon, int progressColor) {
        mIcon = icon;
        mIconPaint.setAlpha(DIMMED_ALPHA);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(0x40000000);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(progressColor);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        if (mIcon != null) {
            // A null source rect stretches the whole bitmap to the bounds.
            canvas.drawBitmap(mIcon, null, bounds, mIconPaint);
        }
        // The stroke is 1/16 of the width and at least 2 px, so a 96 px wide icon gets a 6 px
        // ring.
        float stroke = Math.max(2f, bounds.width() / 16f);
        mTrackPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        mRingBounds.set(bounds);
        // The inset is half the stroke so the stroke, which is centred on the oval, stays inside
        // the bounds.
        mRingBounds.inset(stroke / 2, stroke / 2);
        canvas.drawOval(mRingBounds, mTrackPaint);
        // Level 25 gives 90 degrees, and starting at -90 puts the arc's start at twelve o'clock.
        float sweep = 360f * Math.min(getLevel(), MAX_LEVEL) / MAX_LEVEL;
        canvas.drawArc(mRingBounds, -90, sweep, false, mProgressPaint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true tells Drawable that the look changed with the level.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        // The icon is capped at the dimmed alpha so it never turns fully opaque, while the
        // progress arc takes the full alpha; the track is left as it is.
        mIconPaint.setAlpha(Math.min(alpha, DIMMED_ALPHA));
        mProgressPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mIconPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means the drawable has no intrinsic size and takes whatever bounds it is given.
        return mIcon == null ? -1 : mIcon.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mIcon == null ? -1 : mIcon.getHeight();
    }
}
