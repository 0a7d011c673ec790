package com.tortavik.lens.helpers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.shapes.PathShape
import android.util.AttributeSet
import android.view.View

/**
 * Overlay that draws the shapes of detected documents over the camera preview. Shapes come from
 * the image-processing thread, so the list is guarded; callers invalidate on the main thread.
 */
class BoxCanvasView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private class Shape(val path: PathShape, val fill: Paint, val stroke: Paint)

    private val shapes = mutableListOf<Shape>()

    /**
     * Adds a shape filled with fill and outlined with stroke (drawn as an outline whatever the
     * style of the given paint); the shape is scaled from its standard size to this view's size.
     */
    fun addShape(path: PathShape, fill: Paint, stroke: Paint) {
        /**
         * The copy leaves the caller's paint unchanged.
         */
        val outline = Paint(stroke).apply { style = Paint.Style.STROKE }
        synchronized(shapes) { shapes.add(Shape(path, fill, outline)) }
    }

    fun clear() {
        synchronized(shapes) { shapes.clear() }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawing holds the lock, so addShape and clear from the processing thread wait until the
        // frame is drawn.
        synchronized(shapes) {
            shapes.forEach {
                // Resized on every draw, so shapes follow the view's current size.
                it.path.resize(width.toFloat(), height.toFloat())
                // Fill first, then the outline on top of it.
                it.path.draw(canvas, it.fill)
                it.path.draw(canvas, it.stroke)
            }
        }
    }
}
