/*
 * Decides whether an OpenCV frame is blurred using a native model-based detector, and falls back
 * to a second native measure when that detector returns -1. The constructor loads the Blur model
 * and creates a native detector handle from it. For each frame, isBlurred uses that handle, times
 * the call, logs it, and returns the verdict with a score. close releases the handle and must come
 * last, since later isBlurred calls return (false, 0).
 */
package com.tortavik.lens.cpp.detectors.blur

import com.tortavik.lens.cpp.ExportLogsCpp
import com.tortavik.lens.cpp.__common.timeMessage
import com.tortavik.lens.cpp.detectors.BaseDetectorCpp
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import com.tortavik.lens.cpp.tensorflow.Blur
import com.tortavik.lens.cpp.tensorflow.TensorFlowModelLoader
import com.tortavik.lens.helpers.models.EventDurationTracker
import com.tortavik.lens.helpers.models.TimedEvent

import java.nio.ByteBuffer

import org.opencv.core.Mat

internal class BlurDetector(
    secretKey: String?,
    loader: TensorFlowModelLoader,
    private val exportLogs: ExportLogs,
    private val logger: Logger
) : BaseDetectorCpp() {
    private var blurModel: TensorFlowModelLoader.TensorFlowModelData? = null
    /**
     * Native handle from initBlurDetector; 0 means none, which close checks so that a second close
     * does not free it again.
     */
    private var blurDetector: Long = 0

    init {
        try {
            blurModel = loader.loadModel(Blur, secretKey)
        } catch (exception: Exception) {
            // If loading fails, the native detector is still created, from an empty buffer with
            // size 0.
            val dummyBuffer = ByteBuffer.allocate(0)
            blurModel = TensorFlowModelLoader.TensorFlowModelData(dummyBuffer, 0)
        }
        if (blurModel != null) {
            blurDetector = initBlurDetector(blurModel!!.model, blurModel!!.size, BLUR_DETECTOR_THRESHOLD)
        }
    }

    fun isBlurred(mat: Mat?): Pair<Boolean, Float> {
        if (mat == null) return Pair(false, 0.0f)
        if (blurModel == null) return Pair(false, 0.0f)

        EventDurationTracker.startTrackingDurationFor(TimedEvent.inferenceBlurTime)
        val timeStarted = System.currentTimeMillis()
        var blurResult = detectBlur(mat.nativeObj, blurDetector)
        var isBlurred = false
        var isFallback = false

        // -1.0 means the model gave no result. The fallback score counts as blurred when it is at
        // most BLUR_FALLBACK_THRESHOLD_LEVEL, so lower values mean blurrier, the opposite
        // direction to the model score.
        if (blurResult == -1.0) {
            isFallback = true
            blurResult = blurDetectionCpp(mat.nativeObj)
            isBlurred = blurResult <= BLUR_FALLBACK_THRESHOLD_LEVEL
        } else {
            isBlurred = blurResult > BLUR_DETECTOR_THRESHOLD
        }

        val timeFinished = System.currentTimeMillis()
        EventDurationTracker.stopTrackingDurationFor(TimedEvent.inferenceBlurTime)
        ExportLogsCpp.appendLog("$TAG blur: $blurResult")
        val currentLog = timeMessage("isBlurred (blur=$blurResult  fallback=$isFallback)", timeStarted, timeFinished)
        exportLogs.appendLog(currentLog)
        logger.d(TAG, currentLog)
        // The fallback detector gives no probability, so its score is reported as -1
        val score = if (isFallback) -1.0f
        else if (blurResult > BLUR_DETECTOR_THRESHOLD) blurResult.toFloat() else (1 - blurResult).toFloat()
        // The score is the confidence of the chosen side: a model result of 0.8 gives (true, 0.8),
        // and 0.3 gives (false, 0.7).
        return Pair(isBlurred, score)
    }

    fun close() {
        if (blurDetector != 0L) {
            this.closeBlurDetector(blurDetector)
        }
        blurDetector = 0
        blurModel = null
    }

    private external fun initBlurDetector(objectModelBuffer: ByteBuffer, objectModelSize: Long, threshold: Double): Long
    private external fun detectBlur(cvMatAddress: Long, blurDetector: Long): Double
    private external fun closeBlurDetector(blurDetector: Long)
    private external fun blurDetectionCpp(cvMatAddress: Long): Double

    companion object {
        private const val TAG = "BlurHelper"
        private const val BLUR_DETECTOR_THRESHOLD: Double = 0.5
        private const val BLUR_FALLBACK_THRESHOLD_LEVEL: Double = 10.0
    }
}
