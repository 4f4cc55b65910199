/*
 * Draws a circular progress indicator: a shadowed background ring and disc, plus a progress arc
 * that starts at the top and sweeps clockwise. Stroke width, starting progress and arc color come
 * from the CircularProgressView styleable, and a secondary constructor chooses stroke or fill
 * style and the center color. onSizeChanged must run before onDraw, because it sets the square
 * size and the arc's bounding rectangle that onDraw dereferences. Setting progress or the progress
 * color triggers a redraw.
 */
package com.ixlalor.opshelf.quickpage.dashboard.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.Utilities

class DataAndStorageProgressView : View {
    private var mPaintStyle: Paint.Style = Paint.Style.STROKE//画笔形式:环形或者实心圆
    private var mBgColor = 0
    private var mCircleSize = 0 //正方形宽高
    private var mRectF: RectF? = null
    private val mStrokeWith: Float
    private val mBGRingWidth: Float
    private lateinit var mProgressPaint: Paint
    private var shadowWidth = 1F;

    private var mProgress: Int = 0
    /**
     * Drawing treats the value as a percentage of a full circle; the setter invalidates so the arc
     * is redrawn with the new value.
     */
    var progress: Int
        get() = mProgress
        set(value) {
            mProgress = value;
            invalidate()
        }
    private lateinit var mProgressBgPaint: Paint
    private lateinit var mProgressBgGradientPaint: Paint

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:
    Int) : super(context, attrs, defStyleAttr) {
        // The typed array stays open until the progress paint has read its color, and it is
        // recycled at the end of the constructor.
        val typeArr = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView)
        //圆环宽度
        mStrokeWith = typeArr.getDimension(R.styleable.CircularProgressView_stroke_width,
                resources
                    .getDimension(R.dimen.circular_progress_stroke_width))
        //底部圆环宽度
        mBGRingWidth = Utilities.pxFromDp(2f, resources.displayMetrics).toFloat();


        //圆环当前进度
        mProgress = typeArr.getInteger(R.styleable.CircularProgressView_mProgress, 0);
        //绘制画笔
        mProgressBgPaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            isDither = true
            strokeWidth = mBGRingWidth
            color = context.getColor(R.color.circular_progress_bg_color)
        }
        mProgressBgGradientPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            isDither = true
            strokeWidth = shadowWidth
            color = context.getColor(R.color.circular_progress_bg_color)
        }

        //绘制画笔
        mProgressPaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            isDither = true
            strokeWidth = mStrokeWith
            color = typeArr.getColor(R.styleable.CircularProgressView_mProgressColor,
                    context.getColor(R.color.circular_progress_color))
        }

        // A 2 dp blur radius offset 2 px downward gives the background ring a drop shadow in its
        // own color.
        mProgressBgPaint.setShadowLayer(Utilities.pxFromDp(2f, resources.displayMetrics).toFloat(), 0f, 2f,
                resources.getColor(R.color.circular_progress_bg_color, null))

        shadowWidth = Utilities.pxFromDp(1f / 2 + 1f, resources.displayMetrics).toFloat()
        typeArr.recycle()
    }

    /**
     * Style and center color are applied after the delegated constructor runs; the other
     * constructors keep STROKE and a center color of 0, which is fully transparent.
     */
    constructor(context: Context, paintStyle: Paint.Style, bgColor: Int) : this(context, null) {
        mPaintStyle = paintStyle
        mBgColor = bgColor
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(mCircleSize / 2f, mCircleSize / 2f,
                mCircleSize / 2f - mBGRingWidth / 2,
                mProgressBgPaint)
        // The stroke width is widened only for this draw and restored below, so later draws start
        // from the base width.
        mProgressBgGradientPaint.strokeWidth = mBGRingWidth * 6
        canvas.drawCircle(mCircleSize / 2f, mCircleSize / 2f,
                mCircleSize / 2 - mBGRingWidth,
                mProgressBgGradientPaint)
        mProgressBgGradientPaint.strokeWidth = mBGRingWidth
        //环形模式下绘制内圈背景
        if (mPaintStyle == Paint.Style.STROKE) {
            canvas.drawCircle(mCircleSize / 2f, mCircleSize / 2f,
                    mCircleSize / 2 - mStrokeWith
                            - mBGRingWidth / 2 - mBGRingWidth,
                    mProgressBgPaint)
            // In stroke mode the center disc is filled with mBgColor, and then the paint's style
            // and color are restored for the next frame.
            mProgressBgGradientPaint.style = Paint.Style.FILL_AND_STROKE
            mProgressBgGradientPaint.color = mBgColor
            canvas.drawCircle(mCircleSize / 2f, mCircleSize / 2f,
                    mCircleSize / 2 - mStrokeWith - mBGRingWidth / 2,
                    mProgressBgGradientPaint)
            mProgressBgGradientPaint.style = Paint.Style.FILL
            mProgressBgGradientPaint.color = context.getColor(R.color.circular_progress_bg_color)
        }
        //强制设置属性
        mProgressPaint.style = mPaintStyle
        // Progress 75 gives (75*360)/100 = 270 degrees of sweep; the arc starts at 270 degrees,
        // which is the top, and sweeps clockwise.
        val endAngle = (progress * 360).toFloat() / 100;
        val useCenter: Boolean =
            mPaintStyle == Paint.Style.FILL
        canvas.drawArc(mRectF!!, 270f, endAngle, useCenter, mProgressPaint)

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The shorter side defines a square: a 200x150 view with a 10 px stroke gets size 150 and
        // an arc rect from 5 to 145, which keeps the stroke inside the view.
        val viewSize = if (w > h) h else w
        val padding = if (mPaintStyle == Paint.Style.STROKE) mStrokeWith / 2 else 0F
        val end = viewSize - padding
        mCircleSize = viewSize
        mRectF = RectF(padding, padding, end, end)
    }

    /**
     * 替换属性
     */
    fun setProgressColor(@ColorRes colorRes: Int) {
        mProgressPaint.color = ContextCompat.getColor(context, colorRes)
        // Clearing any shader lets the solid color show.
        mProgressPaint.shader = null
        invalidate()
    }


}
