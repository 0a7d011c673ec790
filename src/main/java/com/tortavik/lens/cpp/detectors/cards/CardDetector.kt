/*
 * Wraps a card detector contract for camera frames, defaulting to CardDetectorContractImpl.
 * Ordinary and auto-capture frames go through a FrameProcessingDelegate, which calls back into
 * autoCaptureWaiting and autoCaptureDone on this class to report corners and finished text frames
 * to the auto-capture listener. The business-card path bypasses the delegate but shares its
 * autoCaptureState, so once that state reaches Done, later business frames are ignored.
 * Construction also writes the logger, log exporter and settings into the shared CardExtraction
 * fields, replacing those of any earlier instance.
 */
package com.tortavik.lens.cpp.detectors.cards

import android.content.Context

import com.tortavik.lens.cpp.__common.timeMessage
import com.tortavik.lens.cpp.__common.toByteBuffer
import com.tortavik.lens.cpp.detectors.AutoCaptureCreditCardListener
import com.tortavik.lens.cpp.detectors.FrameProcessingDelegate
import com.tortavik.lens.cpp.detectors.Listener
import com.tortavik.lens.cpp.detectors.models.AutoCaptureResult
import com.tortavik.lens.cpp.detectors.models.CardDetectorSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger

import java.nio.ByteBuffer

import org.json.JSONArray
import org.json.JSONObject
import org.opencv.core.Mat

internal class CardDetector constructor(
    private val settings: CardDetectorSettings,
    private val context: Context,
    private val exportLogs: ExportLogs,
    private val logger: Logger,
    listener: Listener,
    private val autoCaptureListener: AutoCaptureCreditCardListener,
    private val detector: CardDetectorContract = CardDetectorContractImpl(
        context,
        exportLogs,
        logger,
        settings
    )
) : FrameProcessingDelegate.AutoCaptureStrategy
{
    // Built in init with this instance as its strategy, so the delegate's auto-capture callbacks
    // land in the overrides below.
    private val frameProcessingDelegate: FrameProcessingDelegate

    init {
        frameProcessingDelegate = FrameProcessingDelegate(
            detector,
            logger,
            exportLogs,
            this,
            listener,
            autoCaptureListener
        )

        CardExtraction.exportLogs = exportLogs
        CardExtraction.logger = logger
        CardExtraction.settings = settings
    }

    fun processFrame(byteArray: ByteArray, width: Int, height: Int) {
        frameProcessingDelegate.processFrame(byteArray, width, height)
    }

    fun getRect(corners: Mat) {
        detector.getRect(corners)
    }

    fun processFrameWithAutoCapture(byteArray: ByteArray, width: Int, height: Int) {
        frameProcessingDelegate.processFrameWithAutoCapture(byteArray, width, height)
    }

    // Called while a card is being tracked: detector.getRect fills a fresh Mat, which is passed
    // with the frame size to the listener.
    override fun autoCaptureWaiting(width: Int, height: Int) {
        val outMat = Mat()
        detector.getRect(outMat)
        autoCaptureListener.onCornersDetected(outMat, width, height)
    }

    override fun autoCaptureDone() {
        val outMat = Mat()
        // The strings returned with the text frame are kept in CardExtraction.extractedData before
        // the listener receives the Mat.
        CardExtraction.extractedData = detector.getCardTextFrame(outMat)
        detector.getCardTextFrame(outMat)
        autoCaptureListener.onCreditCardDone(outMat)
    }

    fun processFrameWithBusinessAutoCapture(byteArray: ByteArray, width: Int, height: Int) {
        // Skips the buffer conversion and native work once a business capture has finished.
        if (frameProcessingDelegate.autoCaptureState == AutoCaptureResult.Done) return
        val matBuffer = byteArray.toByteBuffer()
        processFrameWithBusinessAutoCapture(matBuffer, width, height)
    }

    private fun processFrameWithBusinessAutoCapture(
        matBuffer: ByteBuffer,
        width: Int,
        height: Int
    ) {
        // The native result is an int matched against AutoCaptureResult ordinals; any other value
        // produces no callback at all.
        val processFrameWithAutoCaptureResult: Int = getBusinessCardAutoCaptureResult(matBuffer, width, height)

        if (processFrameWithAutoCaptureResult == AutoCaptureResult.ErrorDocumentNotDetected.ordinal) {
            autoCaptureError("ErrorDocumentNotDetected")
        } else if (processFrameWithAutoCaptureResult == AutoCaptureResult.NoModelDetected.ordinal) {
            autoCaptureError("NoModelDetected")
        } else if (processFrameWithAutoCaptureResult == AutoCaptureResult.Waiting.ordinal) {
            autoCaptureWaiting(width, height)
        } else if (processFrameWithAutoCaptureResult == AutoCaptureResult.Done.ordinal) {
            autoCaptureDoneForBusiness()
        }
    }

    private fun autoCaptureError(errorMessage: String) {
        logger.d(TAG, errorMessage)
        autoCaptureListener.onError(errorMessage)
    }

    private fun getBusinessCardAutoCaptureResult(
        matBuffer: ByteBuffer,
        width: Int,
        height: Int
    ): Int {
        val timeStarted = System.currentTimeMillis()
        val processFrameWithAutoCaptureResult: Int = detector.processFrameWithAutoCaptureBusiness(matBuffer, width, height)
        val timeFinished = System.currentTimeMillis()
        val currentLog = timeMessage("processFrameWithAutoCaptureCardDetectorCpp", timeStarted, timeFinished)
        logger.d(TAG, currentLog)
        exportLogs.appendLog(currentLog)
        return processFrameWithAutoCaptureResult
    }

    private fun autoCaptureDoneForBusiness() {
        // Setting Done here is what makes the public processFrameWithBusinessAutoCapture return
        // early on later frames.
        frameProcessingDelegate.autoCaptureState = AutoCaptureResult.Done
        logger.d(TAG, "Done")
        autoCaptureListener.onDone()
    }

    fun getDetectedObjects(): JSONArray {
        val json = JSONArray()
        // The labels are read from the assets file on every call, and each result's value is used
        // as an index into them.
        val labels = getLabels(context)
        val detectedObjects = detector.getDetectedObjects()
        for (detectedObject in detectedObjects) {
            val tempDetectedObject = JSONArray()
            for (item in detectedObject) {
                val tempObject = JSONObject()
                // Each detection becomes a one-key object, so a frame with a single match yields
                // [[{"label": score}]].
                tempObject.put(labels[item.value].toString(), item.score)
                tempDetectedObject.put(tempObject)
            }
            json.put(tempDetectedObject)
        }
        return json
    }

    private fun getLabels(context: Context): JSONArray {
        val inputStream = context.assets.open(LABELS_FILE_NAME)
        val json = inputStream.bufferedReader().use {
            JSONArray(it.readText())
        }
        return json
    }

    fun getLCDProbabilities(): Pair<Array<Float>, Array<Float>> {
        return detector.getLCDProbabilities()
    }

    fun cropImage(
        inputMat: Mat,
        outMat1: Mat,
        outMat2: Mat,
        outMat3: Mat,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray
    ): Int {
        // The output mats and float arrays belong to the caller and are passed straight through;
        // the int result is returned as is.
        return detector.cropImage(inputMat, outMat1, outMat2, outMat3, outputProbabilities, outputRotationProbabilities)
    }

    fun close() {
        // Only the detector is closed; the delegate and the CardExtraction fields keep their
        // references.
        detector.close()
    }

    companion object {
        private const val TAG = "CardDetector"
        private const val LABELS_FILE_NAME = "labels.json"
    }
}
