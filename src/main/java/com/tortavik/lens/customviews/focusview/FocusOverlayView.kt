/*
 * Draws a dimmed layer over the whole view, leaving a clear rounded-rectangle window in its
 * center. On the first draw, computeFocusRect sizes the window from rateWidth and rateHeight and
 * caches it along with its corner radii. onDraw then builds an inverse-filled path from that rect,
 * clips the canvas to the area outside the window, and fills that area with the color parsed from
 * the hex string.
 */
package com.tortavik.lens.customviews.focusview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.tortavik.lens.helpers.ColorHelper

class FocusOverlayView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    private val backgroundPaint = Paint()
    private val borderPaint = Paint()
    private val path = Path()

    /**
     * rateWidth and rateHeight are percentages of the view's width and height.
     */
    var roundedCorner = 100f
    var rateWidth = 80
    var rateHeight = 10

    private var center: PointF? = null
    private var focusRect = RectF()
    private var cornerRadii = FloatArray(8)

    init {
        backgroundPaint.color = Color.TRANSPARENT
        backgroundPaint.strokeWidth = 10f
        borderPaint.color = Color.TRANSPARENT
        borderPaint.strokeWidth = 10f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        computeFocusRect()
        path.reset()
        path.addRoundRect(focusRect, cornerRadii, Path.Direction.CW)
        // The inverse fill makes the path cover everything outside the rounded rect, so the later
        // clipPath limits drawColor to the surround.
        path.fillType = Path.FillType.INVERSE_EVEN_ODD
        canvas.drawRoundRect(focusRect, roundedCorner, roundedCorner, backgroundPaint)
        canvas.drawPath(path, borderPaint)
        canvas.clipPath(path)
        ColorHelper.colorFromString("#A6000000")?.toInt()?.let { canvas.drawColor(it) }
    }

    private fun computeFocusRect() {
        // This runs only while center is null, so the rect and radii are fixed from the view size
        // and settings seen at the first draw.
        if (center == null) {
            cornerRadii =
                floatArrayOf(
                    roundedCorner,
                    roundedCorner,
                    roundedCorner,
                    roundedCorner,
                    roundedCorner,
                    roundedCorner,
                    roundedCorner,
                    roundedCorner
                )
            center = PointF(width / 2f, height / 2f)
            // For example, a 1000x2000 view with rateWidth 80 and rateHeight 10 gives a rect from
            // x 100 to 900 and y 900 to 1100.
            focusRect =
                RectF(
                    center!!.x - (rateWidth / 100.0f) * width / 2,
                    center!!.y - (rateHeight / 100.0f) * height / 2,
                    center!!.x + (rateWidth / 100.0f) * width / 2,
                    center!!.y + (rateHeight / 100.0f) * height / 2
                )
        }
    }
}
