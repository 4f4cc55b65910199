/*
 * Draws four concentric progress rings, one per PieItemEntity in the list set through setDataMap,
 * sized to fit the smaller side of the view. onSizeChanged must run before drawing: it fills in
 * the ring rectangles, the small rectangles used when a ring is empty, and the night-mode flag.
 * onDraw then draws the night-mode grooves, draws each ring through drawRingView with that ring's
 * tuning values from the companion arrays, and in day mode draws white separator rings and a
 * centre disc on top. drawRingView picks one of three shapes from each item's percentValue: an
 * empty-ring marker, a single arc, or a full lap with an overlapping end segment.
 */
package com.ixlalor.opshelf.quickpage.pedometer.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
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
import com.ixlalor.opshelf.quickpage.pedometer.data.PieItemEntity
import java.util.ArrayList

/**
 * 运动四环进度视图
 */
class SportCircleProgressView : View {
    /**
     * Smaller side of the view in px, set in onSizeChanged; every day-mode circle in onDraw is
     * centred at circleSize / 2.
     */
    private var circleSize = 0
    /**
     * Holds only the night bits of the configuration uiMode, taken in onSizeChanged; onDraw
     * compares it with UI_MODE_NIGHT_YES to choose grooves or white rings.
     */
    private var mode: Int = 0
    //画笔相关
    private lateinit var mProgressEndShadowPaint: Paint
    /**
     * One paint is shared by all four rings: drawRingView sets its colour from each item and
     * changes its cap mid-draw, so no ring inherits another ring's settings.
     */
    private lateinit var mProgressPaint: Paint
    private lateinit var mProgressDarkBgPaint: Paint
    private lateinit var mProgressNoneDataPaint: Paint
    private lateinit var mProgressWhiteBgPaint: Paint
    private lateinit var mProgressInnerRingBgPaint: Paint
    /**
     * Built from the start and end colour attributes only when both are present, otherwise null;
     * replaced by the resource-id overload of setProgressColor.
     */
    private var mColorArray: IntArray? = null

    /**
     * Ring rectangles and their empty-ring marker rectangles stay null until onSizeChanged; onDraw
     * dereferences them with !!.
     */
    private var mRectFSteps: RectF? = null
    private var mRectFWorkout: RectF? = null
    private var mRectFCarlo: RectF? = null
    private var mRectFAct: RectF? = null
    private var mRectFStepsNone: RectF? = null
    private var mRectFWorkoutNone: RectF? = null
    private var mRectFCarloNone: RectF? = null
    private var mRectFActNone: RectF? = null

    private var mProgress = 0
    /**
     * Half-width in raw px of the empty-ring marker, so the marker is 12 px wide at any screen
     * density.
     */
    private val rectFNoneWidth = 6
    private val mStrokeWith: Float//画笔宽度（圆形）
    private val mStrokeRingWith: Float//白环宽度

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView)
        mStrokeWith = a.getDimension(R.styleable.CircularProgressView_progress_stroke_width,
            resources.getDimension(R.dimen.progress_stroke_width))
        // The ring gap is a fixed 2dp, converted to px; every ring inset and separator radius in
        // onSizeChanged and onDraw is a multiple of it.
        mStrokeRingWith = Utilities.pxFromDp(2.0f, resources.displayMetrics).toFloat()
        mProgressEndShadowPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            isDither = true
            strokeWidth = mStrokeWith
            // 终点阴影色
            color = getContext().getColor(R.color.progress_start_color_shadow)
        }
        mProgressPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            isDither = true
            strokeWidth = mStrokeWith
            color = a.getColor(R.styleable.CircularProgressView_progress_color,
                getContext().getColor(R.color.progress_none_color))
        }

        mProgressDarkBgPaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            isDither = true
            strokeWidth = mStrokeWith
            color = getContext().getColor(R.color.progress_bg_color)
        }

        // 矩形空的
        mProgressNoneDataPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            strokeCap = Paint.Cap.SQUARE
            isDither = true
            strokeWidth = Utilities.pxFromDp(1.0f, resources.displayMetrics).toFloat()
            color = a.getColor(R.styleable.CircularProgressView_progress_color,
                getContext().getColor(R.color.progress_none_color))
        }

        // 外侧白色背景环
        mProgressWhiteBgPaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            isDither = true
            strokeWidth = mStrokeRingWith
            color = getContext().getColor(R.color.progress_ring_bg_color)
        }

        // 内侧-白环
        mProgressInnerRingBgPaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            isDither = true
            strokeWidth = mStrokeRingWith
            color = getContext().getColor(R.color.progress_ring_bg_color)
        }

        val startColor = a.getColor(R.styleable.CircularProgressView_progress_end_color, -0x1)
        val endColor = a.getColor(R.styleable.CircularProgressView_progress_start_color, -0x1)

        // A gradient array is only kept when both colour attributes differ from the -1 default.
        mColorArray = if (startColor!= -0x1 && endColor != -0x1) intArrayOf(startColor, endColor) else null

        mProgress = a.getInteger(R.styleable.CircularProgressView_progress, 0)

        // The TypedArray must be recycled after the last read, so all attribute lookups come
        // before this line.
        a.recycle()
    }

    /**
     * Needs exactly four entries, in the order steps, workout, calories, activity, to match the
     * companion arrays; onDraw draws nothing for any other size.
     */
    private var items: ArrayList<PieItemEntity> = ArrayList()

    /**
     * 小于0.01视为0，略大于0.01取0.01，0.99以内减去偏移量，其余原样返回
     */
    fun formatPercentValue(percentValue: Float, overSweepPercent: Float): Float {
        // Worked example with overSweepPercent 0.05: 0.005 gives 0, 0.03 gives 0.01, 0.5 gives
        // 0.45, 1.6 is returned unchanged. Exactly 0.01 matches none of the first three branches
        // and also comes back as 0.01.
        return when {
            percentValue < 0.01f -> {
                0f
            }
            // This range ends at overSweepPercent + 0.01, so values just above overSweepPercent
            // (0.055 with 0.05) are still clamped to 0.01 rather than reduced.
            percentValue > 0.01f && percentValue <= overSweepPercent + 0.01 -> {
                0.01f
            }
            percentValue > overSweepPercent && percentValue <= 0.99f -> {
                percentValue - overSweepPercent
            }
            else -> {
                percentValue
            }
        }
    }

    /**
     * @mProgressStartOffsetAngle 圆环进度的起始角度
     * @mProgressStartSweepAngle 起点处补画的扫过角度
     * @mProgressOverSweepPercent 终点阴影多扫过的角度
     * @mProgressEndOffsetPercent 进度百分比的偏移量
     */
    private fun drawRingView(
        canvas: Canvas,
        mRectFNone: RectF,
        mRectF: RectF,
        mPieEntity: PieItemEntity,
        mProgressStartOffsetAngle: Float,
        mProgressStartSweepAngle: Float,
        mProgressOverSweepPercent: Float,
        mProgressEndOffsetPercent: Float,
    ) {
        // 根据进度计算当前动画角度，比例转换角度换算：角度 360度
        val mCurrentProcess = formatPercentValue(mPieEntity.percentValue, mProgressEndOffsetPercent)
        // 设置矩形颜色
        mProgressNoneDataPaint.color = mPieEntity.itemColor
        // The item colour is applied on every call because the paints are shared across the four
        // rings.
        mProgressPaint.color = mPieEntity.itemColor

        when {
            // A zero result (input below 0.01) draws only the small rounded marker at the top of
            // the ring instead of an arc.
            mCurrentProcess == 0f -> {
                canvas.drawRoundRect(
                    mRectFNone,
                    20f,
                    20f,
                    mProgressNoneDataPaint
                )
            }
            // For results from 0 to 1, e.g. 0.3 on the steps ring: formatted to 0.25, so a 90° arc
            // from 280° to 10°.
            mCurrentProcess <= 1.0f && mCurrentProcess >= 0f -> { // 画单环
                mProgressPaint.strokeCap = Paint.Cap.ROUND
                canvas.drawArc(
                    mRectF,
                    mProgressStartOffsetAngle,
                    mCurrentProcess * 360,
                    false,
                    mProgressPaint
                )

                // 在270度处补画一段平头圆弧
                mProgressPaint.strokeCap = Paint.Cap.BUTT
                // Each start offset minus 270 equals that ring's start sweep (280−270 = 10,
                // 285−270 = 15, 295−270 = 25). This square-capped arc fills the gap from 12
                // o'clock to the arc's rounded start, so the ring appears to begin flat at the
                // top.
                canvas.drawArc(
                    mRectF,
                    270f,
                    mProgressStartSweepAngle,
                    false,
                    mProgressPaint
                )
                // Restores the round cap so the next ring's arcs do not inherit BUTT.
                mProgressPaint.strokeCap = Paint.Cap.ROUND
            }
            else -> {//叠加两个画圆环

                // Only the part past the last full lap is used, reduced again by the end offset.
                // Example: 1.6 on the steps ring gives 0.6, formatted to 0.55, so a 198° sweep.
                var mSweepAngle = 360 * formatPercentValue(mCurrentProcess % 1, mProgressEndOffsetPercent)

                // 计算进度条的终点进行设定，每一个四环都有自己的重叠，进行独立处理
                val mAngleDegree: Float
                // The closed ranges share their boundaries, and the first match wins, so exactly
                // 90° falls into the 210° case. The else case is reached only when the sweep lies
                // outside 0..360.
                when {
                    mSweepAngle in 0f..90f -> {
                        mAngleDegree = 210f
                    }
                    mSweepAngle in 90f..180f -> {
                        mAngleDegree = 300f
                    }
                    mSweepAngle in 180f..270f -> {
                        mAngleDegree = 30f
                    }
                    mSweepAngle in 270f..360f -> {
                        mAngleDegree = 120f
                    }
                    else -> {
                        mAngleDegree = mSweepAngle
                    }
                }

                // The overlay arc starts 30° before mAngleDegree.
                val mProgressStartPosition = mAngleDegree - 30F

                // For every mAngleDegree value, the overlay drawn below ends at 270° plus the
                // leftover sweep, the tip of the current lap. Its length (mSweepAngle1 + 30) is
                // always between 90° and 180°. Example: a 198° sweep gives mAngleDegree 30 and
                // mSweepAngle1 78, so the overlay runs from 0° to 108°, which is 270 + 198 modulo
                // 360.
                val mSweepAngle1 = when {
                    mAngleDegree in 209f..211f -> {
                        mSweepAngle + 60f
                    }
                    mAngleDegree in 299f..301f -> {
                        mSweepAngle - 30f
                    }
                    mAngleDegree in 29f..31f -> {
                        mSweepAngle - 120f
                    }
                    mAngleDegree in 119f..211f -> {
                        mSweepAngle - 210f
                    }
                    else -> {
                        0F
                    }
                }

                val mProgressStartPosition1 = mSweepAngle1 + 30f

                // 画原始圆形环
                canvas.drawArc(
                    mRectF,
                    mProgressStartOffsetAngle,
                    360F,
                    false,
                    mProgressPaint
                )

                // 画终点阴影
                mProgressEndShadowPaint.maskFilter =
                    BlurMaskFilter(mStrokeWith / 2, BlurMaskFilter.Blur.OUTER);
                // The shadow starts 30° after the overlay start and ends where the overlay ends.
                // It then runs on by mProgressOverSweepPercent, converted from a lap fraction to degrees.
                // The OUTER blur paints only outside the stroke, so the lap end glows over the
                // ring beneath it.
                canvas.drawArc(
                    mRectF,
                    mAngleDegree,
                    mSweepAngle1 + mProgressOverSweepPercent * 360,
                    false,
                    mProgressEndShadowPaint
                )

                // Drawn after the full ring and the shadow so the lap-end segment sits on top of
                // both, with the glow showing around it on the ring below.
                canvas.drawArc(
                    mRectF,
                    mProgressStartPosition,
                    mProgressStartPosition1,
                    false,
                    mProgressPaint
                )
            }
        }
    }

    fun getProgress(): Int {
        return mProgress
    }

    private var testIndex = 0
    private val testDataArray = floatArrayOf(1.6F, 0.3f, 1.7f, 0.13F)
    fun getTestDataArray(): FloatArray {
        return testDataArray
    }

    fun getTestIndex(): Int {
        return testIndex
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until setDataMap has supplied four items.
        val se = items.size
        if (se != 4) {
            return
        }
        // The !! rects are assigned in onSizeChanged. In night mode the grooves are drawn before
        // the four rings; the day-mode backgrounds are drawn after them.
        canvas.save()
        // The grooves go under the rings so that unfilled parts of each track still show.
        if (mode == Configuration.UI_MODE_NIGHT_YES) {
            // 画凹槽
            canvas.drawArc(mRectFSteps!!, 0F, 360F, false, mProgressDarkBgPaint)
            canvas.drawArc(mRectFWorkout!!, 0F, 360F, false, mProgressDarkBgPaint)
            canvas.drawArc(mRectFCarlo!!, 0F, 360F, false, mProgressDarkBgPaint)
            canvas.drawArc(mRectFAct!!, 0F, 360F, false, mProgressDarkBgPaint)
        }

        // 绘制空心矩形以及圆形
        drawRingView(
            canvas,
            mRectFStepsNone!!,
            mRectFSteps!!,
            items[0],
            mProgressStartOffsetAngleArray[0],
            mProgressStartSweepAngleArray[0],
            mProgressOverSweepPercentArray[0],
            mProgressEndOffsetPercentArray[0]
        )
        drawRingView(
            canvas,
            mRectFWorkoutNone!!,
            mRectFWorkout!!,
            items[1],
            mProgressStartOffsetAngleArray[1],
            mProgressStartSweepAngleArray[1],
            mProgressOverSweepPercentArray[1],
            mProgressEndOffsetPercentArray[1]
        )
        drawRingView(
            canvas,
            mRectFCarloNone!!,
            mRectFCarlo!!,
            items[2],
            mProgressStartOffsetAngleArray[2],
            mProgressStartSweepAngleArray[2],
            mProgressOverSweepPercentArray[2],
            mProgressEndOffsetPercentArray[2]
        )
        drawRingView(
            canvas,
            mRectFActNone!!,
            mRectFAct!!,
            items[3],
            mProgressStartOffsetAngleArray[3],
            mProgressStartSweepAngleArray[3],
            mProgressOverSweepPercentArray[3],
            mProgressEndOffsetPercentArray[3]
        )

        /**
         * 四条背景线
         */
        if (mode != Configuration.UI_MODE_NIGHT_YES) {
            //画白色环
            canvas.drawCircle((circleSize / 2).toFloat(), (circleSize / 2).toFloat(), (circleSize / 2).toFloat() - mStrokeRingWith / 2, mProgressInnerRingBgPaint)
            // The wide stroke is temporary: centred 2 gaps outside the outer edge, at 4 gaps wide
            // it covers the band from circleSize / 2 outward, beyond the outermost ring. The width
            // is set back on the next line.
            mProgressWhiteBgPaint.strokeWidth = mStrokeRingWith * 4
            canvas.drawCircle((circleSize / 2).toFloat(), (circleSize / 2).toFloat(), (circleSize / 2).toFloat() + mStrokeRingWith * 2, mProgressWhiteBgPaint)
            mProgressWhiteBgPaint.strokeWidth = mStrokeRingWith
            // Separator k is centred at circleSize/2 − k·stroke − (k+0.5)·gap, which fills exactly
            // the gap between ring k−1's inner edge and ring k's outer edge. With k = 4 it lines
            // the inside of the activity ring.
            var r = (circleSize / 2).toFloat() - mStrokeWith
            canvas.drawCircle((circleSize / 2).toFloat(), (circleSize / 2).toFloat(), r - mStrokeRingWith/2  - mStrokeRingWith, mProgressInnerRingBgPaint)

            r = (circleSize / 2).toFloat() - mStrokeWith * 2f
            canvas.drawCircle((circleSize / 2).toFloat(), (circleSize / 2).toFloat(), r - mStrokeRingWith/2  - mStrokeRingWith * 2, mProgressInnerRingBgPaint)

            r = (circleSize / 2).toFloat()  - mStrokeWith * 3f
            canvas.drawCircle((circleSize / 2).toFloat(), (circleSize / 2).toFloat(), r - mStrokeRingWith/2  - mStrokeRingWith * 3, mProgressInnerRingBgPaint)

            r = (circleSize / 2).toFloat()  - mStrokeWith * 4f
            canvas.drawCircle((circleSize / 2).toFloat(), (circleSize / 2).toFloat(), r - mStrokeRingWith/2  - mStrokeRingWith * 4, mProgressInnerRingBgPaint)

            //画中心填充圆
            mProgressWhiteBgPaint.style = Paint.Style.FILL_AND_STROKE
            // Drawn with FILL_AND_STROKE, this disc reaches out to 4.8 gaps inside the activity
            // ring, covering the centre and overlapping the last separator. The style is set back
            // to STROKE afterwards because the paint is reused on the next draw.
            r = (circleSize / 2).toFloat()  - mStrokeWith * 4f
            canvas.drawCircle((circleSize / 2).toFloat(), (circleSize / 2).toFloat(), r - mStrokeRingWith/2  - mStrokeRingWith * 4.8F, mProgressWhiteBgPaint)
            mProgressWhiteBgPaint.style = Paint.Style.STROKE
        }
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        var width: Int
        // Using the smaller side keeps the rings circular inside a non-square view; the drawing is
        // anchored at the top-left, not centred.
        width = if (w > h) {
            h
        } else {
            w
        }
        val padding = mStrokeWith / 2f //因为之后画的时候会把画笔都往里面扩展，所以要包起来
        // Ring k's rectangle is inset by padding + k strokes + (k+1) gaps from each edge. Its
        // stroke therefore spans circleSize/2 − k·stroke − (k+1)·gap outward edge to one stroke
        // width further in.
        val strokeLength = width - padding

        circleSize = width

        //步数的rectF
        mRectFSteps = RectF(padding + mStrokeRingWith, padding + mStrokeRingWith, strokeLength - mStrokeRingWith, strokeLength - mStrokeRingWith)
        // The marker is 2·rectFNoneWidth px wide, centred horizontally, and one stroke tall,
        // placed over the top of its ring's stroke. The other three marker rectangles follow the
        // same pattern.
        mRectFStepsNone = RectF(strokeLength / 2 + padding / 2 - rectFNoneWidth,
            padding - mStrokeWith / 2 + mStrokeRingWith,
            strokeLength / 2 + padding / 2 + rectFNoneWidth,
            padding - mStrokeWith / 2 + mStrokeWith + mStrokeRingWith)

        //训练的rectF
        mRectFWorkout = RectF(
            padding + mStrokeRingWith * 2 + mStrokeWith,
            padding + mStrokeRingWith * 2 + mStrokeWith,
            strokeLength - mStrokeRingWith * 2 - mStrokeWith,
            strokeLength - mStrokeRingWith * 2 - mStrokeWith)
        // Workout is the second ring from the outside: one stroke and two gaps in.
        mRectFWorkoutNone =
            RectF((padding + strokeLength) / 2 - rectFNoneWidth,
                padding + mStrokeWith - mStrokeWith / 2 + mStrokeRingWith * 2,
                (padding + strokeLength) / 2 + rectFNoneWidth,
                padding + mStrokeWith - mStrokeWith / 2 + mStrokeWith + mStrokeRingWith * 2)

        //活动的rectF
        mRectFAct = RectF(padding + mStrokeWith * 3 + mStrokeRingWith * 4,
            padding + mStrokeWith * 3 + mStrokeRingWith * 4,
            strokeLength - mStrokeWith * 3 - mStrokeRingWith * 4,
            strokeLength - mStrokeWith * 3 - mStrokeRingWith * 4)
        // Activity is the innermost ring: three strokes and four gaps in.
        mRectFActNone = RectF((padding + strokeLength) / 2 - rectFNoneWidth,
            padding + mStrokeWith * 3 + mStrokeRingWith * 4 - mStrokeWith / 2,
            (padding + strokeLength) / 2 + rectFNoneWidth,
            padding + mStrokeWith * 3 + mStrokeRingWith * 4 - mStrokeWith / 2 + mStrokeWith)

        //卡路里的rectF

        mRectFCarlo = RectF(padding + mStrokeWith * 2 + mStrokeRingWith * 3,
            padding + mStrokeWith * 2 + mStrokeRingWith * 3,
            strokeLength - mStrokeWith * 2 - mStrokeRingWith * 3,
            strokeLength - mStrokeWith * 2 - mStrokeRingWith * 3)
        // Calories is the third ring: two strokes and three gaps in.
        mRectFCarloNone = RectF((padding + strokeLength) / 2 - rectFNoneWidth,
            padding + mStrokeWith * 2 - mStrokeWith / 2 + mStrokeRingWith * 3,
            (padding + strokeLength) / 2 + rectFNoneWidth,
            padding + mStrokeWith * 2 - mStrokeWith / 2 + mStrokeWith + mStrokeRingWith * 3)

        // The shadow on the separator paint is 5dp of blur offset 5 px downward, giving the white
        // rings their raised look in day mode.
        mProgressInnerRingBgPaint.setShadowLayer(Utilities.pxFromDp(5f, resources.displayMetrics).toFloat(), 0f, 5f,
            getResources().getColor(R.color.progress_ring_white_shadow, null))

        val shadowRadius1 = Utilities.pxFromDp(1f / 2 + 1f, resources.displayMetrics)
        val uiMode = context.resources.configuration.uiMode
        // Night mode is read only here, so onDraw uses the value taken at the last size change.
        mode = uiMode and Configuration.UI_MODE_NIGHT_MASK
    }

    /**
     * Keeps the caller's list object itself rather than a copy; onDraw reads items 0 to 3 of it.
     */
    fun setDataMap(map: ArrayList<PieItemEntity>) {
        this.items = map
        invalidate()
    }

    fun setProgress(progress: Int) {
        mProgress = progress
        invalidate()
    }

    fun setProgressColor(@ColorRes color: Int) {
        mProgressPaint.color = ContextCompat.getColor(context, color)
        // A shader on a Paint overrides its colour, so clearing it lets this colour, and the
        // per-item colours set in drawRingView, show.
        mProgressPaint.shader = null
        invalidate()
    }

    fun setTestIndex(index: Int) {
        testIndex = index
    }

    fun setProgressColor(@ColorRes colorIds: IntArray?) {
        // LinearGradient needs at least two colours, so null or single-entry arrays are ignored.
        if (colorIds == null || colorIds.size < 2) {
            return
        }
        mColorArray = IntArray(colorIds.size)
        for (i in colorIds.indices) {
            mColorArray!![i] = ContextCompat.getColor(context, colorIds[i])
        }
        // The gradient runs vertically from the top to measuredWidth and mirrors beyond that.
        mProgressPaint.shader = LinearGradient(0f, 0f, 0f, measuredWidth.toFloat(),
            mColorArray!!, null, Shader.TileMode.MIRROR)
        invalidate()
    }

    /**
     * All four arrays are indexed 0 to 3 in the same ring order as items.
     */
    companion object {
        /**
         * 四个环的起点角度，
         * 步数运动卡路里活动
         */
        private val mProgressStartOffsetAngleArray = floatArrayOf(280f, 280f, 285f, 295F)

        /**
         * 四个环的扫描角度，
         * 步数运动卡路里活动
         */
        private val mProgressStartSweepAngleArray = floatArrayOf(10f, 10f, 15F, 25f)

        /**
         * 终点阴影多扫过的角度，
         * 步数运动卡路里活动
         */
        private val mProgressOverSweepPercentArray: FloatArray = floatArrayOf(0.013F, 0.015F, 0.018F, 0.028F)

        /**
         * 进度百分比的偏移量，
         * 步数运动卡路里活动
         */
        private val mProgressEndOffsetPercentArray: FloatArray = floatArrayOf(0.05F, 0.06F, 0.07F, 0.09F)
    }
}
