// Stand-in for the maker's hint badge (com.garberex.appcompat.widget.COUIHintRedDot), which no
// registry serves: a red dot (point mode 1) or a red pill showing a number (point mode 2); any
// other mode draws nothing and takes no space.
package com.garberex.appcompat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class COUIHintRedDot extends View {
    private static final int MODE_POINT = 1;
    private static final int MODE_NUMBER = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;
    private int mPointMode;
    private int mPointNumber;

    public COUIHintRedDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.parseColor("#FF2D2D"));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setPointMode(int pointMode) {
        mPointMode = pointMode;
        requestLayout();
        invalidate();
    }

    public void setPointNumber(int pointNumber) {
        mPointNumber = pointNumber;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (mPointMode == MODE_POINT) {
            width = height = Math.round(6 * mDensity);
        } else if (mPointMode == MODE_NUMBER) {
            height = Math.round(16 * mDensity);
            float textWidth = mTextPaint.measureText(String.valueOf(mPointNumber));
            width = Math.max(height, Math.round(textWidth + 8 * mDensity));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPointMode != MODE_POINT && mPointMode != MODE_NUMBER) {
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        if (mPointMode == MODE_NUMBER) {
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(String.valueOf(mPointNumber), getWidth() / 2f, baseline, mTextPaint);
        }
    }
}
