/*
 * Connects the image processor to a CaptureFragment. Its busy flag and start time read and write
 * the fragment's fields directly, and its callbacks drive the fragment's UI. Progress events go to
 * TortavikLens as updates; a completed capture goes as success and then finishes the host
 * activity. When processing finishes, each image path is added to the session with its metadata,
 * and the first session document is tagged with the fragment's document type. Blur and detection
 * results are then written to Preferences, and the fragment chooses between warnings and submit. A
 * no-argument error restarts the camera and clears the busy flag.
 */
package com.tortavik.lens.camera.capture

import android.content.Context
import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import com.tortavik.lens.TortavikLens
import com.tortavik.lens.helpers.BoxCanvasView
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.ImageProcessorListener
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.format
import com.tortavik.lens.helpers.models.EventDurationTracker
import com.tortavik.lens.helpers.models.TimedEvent
import com.tortavik.lens.helpers.preferences.Preferences
import org.json.JSONObject

class CaptureProcessorListener(private val fragment: CaptureFragment) : ImageProcessorListener {

    /**
     * Backed by the fragment's field, so the processor and the fragment share a single flag.
     */
    override var imageProcessorBusy: Boolean
        get() = fragment.imageProcessorBusy
        set(value) {
            fragment.imageProcessorBusy = value
        }

    override var startTimeForProcess: Long
        get() = fragment.startTimeForProcess
        set(value) {
            fragment.startTimeForProcess = value
        }

    /**
     * Measures the time since startTimeForProcess and resets it to now, so the next call measures
     * from this point; for example, a start at 1000 and a current time of 1350 log 350 ms.
     */
    private fun logProcessingTime() {
        val totalTime = System.currentTimeMillis() - fragment.startTimeForProcess
        fragment.startTimeForProcess = System.currentTimeMillis()
        val fTime = format(totalTime.toDouble(), 1)
        ExportLogsHelper.appendLog("Processing photo on Tortavik Lens - Finished, time in milliseconds: $fTime", fragment.holderActivity?.application)
        LogHelper.d(
            "PHOTO_PROCESS",
            "Processing photo on Tortavik Lens - Finished, time in milliseconds: $fTime"
        )
    }

    /**
     * Acts only in hands-free mode; the capture is posted to the UI thread and skipped if the
     * fragment is no longer ready when that code runs.
     */
    override fun onAutoCapture() {
        if (fragment.preferences.handsFreeDocumentCapture) {
            fragment.activity?.runOnUiThread {
                if (fragment.isFragmentReady()) {
                    fragment.captureDocument()
                }
            }
        }
    }

    override fun onCaptureProgress(result: JSONObject) {
        super.onCaptureProgress(result)
        TortavikLens.delegateLensUpdate(result)
    }

    /**
     * Reports success, then ends the capture screen by finishing the fragment's activity, if it
     * has one.
     */
    override fun onCaptureDone(result: JSONObject) {
        super.onCaptureDone(result)
        TortavikLens.delegateLensSuccess(result)
        fragment.activity?.finish()
    }

    override fun onAutoCaptureProgress(result: JSONObject) {
        super.onAutoCaptureProgress(result)
        TortavikLens.delegateLensUpdate(result)
    }

    override fun onAutoCaptureDone(result: JSONObject) {
        super.onAutoCaptureDone(result)
        LogHelper.d("TRACK_CAMERA", "ImageProcessorListenerImpl onAutoCaptureDone()")
        TortavikLens.delegateLensSuccess(result)
        fragment.activity?.finish()
    }

    override fun onImageProcessingClose(result: JSONObject) {
        super.onImageProcessingClose(result)
    }

    override fun onImageProcessingError(result: JSONObject) {
        super.onImageProcessingError(result)
    }

    /**
     * Logs elapsed time, stops the duration tracker, hides progress and restarts the camera before
     * clearing the busy flag.
     */
    override fun onImageProcessingError() {
        logProcessingTime()
        EventDurationTracker.stopTrackingDurationFor(TimedEvent.deviceProcessingTime)
        fragment.holderActivity?.hideProgress()
        fragment.cameraManager.startCamera()
        imageProcessorBusy = false
        LogHelper.d("TRACK_CAMERA", "onPhotoProcessingError CaptureFragment")
    }

    override fun onUpdatePreviewStitching(bitmap: Bitmap) {
        fragment.captureFragmentUIManager.heightAnimation(bitmap)
    }

    override fun onPreviewStitching(bitmap: Bitmap) {
        fragment.lyStitchingBinding.previewImage.setImageBitmap(bitmap)
    }

    /**
     * The progress indicator updates only in hands-free mode, the same condition onAutoCapture
     * checks.
     */
    override fun onUpdateAutoCaptureProgress(aligned: Float) {
        if (fragment.preferences.handsFreeDocumentCapture) {
            fragment.captureFragmentUIManager.updateAutoCaptureProgress(aligned)
        }
    }

    /**
     * Returns the fragment's HUD when the fragment is ready; otherwise it returns a new
     * BoxCanvasView built from context on every access.
     */
    override val box: BoxCanvasView
        get() = if (fragment.isFragmentReady()) {
            fragment.binding.hud!!
        } else BoxCanvasView(context)

    /**
     * Invalidates only when ready, so the throwaway box from the getter is never redrawn.
     */
    override fun onRefreshBoxView() {
        if (fragment.isFragmentReady()) {
            box.invalidate()
        }
    }

    override val activity: FragmentActivity
        get() = fragment.requireActivity()

    /**
     * The application context of the holder activity, used for logging and for each Preferences
     * instance.
     */
    override val context: Context
        get() = fragment.holderActivity!!.applicationContext

    /**
     * Single-image finish: the image is added to the session before the first session document's
     * documentType is set.
     */
    override fun onImageProcessingFinish(
        image: String,
        blurryDocumentResult: Pair<Boolean, Float>,
        visionMatch: Boolean,
        autoCaptureConditionsFour: Boolean,
        documentDetected: Boolean,
        result: JSONObject,
    ) {
        ExportLogsHelper.appendLog("onPhotoProcessingFinish CaptureFragment", context)
        LogHelper.d("TRACK_CAMERA", "onPhotoProcessingFinish CaptureFragment")
        fragment.holderActivity?.hideProgress()
        SessionHelper.addToSession(image, result)

        SessionHelper.getSessionDocuments()?.first()?.documentType = fragment.getDocumentType()

        // Each write builds a new Preferences over the same context; all three values are stored
        // before showWarningsOrSubmit runs.
        Preferences(context).blurDetected = blurryDocumentResult.first
        Preferences(context).blurScore = blurryDocumentResult.second
        Preferences(context).documentDetected = documentDetected
        // Passes 1 as the image count, and timing is logged afterward, so the logged time includes
        // this call, unlike the multi-image overload.
        fragment.showWarningsOrSubmit(
            blurryDocumentResult,
            visionMatch,
            autoCaptureConditionsFour,
            documentDetected,
            1
        )
        logProcessingTime()
        EventDurationTracker.stopTrackingDurationFor(TimedEvent.deviceProcessingTime)
    }

    /**
     * Multi-image finish: adds every path to the session, tags the first document, stores the blur
     * and detection results, then logs timing before handing off to the fragment.
     */
    override fun onImageProcessingFinish(
        listPaths: List<String>,
        blurryDocumentResult: Pair<Boolean, Float>,
        visionMatch: Boolean,
        autoCaptureConditionsFour: Boolean,
        documentDetected: Boolean,
        listMeta: List<JSONObject>,
    ) {
        ExportLogsHelper.appendLog("onImageProcessingFinish - listPaths: ${listPaths.size}", context.applicationContext)
        fragment.holderActivity?.hideProgress()
        // Pairs paths and metadata by index; if listMeta is shorter or adding fails, the path is
        // added with an empty JSONObject, so three paths with two metadata entries still add three
        // items.
        for (i in 0 until listPaths.size) {
            try {
                SessionHelper.addToSession(listPaths[i], listMeta[i])
            } catch (ex: Exception) {
                SessionHelper.addToSession(listPaths[i], JSONObject())
            }
        }

        // Logs the session document count, or 0 when the session list is null.
        ExportLogsHelper.appendLog("onImageProcessingFinish - SessionHelper: ${SessionHelper.getSessionDocuments()?.size ?: 0}", context.applicationContext)
        SessionHelper.getSessionDocuments()?.first()?.documentType = fragment.getDocumentType()

        Preferences(context).blurDetected = blurryDocumentResult.first
        Preferences(context).blurScore = blurryDocumentResult.second
        Preferences(context).documentDetected = documentDetected

        logProcessingTime()
        EventDurationTracker.stopTrackingDurationFor(TimedEvent.deviceProcessingTime)
        // Passes the number of paths as the image count.
        fragment.showWarningsOrSubmit(
            blurryDocumentResult,
            visionMatch,
            autoCaptureConditionsFour,
            documentDetected,
            listPaths.size
        )
    }
}
