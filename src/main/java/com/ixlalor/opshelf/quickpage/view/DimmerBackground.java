/*
 * Overlay that dims the whole view with a theme color except for a cut-out: a rounded rectangle
 * from setInnerPath plus an optional rounded indicator. setOffLimits and setIndicator must run
 * before setInnerPath, because that method clamps against the limits and reads the indicator when
 * it rebuilds the path. show and hide fade alpha and toggle the enabled state, and hide also
 * empties the indicator and touch layer. While enabled, a press goes to the Callback with the
 * current type. In type 1, presses inside the cut-out or the touch layer are let through.
 */
package com.ixlalor.opshelf.quickpage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.Utilities;

import java.util.Arrays;

public class DimmerBackground extends View {

    public interface Callback {
        void onTouch(int type);
    }

    /**
     * Four corner radii as x/y pairs in Path order: top-left [0,1], top-right [2,3], bottom-right
     * [4,5], bottom-left [6,7].
     */
    public final float radii[] = new float[8];
    /**
     * Set only in onFinishInflate, so a view built in code keeps 0 and show and hide fade
     * instantly.
     */
    public int mAnimDuration;
    /**
     * Until setType is called, the value is not 1, so every press while enabled reaches the
     * callback.
     */
    public int mType = -1;

    public RectF mInnerPath;
    public RectF mIndicator;
    public RectF mTouchLayer;

    public float startOffLimit;
    public float topOffLimit;
    public float endOffLimit;

    public Path mPath;
    public Callback mCallback;

    public DimmerBackground(Context context) {
        super(context);
        init();
    }

    public DimmerBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DimmerBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void hide() {
        mIndicator.setEmpty();
        mTouchLayer.setEmpty();
        animate().alpha(0).setDuration(mAnimDuration);
        setEnabled(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void init() {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        mPath = new Path();
        mInnerPath = new RectF(0, 0, 0, 0);
        mIndicator = new RectF(0, 0, 0, 0);
        mTouchLayer = new RectF(0, 0, 0, 0);
        getResources().getDimensionPixelOffset(R.dimen.shelf_edit_dimmer_padding);
        setOnTouchListener((v, event) -> {
            // When disabled, default View touch handling applies and the callback is never called.
            if (!isEnabled()) return super.onTouchEvent(event);
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setClickable(false);
                // Type 1 sends a press to the callback only when it lands outside both the cut-out
                // and the touch layer.
                if (mType != 1 || (!mInnerPath.contains(event.getX(), event.getY())
                        && !mTouchLayer.contains(event.getX(), event.getY()))) {
                    if (mCallback != null) {
                        mCallback.onTouch(mType);
                        // Returning true consumes the press; when no callback is set, the method
                        // falls through and returns false.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                setClickable(true);
                break;
            }
            return false;
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Clipping out the path leaves the cut-out transparent while drawColor fills everything
        // else.
        canvas.clipOutPath(mPath);
        canvas.drawColor(getResources().getColor(R.color.shelf_dimmer_color, getContext().getTheme()));
        super.onDraw(canvas);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mAnimDuration = getContext().getApplicationContext().getResources()
                .getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setIndicator(int left, int top, int right, int bottom) {
        mIndicator.set(left, top, right, bottom);
    }

    public void setInnerPath(int left, int top, int right, int bottom) {
        int radius = Utilities.getDimensionPixelNormalized(getContext(), R.dimen.shelf_edit_dimmer_bar_width);
        Arrays.fill(radii, radius);
        // Clamping squares the corners on that side so the cut-out meets the limit flush. For
        // example, top 10 with a top limit of 24 becomes 24, and radii 0 to 3 (the two top
        // corners) drop to 0.
        if (top < topOffLimit) {
            top = (int) topOffLimit;
            radii[0] = radii[1] = radii[2] = radii[3] = 0;
        }
        if (left < startOffLimit) {
            left = (int) startOffLimit;
            // A left clamp squares top-left and bottom-left.
            radii[0] = radii[1] = radii[7] = radii[6] = 0;
        }
        if (right > endOffLimit) {
            right = (int) endOffLimit;
            // A right clamp squares top-right and bottom-right; bottom is never clamped.
            radii[2] = radii[3] = radii[5] = radii[4] = 0;
        }
        mInnerPath.set(left, top, right, bottom);
        mPath.reset();
        mPath.rewind();
        mPath.addRoundRect(mInnerPath, radii, Path.Direction.CW);
        // The indicator joins the cut-out only when it is non-empty; after hide empties it, the
        // next setInnerPath leaves it out.
        if (!mIndicator.isEmpty()) {
            radius = Utilities.getDimensionPixelNormalized(getContext(), R.dimen.shelf_edit_dimmer_indicator_width);
            mPath.addRoundRect(mIndicator, radius, radius, Path.Direction.CW);
        }
        invalidate();
    }

    public void setOffLimits(float start, float top, float end, float bottom) {
        this.startOffLimit = start;
        this.topOffLimit = top;
        this.endOffLimit = end;
    }

    public void setTouchLayer(int left, int top, int right, int bottom) {
        mTouchLayer.set(left, top, right, bottom);
    }

    public void setType(int type) {
        mType = type;
    }

    public void show() {
        animate().alpha(1).setDuration(mAnimDuration);
        setEnabled(true);
    }
}
