/*
 * Wraps a document detector behind a public API. Camera frames go to a FrameProcessingDelegate
 * built around the detector, and this class is passed in as the auto-capture strategy, so the
 * delegate calls back into autoCaptureWaiting and autoCaptureDone. Cropping, blur checks, rect
 * queries and LCD probabilities are forwarded to the detector, and cropped outputs may be
 * soft-binarized afterwards. Detected objects are turned into JSON using labels read from the app
 * assets.
 */
package com.tortavik.lens.cpp.detectors.documents

import android.content.Context
import com.tortavik.lens.cpp.detectors.AutoCaptureListener
import com.tortavik.lens.cpp.detectors.FrameProcessingDelegate
import com.tortavik.lens.cpp.detectors.FraudDetectorContract
import com.tortavik.lens.cpp.detectors.Listener
import com.tortavik.lens.cpp.detectors.models.DocumentDetectorSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import org.json.JSONArray
import org.json.JSONObject
import org.opencv.core.Mat

/**
 * The detector defaults to the native-backed implementation built from the same context, logs and
 * settings; passing another DocumentDetectorContract replaces it for every call here.
 */
public class DocumentDetector(
    private val settings: DocumentDetectorSettings,
    private val context: Context,
    private val exportLogs: ExportLogs,
    private val logger: Logger,
    listener: Listener,
    private val autoCaptureListener: AutoCaptureListener,
    private val detector: DocumentDetectorContract = DocumentDetectorContractImpl(context, exportLogs, logger, settings)
) : FrameProcessingDelegate.AutoCaptureStrategy, FraudDetectorContract {
    /**
     * Built once with this instance as the strategy and the same detector, so the frames it
     * processes and the rect and progress read in autoCaptureWaiting use one detector.
     */
    private val frameProcessingDelegate = run {
        FrameProcessingDelegate(
            detector,
            logger,
            exportLogs,
            this,
            listener,
            autoCaptureListener
        )
    }

    public fun processFrame(byteArray: ByteArray, width: Int, height: Int) {
        frameProcessingDelegate.processFrame(byteArray, width, height)
    }

    public fun getRect(corners: Mat) {
        detector.getRect(corners)
    }

    public fun cropImage(
        inputMat: Mat,
        outMat1: Mat,
        outMat2: Mat,
        outMat3: Mat,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray,
        isDocumentDetected: Boolean
    ): Int {
        // Mats cross as native addresses, so the detector fills the three output Mats and the two
        // probability arrays itself; its Int result is returned unchanged after binarization.
        val result = detector.cropDocument(
            inputMat.nativeObj,
            outMat1.nativeObj,
            outMat2.nativeObj,
            outMat3.nativeObj,
            outputProbabilities,
            outputRotationProbabilities,
            isDocumentDetected
        )
        applySoftBinarization(outMat1)
        applySoftBinarization(outMat2)
        applySoftBinarization(outMat3)
        return result
    }

    /**
     * Applies soft binarization to the image in-place, when it is enabled
     * in the settings and the image is not empty.
     */
    public fun applySoftBinarization(inputMat: Mat) {
        if (!settings.softBinarizationIsOn) return
        if (inputMat.empty()) return
        detector.softBinarizationItself(inputMat.nativeObj)
    }

    public fun processFrameWithAutoCapture(byteArray: ByteArray, width: Int, height: Int) {
        frameProcessingDelegate.processFrameWithAutoCapture(byteArray, width, height)
    }

    override fun autoCaptureWaiting(width: Int, height: Int) {
        // A fresh Mat on each call receives the current corners, and progress is reported before
        // the corners.
        val mat = Mat()
        detector.getRect(mat)
        val progress = detector.getAutoCaptureProgress()
        autoCaptureListener.onProgress(progress)
        autoCaptureListener.onCornersDetected(mat, width, height)
    }

    override fun autoCaptureDone() {
        autoCaptureListener.onDone()
    }

    override fun getDetectedObjects(): JSONArray {
        val topResults = JSONArray()
        // The labels asset is reread on each call, and each object's value indexes it. For
        // example, one frame with value 2 and score 0.9 gives [[{labels[2]: 0.9}]]. An index with
        // no label makes JSONArray.get throw JSONException.
        val labels = getLabels(context)
        detector.getDetectedObjects().forEach { frameResults ->
            val objects = frameResults
            val frameTopResults = JSONArray()
            for (detectedObject in objects) {
                val detectedObjectJson = JSONObject()
                detectedObjectJson.put(
                    labels.get(detectedObject.value).toString(),
                    detectedObject.score
                )
                frameTopResults.put(detectedObjectJson)
            }
            topResults.put(frameTopResults)
        }
        return topResults
    }

    private fun getLabels(context: Context): JSONArray {
        val jsonString = context.assets.open(LABELS_FILE_NAME).bufferedReader().use { it.readText() }
        return JSONArray(jsonString)
    }

    override fun getLCDProbabilities(): Pair<Array<Float>, Array<Float>> {
        return detector.getLCDProbabilities()
    }

    public fun isBlurred(mat: Mat): Pair<Boolean, Float> {
        return detector.isBlurred(mat)
    }

    /**
     * In the default implementation this deletes the native detector and closes its blur and fraud
     * detectors.
     */
    public fun close() {
        detector.close()
    }

    public companion object {
        private const val LABELS_FILE_NAME = "labels.json"
    }
}
