/*
 * Draws a gauge as two round-capped arcs: a fixed 250-degree background track, then a progress arc
 * whose sweep follows `progress` on a 0–100 scale. Stroke width, colours, optional gradient and
 * starting progress are read from XML attributes once, at construction. `onSizeChanged` builds the
 * square drawing bounds and the gradient shader. `onDraw` dereferences those bounds, so nothing
 * can be drawn before the first size change. Every setter changes a paint or the progress and then
 * invalidates to redraw.
 */
package com.ixlalor.opshelf.quickpage.widget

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

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.ixlalor.opshelf.R

class CircularProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * This attribute width sets both paints' strokes and the inset of the bounds; the width
     * setters later change only the paints.
     */
    private val mStrokeWith: Float
    private val mBackgroundPaint: Paint
    private val mProgressPaint: Paint
    private var mRectF: RectF? = null
    private var mColorArray: IntArray? = null
    private var mProgress: Int = 0

    var progress: Int
        get() = mProgress
        set(progress) {
            mProgress = progress
            invalidate()
        }

    init {

        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.CircularProgressView
        )
        mStrokeWith = typedArray.getDimension(
            R.styleable.CircularProgressView_arcStrokeWidth,
            resources.getDimension(R.dimen.default_stroke_width)
        )
        mBackgroundPaint = Paint()
        mBackgroundPaint.style = Paint.Style.STROKE
        mBackgroundPaint.strokeCap = Paint.Cap.ROUND
        mBackgroundPaint.isAntiAlias = true
        mBackgroundPaint.isDither = true
        mBackgroundPaint.strokeWidth = mStrokeWith
        mBackgroundPaint.color = typedArray.getColor(
            R.styleable.CircularProgressView_arcBackgroundColor,
            Color.LTGRAY
        )
        mProgressPaint = Paint()
        mProgressPaint.style = Paint.Style.STROKE
        mProgressPaint.strokeCap = Paint.Cap.ROUND
        mProgressPaint.isAntiAlias = true
        mProgressPaint.isDither = true
        mProgressPaint.strokeWidth = mStrokeWith
        mProgressPaint.color = typedArray.getColor(
            R.styleable.CircularProgressView_arcProgressColor,
            context.getColor(R.color.oneplus_contorl_text_color_active_dark)
        )
        val startColor = typedArray.getColor(
            R.styleable.CircularProgressView_arcProgressColorStart,
            Color.WHITE
        )
        val endColor = typedArray.getColor(
            R.styleable.CircularProgressView_arcProgressColorEnd,
            Color.WHITE
        )
        // White is the default for both attributes, so a gradient is used only when both are set
        // to a colour other than white; otherwise the solid progress colour is used.
        mColorArray = if (startColor != Color.WHITE && endColor != Color.WHITE) {
            intArrayOf(startColor, endColor)
        } else {
            null
        }
        mProgress = typedArray.getInteger(
            R.styleable.CircularProgressView_arcProgress,
            0
        )
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Angles run clockwise from 3 o'clock: starting at 145 and sweeping 250 ends at 35
        // degrees, leaving a 110-degree gap at the bottom.
        canvas.drawArc(mRectF!!, 145f, 250f, false, mBackgroundPaint)
        canvas.drawArc(
            mRectF!!,
            145f,
            (250 * mProgress).toFloat() / 100,
            false,
            mProgressPaint
        )

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: w=200, h=160, stroke 10 gives size 160 and bounds (5, 5, 155, 155). The arc
        // fits the top-left square and the stroke stays inside the view.
        val size = Math.min(w, h)
        val half = mStrokeWith / 2
        mRectF = RectF(half, half, size - half, size - half)
        mColorArray?.let {
            // The gradient runs vertically from y=0 to y=w and mirrors beyond that.
            mProgressPaint.shader = LinearGradient(0f, 0f, 0f, w.toFloat(), it, null, Shader.TileMode.MIRROR)
        }
    }

    @SuppressLint("ResourceType")
    override fun setBackgroundColor(@ColorRes color: Int) {
        // The argument is a colour resource id, resolved here, not a colour int.
        mBackgroundPaint.color = ContextCompat.getColor(context, color)
        invalidate()
    }

    fun setBackgroundWidth(width: Int) {
        // The bounds keep the inset from `mStrokeWith`, so a wider stroke than that can be clipped
        // at the edges.
        mBackgroundPaint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun setProgressColor(@ColorRes color: Int) {
        mProgressPaint.color = ContextCompat.getColor(context, color)
        // Clearing the shader and the array lets the solid colour show, and `onSizeChanged` no
        // longer rebuilds a gradient.
        mProgressPaint.shader = null
        mColorArray = null
        invalidate()
    }

    fun setProgressWidth(width: Int) {
        mProgressPaint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun setProgressColor(@ColorRes colors: IntArray?) {
        // A gradient needs at least two colours; anything less leaves the current paint unchanged.
        if (null == colors || colors.size < 2) return
        mColorArray = IntArray(colors.size)
        for (i in colors.indices) {
            mColorArray!![i] = ContextCompat.getColor(context, colors[i])
        }

        // The gradient length uses `measuredWidth`, which is 0 before the view is measured; the
        // resolved colours stay in `mColorArray`, so the next `onSizeChanged` rebuilds the
        // gradient with the real width.
        val mGradient = LinearGradient(
            0f, 0f, 0f,
            measuredWidth.toFloat(),
            mColorArray!!,
            null,
            Shader.TileMode.MIRROR
        )
        mProgressPaint.shader = mGradient
        invalidate()
    }
}
