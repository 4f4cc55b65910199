/*
 * Draws a circular battery gauge as two round-capped arcs: a full background ring and a progress
 * arc that covers progress/100 of the circle. Colours, stroke width and starting progress come
 * from the BatteryProgressBar styleable, read by index in the constructor. onSizeChanged builds
 * the square bounds that onDraw uses. Each setter changes a paint or the progress and calls
 * invalidate to redraw, and progress can be set at once or animated.
 */
package com.ixlalor.opshelf.quickpage.headset.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ixlalor.opshelf.R

class BatteryProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Set in onSizeChanged; onDraw dereferences it, so drawing relies on a size having been
     * assigned first.
     */
    private var mRectF: RectF? = null
    private val mBackgroundPaint: Paint
    private val mProgressPaint: Paint
    /**
     * Percent of the ring to fill; values above 100 sweep past a full circle.
     */
    private var mProgress: Int = 0
    private val mStrokeWith: Float
    private var mColorArray: IntArray? = null

    init {
        val array =
            context.obtainStyledAttributes(attrs, com.ixlalor.opshelf.R.styleable.BatteryProgressBar)
        mStrokeWith = array.getDimension(
            4,
            resources.getDimension(R.dimen.quick_page_pedometer_progress_view_storke_width)
        )
        mBackgroundPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            isDither = true
            strokeWidth = mStrokeWith
            color = array.getColor(
                1,
                Color.LTGRAY
            )
        }
        mProgressPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            isDither = true
            strokeWidth = mStrokeWith
            color = array.getColor(
                0,
                context.getColor(R.color.headset_battery_progress_color)
            )
        }
        val mGradientStartColor = array.getColor(
            3,
            -1
        )
        val mGradientEndColor = array.getColor(
            2,
            -1
        )
        // The -1 default marks a missing attribute, so a gradient pair is kept only when both
        // colours are given.
        mColorArray =
            if (mGradientStartColor == -1 || mGradientEndColor == -1) null else intArrayOf(
                mGradientStartColor,
                mGradientEndColor
            )
        mProgress = array.getInteger(
            5,
            0
        )
        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawArc(mRectF!!, 0f, 360f, false, mBackgroundPaint)
        // The sweep in degrees is mProgress * 360 / 100f, clockwise from the 3 o'clock position: a
        // progress of 45 gives 16200 / 100 = 162 degrees.
        canvas.drawArc(mRectF!!, 0f, mProgress * 360 / 100.toFloat(), false, mProgressPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Using the smaller side keeps the ring circular, and the half-stroke inset keeps the
        // stroke inside the view: w=100, h=80 and stroke 8 give bounds from 4 to 76 on both axes.
        val minWidth = Math.min(w, h)
        mRectF = RectF(
            mStrokeWith / 2, mStrokeWith / 2, minWidth - mStrokeWith / 2, minWidth - mStrokeWith / 2
        )
    }

    @SuppressLint("ResourceType")
    override fun setBackgroundColor(@ColorRes color: Int) {
        mBackgroundPaint.color = ContextCompat.getColor(getContext(), color)
        invalidate()
    }

    fun setBackgroundWidth(width: Int) {
        mBackgroundPaint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun setProgressColor(@ColorRes color: Int) {
        mProgressPaint.color = ContextCompat.getColor(getContext(), color)
        // Clearing the shader lets the solid colour show, because a shader set by the gradient
        // overload would be drawn instead of it.
        mProgressPaint.shader = null
        invalidate()
    }

    fun setProgress(progress: Int) {
        mProgress = progress
        invalidate()
    }

    fun setProgressWidth(width: Int) {
        mProgressPaint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun getProgress(): Int {
        return mProgress
    }

    /**
     * With a positive duration, the value animates from the current progress to the target with an
     * overshoot, so mProgress can briefly exceed the target; each frame invalidates.
     */
    fun setProgress(progress: Int, duration: Long) {
        if (duration <= 0) {
            mProgress = progress
            invalidate()
            return
        }
        ValueAnimator.ofInt(mProgress, progress).apply {
            addUpdateListener { mProgress = it.animatedValue as Int
                invalidate()
            }
            interpolator = OvershootInterpolator()
            this.duration = duration
        }.start()
    }

    /**
     * Takes colour resource ids; a null array or one with fewer than two ids leaves the paint
     * unchanged.
     */
    fun setProgressColor(@ColorRes color: IntArray?) {
        if(color != null && color.size >= 2) {
            mColorArray = IntArray(color.size)
            for (i in color.indices) {
                mColorArray!![i] = ContextCompat.getColor(getContext(), color[i])
            }
            // The gradient runs along y from 0 to the measured width and is mirrored beyond that,
            // so it depends on the view having been measured.
            mProgressPaint.shader = LinearGradient(
                0f, 0f, 0f, getMeasuredWidth().toFloat(),
                mColorArray!!, null, Shader.TileMode.MIRROR
            )
            invalidate()
        }
    }
}
