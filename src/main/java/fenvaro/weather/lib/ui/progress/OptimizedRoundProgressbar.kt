/*
 * Draws an endless spinner: an arc that rotates while its length grows and shrinks, painted with a
 * sweep gradient. onSizeChanged caches the arc bounds, the stroke width and the gradient shader.
 * Each animator frame then rebuilds the arc path from the current clock time and invalidates, and
 * onDraw only strokes that path. Visibility changes start and stop the animator. In edit mode, a
 * fixed arc is drawn instead.
 */
package fenvaro.weather.lib.ui.progress

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.min

/**
 * 优化点：
 * 1.在动画每帧中以Path.addArc更新弧形Path，onDraw中直接使用Canvas.drawPath(Path)绘制。
 * 2.在onSizeChanged中缓存左、上、右、下坐标并创建SweepGradient，不用反复创建SweepGradient。
 * */
class OptimizedRoundProgressbar(
    context: Context?,
    attrs: AttributeSet?,
) : View(context, attrs) {

    /**
     * The main color is placed at both ends so the sweep gradient joins smoothly where 360° meets
     * 0°.
     */
    private var colors = intArrayOf(0, 0)
    private val arcPath = Path()
    private var top = 0f
    private var left = 0f
    private var right = 0f
    private var bottom = 0f
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * The animated value itself is never read. The animator only supplies frame callbacks, and the
     * angles come from the system clock.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {

            val frameTime = System.currentTimeMillis()

            // The start angle makes one full turn every 1500 ms.
            var startAngle = (frameTime % 1500).toFloat() /
                    1500 * 360

            var sweepPercentage = (frameTime % 6000).toFloat() /
                    6000
            // This turns the 6000 ms cycle into a triangle wave. It rises from 0 to 1 over 3000
            // ms, then falls back. At 1500 ms into the cycle, 0.25 becomes 0.5, so the sweep is
            // 150°.
            sweepPercentage = if (sweepPercentage <= 0.5f) {
                2 * sweepPercentage
            } else {
                2 * (1 - sweepPercentage)
            }
            val sweep = 300 * sweepPercentage
            // Moving the start back by half the sweep keeps the arc centered on the rotating
            // angle.
            startAngle -= sweep / 2

            // Resetting first means only the arc for this frame is left in the path.
            arcPath.reset()
            arcPath.addArc(
                left, top, right, bottom,
                startAngle, sweep
            )

            invalidate()
        }
    }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    init {
        readAttributes(attrs)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(arcPath, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w <= 0 || h <= 0 || (viewWidth == w && viewHeight == h)) return
        viewWidth = w
        viewHeight = h

        // For example, a 300 px square at density 2 gives min(20, 24 px), which is 20 px.
        val strokeWidth =
            min(min(w, h) / 15f, dpToPx(12))

        val centerX = w / 2f
        val centerY = h / 2f
        // The radius is inset by a full stroke width, so the round stroke caps stay inside the
        // view.
        val radius = min(centerX, centerY) - strokeWidth
        left = centerX - radius
        top = centerY - radius
        right = centerX + radius
        bottom = centerY + radius

        // The shader is built only when the size changes, not on every frame.
        paint.shader = SweepGradient(
            centerX, centerY, colors, null
        )
        paint.strokeWidth = strokeWidth
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (isVisible) {
            if (isInEditMode) {
                // In edit mode, a fixed 120° arc starting at 60° stands in for the animation.
                val startAngle = 60f
                val sweepAngle = 120f
                arcPath.reset()
                arcPath.addArc(left, top, right, bottom, startAngle, sweepAngle)
            } else {
                animator.start()
            }
        } else animator.end()
    }

    private fun dpToPx(dp: Number) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics
    )

    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OptimizedRoundProgressbar)
        val secondaryColor = typedArray.getColor(
            R.styleable.OptimizedRoundProgressbar_secondaryColor,
            ContextCompat.getColor(context, R.color.secondary_color)
        )
        val mainColor = typedArray.getColor(
            R.styleable.OptimizedRoundProgressbar_mainColor,
            ContextCompat.getColor(context, R.color.primary_color)
        )
        colors = intArrayOf(mainColor, secondaryColor, mainColor)
        typedArray.recycle()
    }
}
