package fenvaro.weather.lib.ui.checkbox

import ui.AnimatedRadioButton
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import kotlin.math.abs
import kotlin.math.min

/**
 * Draws a radio button as a ring. As check progress goes from 0 to 1, the ring thickens into a
 * solid disc and shifts from the start color to the end color, and then a tick icon grows from the
 * center. AnimatedRadioButton passes progress to onCheckProgressChanged. updateRing then works out
 * the paint color, stroke, circle radius and icon bounds from the stored size, and invalidates the
 * view. onDraw only draws these cached values. Nothing is computed until onSizeChanged has stored
 * a size above zero.
 */
class TickRadioButton(context: Context?, attrs: AttributeSet?) : AnimatedRadioButton(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    private var icon: Drawable? = null
    private var radius = 0f
    private var startColor = 0
    private var endColor = 0
    private var progress = 0f
    private var width = 0f
    private var height = 0f

    init {
        readAttributes(attrs)
    }

    private fun updateRing() {
        // Until a real size is known, the geometry cannot be worked out, so nothing changes.
        if (width <= 0f || height <= 0f) return
        // Progress is split into halves. At 0.25, the ring is halfway filled and the icon is
        // hidden. At 0.75, the ring is full and the icon is at half size.
        val mainProgress = if (progress > 0.5f) 1f else 2 * progress
        val iconProgress = if (progress < 0.5f) 0f else 2 * (progress - 0.5f)
        // The ring is scaled to full size at progress 0 and 1, and shrinks to 0.85 at 0.5, which
        // gives a small pulse.
        val ringSizeScale = 0.85f + abs(progress - 0.5f) * 2 * (1 - 0.85f)
        val ringSize = min(width, height) * ringSizeScale
        val maxStroke = ringSize / 2f
        val minStroke = ringSize / 12f
        val stroke = minStroke + (maxStroke - minStroke) * mainProgress
        paint.color = ColorUtils.blendARGB(startColor, endColor, mainProgress)
        paint.strokeWidth = stroke
        // The outer edge stays at ringSize/2. For a 100×100 view at progress 1, stroke is 50 and
        // radius is 25, so the ring becomes a solid disc.
        radius = maxStroke - stroke / 2
        // iconSize is half the icon's side. At full progress, the icon reaches the ring's outer
        // edge.
        val iconSize = if (iconProgress <= 0) 0f else maxStroke * iconProgress
        icon?.setBounds(
            (width / 2 - iconSize).toInt(),
            (height / 2 - iconSize).toInt(),
            (width / 2 + iconSize).toInt(),
            (height / 2 + iconSize).toInt()
        )
        invalidate()
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TickRadioButton)
        icon = typedArray.getDrawable(R.styleable.TickRadioButton_tickIcon)
            ?: ContextCompat.getDrawable(context, R.drawable.ic_tick)
        startColor = typedArray.getColor(
            R.styleable.TickRadioButton_tickStartColor, ContextCompat.getColor(context, R.color.secondary_color)
        )
        endColor = typedArray.getColor(
            R.styleable.TickRadioButton_tickEndColor, ContextCompat.getColor(context, R.color.primary_color)
        )
        typedArray.recycle()
    }

    override fun onCheckProgressChanged(sch: Float) {
        progress = sch
        updateRing()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint)
        icon?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Skips sizes of zero and repeated calls with the same size, so the geometry is rebuilt
        // only when the size really changes.
        if (w <= 0 || h <= 0 || (width == w.toFloat() && height == h.toFloat())) return
        width = w.toFloat()
        height = h.toFloat()
        updateRing()
    }
}
