/*
 * Runs each frame through a detector and turns the detector's integer codes into listener and
 * strategy callbacks. Byte arrays are copied into direct buffers, and the detector call is timed
 * and logged to both the logger and the exported logs. In plain mode, success codes fetch the
 * rectangle into a new Mat for listener.onCornersDetected, and failure codes go to
 * listener.onError. In auto-capture mode, codes drive autoCaptureListener and the strategy, and
 * the first Done code latches autoCaptureState so that later frames are skipped.
 */
package com.tortavik.lens.cpp.detectors

import com.tortavik.lens.cpp.__common.toByteBuffer
import com.tortavik.lens.cpp.__common.timeMessage
import com.tortavik.lens.cpp.detectors.models.AutoCaptureResult
import com.tortavik.lens.cpp.detectors.models.Result
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import java.nio.ByteBuffer
import org.opencv.core.Mat

class FrameProcessingDelegate(
    private val detector: BaseDetectorContract,
    private val logger: Logger,
    private val exportLogs: ExportLogs,
    private val strategy: AutoCaptureStrategy,
    private val listener: Listener,
    private val autoCaptureListener: AutoCaptureListener) {

    /**
     * Starts as Waiting and is only set to Done here; once it is Done, processFrameWithAutoCapture
     * returns before the detector is called.
     */
    internal var autoCaptureState = AutoCaptureResult.Waiting

    companion object {
        private const val TAG = "ProcessFrameDelegate"
    }

    /**
     * Each call copies the whole array into a freshly allocated direct buffer.
     */
    fun processFrame(byteArray: ByteArray, width: Int, height: Int) {
        val matBuffer = byteArray.toByteBuffer()

        processFrame(matBuffer, width, height)
    }

    private fun processFrame(matBuffer: ByteBuffer, width: Int, height: Int) {
        val result = getDetectorResult(matBuffer, width, height)

        // Codes are compared with Result ordinals, so the detector's numbering must follow
        // Result's declaration order; any unmatched code is ignored without logging.
        when (result) {
            Result.FastModelFalse.ordinal -> error("FastModelFalse")
            Result.OpenCVFalse.ordinal -> error("OpenCVFalse")
            Result.DocumentNotDetectedError.ordinal -> error("DocumentNotDetectedError")
            Result.NormalModelFalse.ordinal -> error("NormalModelFalse")
            Result.NormalModelTrue.ordinal -> cornersDetected("NormalModelTrue", width, height)
            Result.FastModelTrue.ordinal -> cornersDetected("FastModelTrue", width, height)
            Result.OpenCVTrue.ordinal -> cornersDetected("OpenCVTrue", width, height)
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Times only the detector call in wall-clock milliseconds and writes the same message to the
     * logger and the exported logs.
     */
    private fun getDetectorResult(matBuffer: ByteBuffer, width: Int, height: Int): Int {
        val startTime = System.currentTimeMillis()
        val result = detector.processFrame(matBuffer, width, height)
        val endTime = System.currentTimeMillis()

        val message = timeMessage("processFrameCpp (result=$result)", startTime, endTime)
        logger.d(TAG, message)
        exportLogs.appendLog(message)
        return result
    }

    private fun cornersDetected(message: String, width: Int, height: Int) {
        logger.d(TAG, message)

        val out = Mat()
        // The detector fills the new Mat, which goes to the listener and is never released by this
        // class.
        detector.getRect(out)

        listener.onCornersDetected(out, width, height)
    }

    private fun error(message: String) {
        logger.d(TAG, message)

        listener.onError(message)
    }

    /**
     * Receives the auto-capture Waiting and Done outcomes; Waiting passes the size of the frame
     * that produced it.
     */
    interface AutoCaptureStrategy {
        fun autoCaptureWaiting(width: Int, height: Int)
        fun autoCaptureDone()
    }

    fun processFrameWithAutoCapture(byteArray: ByteArray, width: Int, height: Int) {
        val matBuffer = byteArray.toByteBuffer()

        processFrameWithAutoCapture(matBuffer, width, height)
    }

    private fun processFrameWithAutoCapture(matBuffer: ByteBuffer, width: Int, height: Int) {
        if (autoCaptureState == AutoCaptureResult.Done) return

        val result = getAutoCaptureResult(matBuffer, width, height)

        // Errors go to autoCaptureListener.onError. Waiting notifies both the listener and the
        // strategy. Done latches the state and notifies only the strategy, never
        // autoCaptureListener.onDone.
        when (result) {
            AutoCaptureResult.ErrorDocumentNotDetected.ordinal -> autoCaptureError("ErrorDocumentNotDetected")
            AutoCaptureResult.NoModelDetected.ordinal -> autoCaptureError("NoModelDetected")
            AutoCaptureResult.Waiting.ordinal -> autoCaptureWaiting(width, height)
            AutoCaptureResult.Done.ordinal -> autoCaptureDone()
            else -> {
                // do nothing
            }
        }
    }

    private fun autoCaptureError(message: String) {
        logger.d(TAG, message)

        autoCaptureListener.onError(message)
    }

    private fun autoCaptureWaiting(width: Int, height: Int) {
        val message = "Waiting"
        logger.d(TAG, message)

        autoCaptureListener.onWaiting()
        strategy.autoCaptureWaiting(width, height)
    }

    private fun autoCaptureDone() {
        val message = "Done"
        logger.d(TAG, message)

        autoCaptureState = AutoCaptureResult.Done
        strategy.autoCaptureDone()
    }

    /**
     * Mirrors getDetectorResult but calls the auto-capture detector method and logs under its own
     * label.
     */
    private fun getAutoCaptureResult(matBuffer: ByteBuffer, width: Int, height: Int): Int {
        val startTime = System.currentTimeMillis()
        val result = detector.processFrameWithAutoCapture(matBuffer, width, height)
        val endTime = System.currentTimeMillis()

        val message = timeMessage("processFrameAutoCaptureCpp (result=$result)", startTime, endTime)
        logger.d(TAG, message)
        exportLogs.appendLog(message)
        return result
    }
}
