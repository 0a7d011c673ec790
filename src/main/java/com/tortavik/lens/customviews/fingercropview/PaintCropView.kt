package com.tortavik.lens.customviews.fingercropview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.tortavik.lens.R
import kotlin.math.roundToInt

/**
 * Layer over the picture of the finger-crop screen: the finger draws a line around the part to
 * keep, and on lifting the finger the listener gets the rectangle around that line, in this
 * view's pixels (the part inside the view).
 */
class PaintCropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * cropStyle has no path until init, and onTouchEvent and onDraw do nothing until it does.
     */
    private val cropStyle = CropStyle()
    /**
     * Round joins and caps keep sharp finger turns smooth and make a single tap show as a dot, not
     * as nothing.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private var mListener: CropReadyListener? = null

    /**
     * Starts a new drawing, with a line width fitted to the screen density.
     */
    fun init(displayMetrics: DisplayMetrics) {
        cropStyle.path = Path()
        cropStyle.color = ContextCompat.getColor(context, R.color.tortavik_lens_stitch_crop_lines)
        // For example, density 2.75 gives 4 × 2.75 = 11 px, and density 3 gives 12 px.
        cropStyle.strokeWidth = (LINE_WIDTH_DP * displayMetrics.density).roundToInt()
        invalidate()
    }

    fun setMListener(listener: CropReadyListener) {
        mListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Nothing is drawn before init.
        val path = cropStyle.path ?: return false
        // actionMasked removes the pointer index; a second finger (ACTION_POINTER_DOWN) is
        // ignored, so it neither draws nor resets.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each new touch replaces the previous drawing, so only the last line is ever
                // reported.
                path.reset()
                path.moveTo(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                // Closing joins the end back to the start, so the outline shown is a loop.
                path.close()
                // A view that handles touches itself calls performClick, so accessibility services
                // see the gesture.
                performClick()
                reportCrop(path)
            }
            // A cancelled gesture leaves no line and reports no crop.
            MotionEvent.ACTION_CANCEL -> path.reset()
        }
        invalidate()
        // True on ACTION_DOWN is what makes the view receive the MOVE and UP events that follow.
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun reportCrop(path: Path) {
        val bounds = RectF()
        // These are the bounds of the path's points; the stroke width is not added.
        path.computeBounds(bounds, true)
        val rect = Rect()
        // Rounds outwards: 10.4..20.2 becomes 10..21, so the drawn line stays inside the
        // rectangle.
        bounds.roundOut(rect)
        // A tap or a line outside the view gives no crop.
        if (rect.intersect(0, 0, width, height) && !rect.isEmpty) {
            mListener?.onCropReady(rect)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val path = cropStyle.path ?: return
        // Both values are set by init; the null checks only skip unset values.
        cropStyle.color?.let { paint.color = it }
        cropStyle.strokeWidth?.let { paint.strokeWidth = it.toFloat() }
        canvas.drawPath(path, paint)
    }

    private companion object {
        const val LINE_WIDTH_DP = 4
    }
}
