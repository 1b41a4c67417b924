/*
 * Draws a ring as a full track plus a round-capped arc that starts at the top and sweeps by the
 * percentage; setPercentage clamps its input to 0..100 and redraws.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * A ring that fills clockwise from the top with the percentage set (0 to 100).
 */
class CirclePercentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * A 3dp stroke is shared by both paints; onDraw also uses it to pull the arc in by half a
     * stroke so the line is not clipped at the edges.
     */
    private val strokeWidth = 3 * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CirclePercentView.strokeWidth
        color = Color.parseColor("#33FF3C7E")
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CirclePercentView.strokeWidth
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#FFFF3C7E")
    }
    private val bounds = RectF()

    var percentage: Int = 0
        private set

    fun setPercentage(percent: Int) {
        percentage = percent.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring is the largest square that fits inside the padding, centred along the longer
        // side; a view with no inner room draws nothing.
        val size = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        if (size <= 0f) return
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2 + strokeWidth / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2 + strokeWidth / 2
        bounds.set(left, top, left + size - strokeWidth, top + size - strokeWidth)
        canvas.drawArc(bounds, 0f, 360f, false, trackPaint)
        // -90 degrees is the top, so for example a percentage of 25 sweeps 90 degrees clockwise,
        // ending at the three o'clock position.
        canvas.drawArc(bounds, -90f, 360f * percentage / 100f, false, progressPaint)
    }
}
