package com.tortavik.lens.customviews.pinchview

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Page image of the review screen that zooms with a two-finger pinch (1x to 4x, around the
 * fingers) and springs back to the fitted picture when zoomed out again.
 */
class ImageViewPinchZoom @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var zoom = 1f
    /**
     * The scale type to restore when the zoom returns to 1x.
     */
    private var fitScaleType: ScaleType = scaleType
    private val zoomMatrix = Matrix()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // For example, at zoom 3.5 a factor of 1.5 gives 5.25, clamped to 4.
            val newZoom = (zoom * detector.scaleFactor).coerceIn(MIN_ZOOM, MAX_ZOOM)
            // The fitted matrix is copied only when leaving 1x, not on every step.
            if (zoom == MIN_ZOOM && newZoom > MIN_ZOOM) startZooming()
            // Only the change is applied, around the fingers: going from 2x to 3x scales the
            // matrix by 1.5.
            zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, detector.focusX, detector.focusY)
            zoom = newZoom
            // Back at 1x, the fit scale type lays out the picture again and zoomMatrix is no
            // longer used.
            if (zoom == MIN_ZOOM) stopZooming() else imageMatrix = zoomMatrix
            return true
        }
    })

    private fun startZooming() {
        // The zoom works on the matrix the fitted picture is drawn with.
        fitScaleType = scaleType
        // The copy must be taken before switching to MATRIX, while imageMatrix still holds the
        // fitted layout.
        zoomMatrix.set(imageMatrix)
        scaleType = ScaleType.MATRIX
    }

    private fun stopZooming() {
        scaleType = fitScaleType
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event goes to the detector, even single-finger ones, so it sees the start of a
        // pinch.
        scaleDetector.onTouchEvent(event)
        // A pinch is taken here; a single finger goes on to the list, which scrolls the pages.
        if (scaleDetector.isInProgress || event.pointerCount > 1) {
            // Stops the parent list from taking the gesture over while the pinch lasts.
            parent?.requestDisallowInterceptTouchEvent(true)
            return true
        }
        return super.onTouchEvent(event)
    }

    private companion object {
        const val MIN_ZOOM = 1f
        const val MAX_ZOOM = 4f
    }
}
