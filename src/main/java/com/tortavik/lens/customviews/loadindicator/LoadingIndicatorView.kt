package com.tortavik.lens.customviews.loadindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/**
 * Busy indicator of the progress overlays: an arc that turns while the view is shown.
 */
class LoadingIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
    }
    private val arcBounds = RectF()

    fun setIndicatorColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The arc is drawn in a square of the shorter side, which the offset below centres in the
        // view.
        val size = minOf(width, height).toFloat()
        paint.strokeWidth = size / 10
        // Half the stroke is kept free on each side so the stroke is not clipped. For example, a
        // 100 px view gives stroke 10 and an arc box of 5..95.
        val inset = paint.strokeWidth / 2
        arcBounds.set(inset, inset, size - inset, size - inset)
        arcBounds.offset((width - size) / 2, (height - size) / 2)
        // One turn per second, taken from the clock so the arc keeps its speed whatever the frame rate.
        val start = (SystemClock.uptimeMillis() % TURN_MILLIS) * 360f / TURN_MILLIS
        // A 270° arc leaves a 90° gap, which makes the turning visible.
        canvas.drawArc(arcBounds, start, 270f, false, paint)
        // A frame is asked for again only while the view is shown, so a hidden indicator stops
        // redrawing.
        if (isShown) postInvalidateOnAnimation()
    }

    private companion object {
        const val TURN_MILLIS = 1000L
    }
}
