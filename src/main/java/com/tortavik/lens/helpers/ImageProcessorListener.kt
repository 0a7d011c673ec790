/*
 * Declares the callbacks an image-processing pipeline reports to: capture and auto-capture
 * progress and completion as JSON, stitched previews as bitmaps, errors, and final results as file
 * paths with quality flags and metadata.
 */
package com.tortavik.lens.helpers

import android.content.Context
import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import org.json.JSONObject

/**
 * Callbacks from image processing. Everything except context, activity and box has a no-op default, so
 * implementers override only what they use.
 */
interface ImageProcessorListener {

    val context: Context
    val activity: FragmentActivity?
    val box: BoxCanvasView

    fun onAutoCapture() {}
    fun onPreviewStitching(image: Bitmap) {}
    fun onUpdatePreviewStitching(image: Bitmap) {}
    fun onUpdateAutoCaptureProgress(progress: Float) {}
    fun onCaptureProgress(jsonObject: JSONObject) {}
    fun onAutoCaptureProgress(jsonObject: JSONObject) {}
    fun onCaptureDone(jsonObject: JSONObject) {}
    fun onAutoCaptureDone(jsonObject: JSONObject) {}
    fun onImageProcessingError() {}
    fun onImageProcessingError(jsonObject: JSONObject) {}
    fun onImageProcessingClose(jsonObject: JSONObject) {}
    /**
     * The default getter always returns false and the setter discards its value, so the flag holds
     * no state unless overridden.
     */
    var imageProcessorBusy: Boolean
        get() = false
        set(isBusy) {}
    fun onRefreshBoxView() {}
    /**
     * The default returns the current time on every read and ignores writes, so nothing is
     * remembered unless an implementer stores it.
     */
    var startTimeForProcess: Long
        get() = System.currentTimeMillis()
        set(time) {}

    fun onImageProcessingFinish(
        filePath: String,
        isBlurred: Pair<Boolean, Float>,
        hasGlare: Boolean,
        isCropped: Boolean,
        isDocumentDetected: Boolean,
        meta: JSONObject
    ) {
    }

    /**
     * Several output files share one set of quality flags, with metadata passed as a list.
     */
    fun onImageProcessingFinish(
        filePaths: List<String>,
        isBlurred: Pair<Boolean, Float>,
        hasGlare: Boolean,
        isCropped: Boolean,
        isDocumentDetected: Boolean,
        listMeta: List<JSONObject>
    ) {

    }
}
