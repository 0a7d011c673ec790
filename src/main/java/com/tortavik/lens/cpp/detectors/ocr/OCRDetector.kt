package com.tortavik.lens.cpp.detectors.ocr

import android.content.Context
import com.tortavik.lens.cpp.__common.getBoundingBox
import com.tortavik.lens.cpp.__common.toByteBuffer
import com.tortavik.lens.cpp.detectors.models.OCRDetectorSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import java.nio.ByteBuffer
import java.util.UUID
import org.json.JSONObject
import org.opencv.core.Mat
import org.opencv.core.Point

class OCRDetector constructor(
    boundingBox: Array<Point>,
    private val settings: OCRDetectorSettings,
    private val context: Context,
    private val exportLogs: ExportLogs,
    private val logger: Logger,
    private val listener: Listener,
    private val autoCaptureListener: AutoCaptureListener,
    private val detector: OCRDetectorContract = OCRDetectorContractImpl(
        boundingBox,
        context,
        exportLogs,
        logger,
        settings
    )
) {
    /**
     * Progress is reported on every processed frame; onDone carries the final text with its
     * cropped image.
     */
    interface Listener {
        /**
         * Notifies the listener when the extracted text and its confidence score are available.
         *
         * @param score The confidence score of the extracted text.
         * @param text The extracted text from the document.
         * @param mat The cropped image of the document for display purposes
         */
        fun onDone(score: Double, text: String, mat: Mat)

        fun onProgress(score: Double, text: String)
    }

    /**
     * Auto-capture adds onWaiting, used when a frame yields an error, no data or a regex mismatch.
     */
    interface AutoCaptureListener: Listener {

        /**
         * Notifies the listener when the auto-capture process is waiting.
         */
        fun onWaiting()
    }

    /**
     * Starts as in progress so the first auto-capture frame is processed; only a Done result stops
     * further frames.
     */
    private var autoCaptureState = AutoCaptureState.AutoCaptureResultInProgress

    /**
     * Processes a frame using the OCR detector and updates the listener with the detected text and confidence score.
     *
     * @param byteArray [ByteArray] The frame to read text from.
     * @param width The width of the Mat object.
     * @param height The height of the Mat object.
     */
    fun processFrame(byteArray: ByteArray, width: Int, height: Int) {
        processFrame(byteArray.toByteBuffer(), width, height)
    }

    private fun processFrame(matBuffer: ByteBuffer, width: Int, height: Int) {
        // The live-preview path only reports progress; onDone is never called from here, even on a
        // confident read.
        val (confidence, text) = detector.readText(matBuffer, width, height)
        listener.onProgress(confidence, text)
    }

    /**
     * Processes a frame using the OCR detector for auto-capture and returns the auto-capture result.
     *
     * @param byteArray [ByteArray] The frame to process.
     * @param width The width of the Mat object.
     * @param height The height of the Mat object.
     */
    fun processFrameWithAutoCapture(byteArray: ByteArray, width: Int, height: Int) {
        // Once Done, later frames are dropped so onDone fires at most once; nothing here resets
        // the state back.
        if (autoCaptureState == AutoCaptureState.AutoCaptureResultDone) return
        processFrameWithAutoCapture(byteArray.toByteBuffer(), width, height)
    }

    private fun processFrameWithAutoCapture(matBuffer: ByteBuffer, width: Int, height: Int) {
        val result = detector.processFrameWithAutoCapture(matBuffer, width, height)
        // Stored before dispatch so the next call sees the latest state, including a Done reached
        // in this call.
        autoCaptureState = result.autoCaptureState
        // Error, Empty and RegexError are all treated as waiting; the listener is not told which
        // one occurred, only the log shows it.
        when (result.autoCaptureState) {
            AutoCaptureState.AutoCaptureResultError,
            AutoCaptureState.AutoCaptureResultEmpty,
            AutoCaptureState.AutoCaptureResultRegexError -> autoCaptureWaiting(result.autoCaptureState)
            AutoCaptureState.AutoCaptureResultInProgress -> {
                result.message()
                autoCaptureListener.onProgress(result.ocrScore, result.ocrText)
            }
            AutoCaptureState.AutoCaptureResultDone -> {
                result.message()
                // The fraud score is logged but not passed to the listener.
                exportLogs.appendLog("OCR Fraud Score: ${result.fraud}")
                logger.d(TAG, "OCR Fraud Score: ${result.fraud}")
                autoCaptureListener.onDone(result.ocrScore, result.ocrText, result.croppedImage)
            }
        }
    }

    private fun autoCaptureWaiting(state: AutoCaptureState) {
        logger.d(TAG, state.name)
        autoCaptureListener.onWaiting()
    }

    private fun AutoCaptureResult.message() {
        logger.d(TAG, "$autoCaptureState: $ocrText score: $ocrScore")
    }

    /**
     * Processes a static image using the OCR detector, including cropping and text extraction,
     * and notifies the listener with the results.
     *
     * @param mat The [Mat] object representing the input image.
     * @param rateWidth The width ratio of the image.
     * @param rateHeight The height ratio of the image.
     */
    fun processImage(mat: Mat, rateWidth: Int, rateHeight: Int) {
        // The crop box is derived from the image size and the width/height ratio, not the box
        // given to the constructor.
        val boundingBox = getBoundingBox(mat.width(), mat.height(), rateWidth, rateHeight)
        // Only the fourth component (fraud) is logged; the cropped image goes to the listener.
        val (confidence, text, croppedImage, fraud) = detector.readText(mat, boundingBox)
        exportLogs.appendLog("OCR Fraud Score: $fraud")
        logger.d(TAG, "OCR Fraud Score: $fraud")
        listener.onDone(confidence, text, croppedImage)
    }

    /**
     * Disposes of any resources held by the detector.
     */
    fun close() {
        detector.close()
    }

    companion object {
        private const val TAG = "OCRDetector"

        const val OCR_UUID = "ocr_uuid"
        private const val OCR_TEXT = "ocr_text"
        private const val OCR_SCORE = "ocr_score"
        private const val OCR_IMAGE = "ocr_image"

        /**
         * Each call gets a fresh random UUID, so two JSON objects built from the same text and
         * score still differ.
         */
        fun createOCRJSON(ocrScore: Double, ocrText: String, ocrImage: String = ""): JSONObject =
            JSONObject().apply {
                put(OCR_UUID, UUID.randomUUID().toString())
                put(OCR_TEXT, ocrText)
                put(OCR_SCORE, ocrScore)
                put(OCR_IMAGE, ocrImage)
            }
    }
}
