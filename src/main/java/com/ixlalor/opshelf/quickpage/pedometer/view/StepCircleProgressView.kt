/*
 * Custom View that draws a circular step-progress ring. The constructor reads styled attributes
 * into four paints. onSizeChanged fits a square ring to the smaller side, builds the arc rectangle
 * and the optional gradient, and captures the night-mode bits. onDraw draws nothing until that
 * rectangle exists. It then draws either a plain background ring (night) or layered white circles
 * with a shadow (otherwise), followed by the progress arc from the top. Setters change paints or
 * progress and call invalidate.
 */
package com.ixlalor.opshelf.quickpage.pedometer.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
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
import com.ixlalor.opshelf.quickpage.Utilities

class StepCircleProgressView : View {
    /**
     * Night-mode bits of uiMode, refreshed only in onSizeChanged; onDraw compares them with
     * UI_MODE_NIGHT_YES.
     */
    private var mode = 0
    private lateinit var mProgressPaint: Paint
    private lateinit var mBackgroundPaint: Paint
    private lateinit var mProgressInnerRingBgPaint: Paint
    private lateinit var mProgressWhiteBgPaint: Paint
    /**
     * Stays null until onSizeChanged runs, and onDraw skips all drawing while it is null.
     */
    private var mRectF: RectF? = null
    /**
     * Gradient colours for the progress arc. Non-null only when both gradient attributes are set
     * or the IntArray setProgressColor is used.
     */
    private var mColorArray: IntArray? = null
    private val mStrokeRingWith: Float
    private val mStrokeWith: Float
    private var mProgress = 0
    /**
     * Side of the square ring in pixels, the smaller of width and height.
     */
    private var mCircleSize: Int = 0
    /**
     * mProgressWhiteBgPaint reads this initial 1f at construction, because the dp-based value is
     * assigned later in the constructor.
     */
    private var shadowWidth: Float = 1f

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {
        val array =
            context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView)

        mStrokeWith = array.getDimension(1, resources.getDimension(R.dimen.image_size_default))
        mStrokeRingWith = Utilities.pxFromDp(2f, resources.displayMetrics).toFloat()

        mBackgroundPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            isDither = true
            strokeWidth = mStrokeWith
            color =
                array.getColor(0, Color.LTGRAY)
        }

        mProgressInnerRingBgPaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            isDither = true
            strokeWidth = mStrokeRingWith
            color = getContext().getColor(R.color.white)
        }

        mProgressWhiteBgPaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            isDither = true
            strokeWidth = mStrokeRingWith + shadowWidth
            color = getContext().getColor(R.color.white)
        }

        mProgressPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            isDither = true
            strokeWidth = mStrokeWith
            color = array.getColor(3, getContext().getColor(R.color.step_progress_color))

        }

        // The shadow sits on the inner-ring paint, so only circles drawn with that paint in the
        // day branch cast it.
        mProgressInnerRingBgPaint.setShadowLayer(
            Utilities.pxFromDp(
                5f,
                resources.displayMetrics
            ).toFloat(), 0f, 5f, resources.getColor(R.color.onboarding_1_half_background, null)
        )

        shadowWidth = (Utilities.pxFromDp(1f / 2 + 1f, resources.displayMetrics)).toFloat()

        // -1 marks a missing colour; the gradient is enabled only when both ends are present.
        val colorStartRes = array.getColor(5, -1)
        val colorEndRes = array.getColor(4, -1)
        if (-1 != colorEndRes && -1 != colorStartRes) {
            mColorArray = intArrayOf(colorStartRes, colorEndRes)
        }

        mProgress = array.getInteger(2, 0)
        array.recycle()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mRectF?.let {
            canvas.save()
            val left = it.left
            // arcRect is mRectF inset by mStrokeRingWith on every side, which leaves room for the
            // thin white rings around the arc.
            val right = it.right - mStrokeRingWith
            val top = it.top + mStrokeRingWith
            val bottom = it.bottom - mStrokeRingWith
            val arcRect = RectF(
                left + mStrokeRingWith,
                top,
                right,
                bottom
            )
            // Night mode draws a single full circle in the background colour; the day branch
            // builds the layered white rings instead.
            if (mode == Configuration.UI_MODE_NIGHT_YES) {
                canvas.drawArc(arcRect, 0f, 360f, false, mBackgroundPaint)
            } else {
                val centerX = mCircleSize / 2.0f //圆心的x坐标。
                val centerY = mCircleSize / 2.0f //圆心的y坐标
                val radius: Float =
                    centerX - (mStrokeRingWith / 2f) //圆的半径
                canvas.drawCircle(centerX, centerY, radius, mProgressInnerRingBgPaint)
                // The paint is shared, so the stroke is widened for the outer halo and reset right
                // after; later circles rely on the thin width.
                mProgressWhiteBgPaint.strokeWidth = mStrokeRingWith * 6
                canvas.drawCircle(
                    centerX,
                    centerY,
                    mCircleSize / 2 + (mStrokeRingWith * 3),
                    mProgressWhiteBgPaint
                )
                mProgressWhiteBgPaint.strokeWidth = mStrokeRingWith
                canvas.drawCircle(
                    centerX,
                    centerY,
                    mCircleSize / 2 - mStrokeWith - (mStrokeRingWith / 2f) - mStrokeRingWith,
                    mProgressInnerRingBgPaint
                )

                // The innermost disc is filled, then the style returns to STROKE so the next
                // frame's outer circles are not filled.
                mProgressWhiteBgPaint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawCircle(
                    centerX,
                    centerY,
                    mCircleSize / 2 - this.mStrokeWith - this.mStrokeRingWith - (this.mStrokeRingWith * 1),
                    mProgressWhiteBgPaint
                )
                mProgressWhiteBgPaint.style = Paint.Style.STROKE
            }
            val progress = this.progress
            // 1..6 is drawn as 1, 7..99 is shifted back by 5 to leave room for the start cap
            val realProgress = if (progress in 1..6) {
                1
            } else if (progress in 7..99) {
                progress - 5
            } else {
                progress
            }
            // A 10° butt-capped stub from 270° (the top) gives the arc a flat start. The main arc
            // starts at 280° with a round cap, so only its end is rounded.
            if (progress > 0) {
                mProgressPaint.strokeCap = Paint.Cap.BUTT
                canvas.drawArc(arcRect, 270.0f, 10f, false, mProgressPaint)
                mProgressPaint.strokeCap = Paint.Cap.ROUND
            }
            // The sweep is realProgress times 360, divided by 100 as a float; for example, 45
            // gives 162°.
            canvas.drawArc(arcRect, 280f, (realProgress * 360).toFloat() / 100, false, mProgressPaint)

            canvas.restore()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        var diameter: Int

        // 根据宽高大小计算圆环大小
        diameter = if (w > h) h else w

        // The rectangle is inset by half the stroke so the stroke stays inside the view. For
        // example, w=200, h=300 and a stroke of 20 give a rectangle from 10 to 190.
        val strokeInset = mStrokeWith / 2
        val strokeEnd = diameter - mStrokeWith / 2

        mCircleSize = diameter

        //根据圆环大小计算圆环区域
        mRectF = RectF(strokeInset, strokeInset, strokeEnd, strokeEnd)
        mColorArray?.let {
            // The vertical gradient spans 0 to w, not the diameter. It is rebuilt here from
            // mColorArray on each size change.
            mProgressPaint.shader =
                LinearGradient(0f, 0f, 0f, w.toFloat(), it, null, Shader.TileMode.MIRROR)
        }
        val res = context.resources
        val config = res.configuration
        mode = config.uiMode and Configuration.UI_MODE_NIGHT_MASK
    }

    /**
     * 设置环形进度的背景颜色。
     *
     * @param res 资源ID。
     */
    @SuppressLint("ResourceType")
    override fun setBackgroundColor(@ColorRes res: Int) {
        // Takes a colour resource ID, not a colour value, and repaints only the ring's background
        // paint, not the View background.
        mBackgroundPaint.color = ContextCompat.getColor(context, res)
        invalidate()
    }

    /**
     * 设置环形进度的颜色。
     *
     * @param res 资源ID。
     */
    fun setProgressColor(@ColorRes res: Int) {
        mProgressPaint.color = ContextCompat.getColor(context, res)
        // The shader is cleared because a shader on the paint overrides its solid colour.
        mProgressPaint.shader = null
        mColorArray = null
        invalidate()
    }

    /**
     * 设置环形进度的颜色。
     *
     * @param res 资源ID。
     */
    fun setProgressColor(@ColorRes res: IntArray?) {
        // Arrays shorter than two entries are ignored, so the current colours stay.
        if (res != null && res.size >= 2) {
            mColorArray = IntArray(res.size)
            for (i in res.indices) {
                mColorArray!![i] = ContextCompat.getColor(context, res[i])
            }
            // The gradient length comes from measuredWidth here, while onSizeChanged rebuilds it
            // from w.
            val length = measuredWidth.toFloat()
            val shader: Shader = LinearGradient(
                0f,
                0f,
                0f,
                length,
                mColorArray!!,
                null,
                Shader.TileMode.MIRROR
            )
            mProgressPaint.shader = shader
            invalidate()
        }
    }

    /**
     * The current progress of the progress bar.
     */
    var progress: Int
        get() = mProgress
        set(progress) {
            // The value is not clamped; onDraw maps it to a sweep angle and invalidate schedules
            // the redraw.
            mProgress = progress
            invalidate()
        }
}
