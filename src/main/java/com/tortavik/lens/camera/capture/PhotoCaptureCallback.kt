/*
 * Receives the result of one ImageCapture.takePicture started by CameraManager2.processRealPhoto,
 * on the main executor given there. On success it copies the image bytes, saves them, stores the
 * device angle in preferences and passes the bytes to processCapturedImage before closing the
 * proxy and stopping the angle listener. On error it stops timing, hides the progress and frozen
 * preview and clears takingPhoto.
 */
package com.tortavik.lens.camera.capture

import android.content.Context
import android.view.View
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.SaveLogsHelper
import com.tortavik.lens.helpers.models.EventDurationTracker
import com.tortavik.lens.helpers.models.TimedEvent
import com.tortavik.lens.helpers.preferences.Preferences

class PhotoCaptureCallback(
    private val captureFragment: CaptureFragment,
    private val cameraManager: CameraManager2,
    private val context: Context
) : ImageCapture.OnImageCapturedCallback() {
    
    /**
     * Bytes are copied before close, since the proxy's buffer is invalid once closed, and the
     * angle is read before stopListening. takingPhoto stays set here, so live frame dispatch stays
     * paused until a later startCamera.
     */
    override fun onCaptureSuccess(image: ImageProxy) {
        ExportLogsHelper.appendLog("CameraX -> onCaptureSuccess")
        LogHelper.d("TRACK_CAMERA", "CameraX -> onCaptureSuccess")
        captureFragment.captureFragmentUIManager.clearGreenBox()
        val capturedFrame = cameraManager.imageProxyToBytes(image)
        ExportLogsHelper.appendLog("CameraX -> saveOriginalImage")
        LogHelper.d("TRACK_CAMERA", "CameraX -> saveOriginalImage")
        SaveLogsHelper.saveOriginalImage(context, capturedFrame)
        ExportLogsHelper.appendLog("CameraX -> saveOriginalImage finished")
        LogHelper.d("TRACK_CAMERA", "CameraX -> saveOriginalImage finished")
        cameraManager.logProcessingFinished()

        val deviceAngle = cameraManager.deviceAngleHelper.angle.toInt()
        LogHelper.d("CameraManager", "Device camera angle: $deviceAngle")
        ExportLogsHelper.appendLog("Device camera angle: $deviceAngle")
        Preferences(context).deviceAngle = deviceAngle

        cameraManager.processCapturedImage(capturedFrame, image.width, image.height)
        image.close()
        cameraManager.deviceAngleHelper.stopListening()
    }

    /**
     * Clearing takingPhoto lets the analyzer dispatch live frames again.
     */
    override fun onError(exception: ImageCaptureException) {
        EventDurationTracker.stopTrackingDurationFor(TimedEvent.deviceProcessingTime)
        captureFragment.captureFragmentUIManager.clearGreenBox()
        captureFragment.activity?.runOnUiThread { hideCaptureProgress(captureFragment) }
        cameraManager.takingPhoto = false
        cameraManager.logProcessingFinished()
        LogHelper.e("TRACK_CAMERA", "Error: ${exception.message}")
    }

    private companion object {
        private fun hideCaptureProgress(captureFragment: CaptureFragment) {
            captureFragment.holderActivity?.hideProgress()
            captureFragment.binding.cameraPreviewBitmap.visibility = View.GONE
        }
    }
}
