/*
 * Runs check detection on camera frames by wrapping a CheckDetectorContract. Before each frame it
 * selects front or back scanning from the shared isBackSide flag, then passes the bytes to a
 * FrameProcessingDelegate. That delegate is built with this object as its auto-capture strategy,
 * so it calls back into autoCaptureWaiting and autoCaptureDone. Those callbacks pull corners and
 * progress from the detector and forward them to the auto-capture listener. Detection results are
 * turned into JSON by looking up each result's value in a labels asset.
 */
package com.tortavik.lens.cpp.detectors.checks

import android.content.Context
import com.tortavik.lens.cpp.detectors.AutoCaptureListener
import com.tortavik.lens.cpp.detectors.FrameProcessingDelegate
import com.tortavik.lens.cpp.detectors.FraudDetectorContract
import com.tortavik.lens.cpp.detectors.Listener
import com.tortavik.lens.cpp.detectors.models.CheckDetectorSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import java.io.InputStream
import org.json.JSONArray
import org.json.JSONObject
import org.opencv.core.Mat

class CheckDetector(
    private val settings: CheckDetectorSettings,
    private val context: Context,
    private val exportLogs: ExportLogs,
    private val logger: Logger,
    listener: Listener,
    private val autoCaptureListener: AutoCaptureListener,
    private val detector: CheckDetectorContract = CheckDetectorContractImpl(context, exportLogs, logger, settings)
) : FrameProcessingDelegate.AutoCaptureStrategy, FraudDetectorContract {

    companion object {
        /**
         * The flag lives in the companion object, so one value is shared by every instance. It is
         * read on each frame, so changing it switches the scan side of all instances from their
         * next frame.
         */
        var isBackSide = false
        private const val LABELS_FILE_NAME = "labels.json"
    }

    /**
     * The delegate gets this object as its strategy, which is how autoCaptureWaiting and
     * autoCaptureDone get called.
     */
    private val frameProcessingDelegate = FrameProcessingDelegate(
        detector = detector,
        logger = logger,
        exportLogs = exportLogs,
        strategy = this,
        listener,
        autoCaptureListener,
    )

    /**
     * The stored orientation is passed to the detector's native frame, rect and crop calls.
     */
    fun setOrientation(orientation: Int) {
        detector.orientation = orientation
    }

    fun processFrame(
        byteArray: ByteArray,
        width: Int,
        height: Int,
    ) {
        // The mode is selected on every frame. The default implementation ignores a request for
        // the mode it is already in, so only a change of side reaches native code.
        if (isBackSide) {
            detector.scanBack()
        } else {
            detector.scanFront()
        }
        frameProcessingDelegate.processFrame(byteArray, width, height)
    }

    /**
     * Width and height are set on the detector first, because its getRect reads them from those
     * properties rather than from the Mat. The corners are written into cornersMat in place.
     */
    fun getRect(cornersMat: Mat, width: Int, height: Int) {
        detector.apply {
            this.width = width
            this.height = height
            getRect(cornersMat)
        }
    }

    fun cropImage(
        inputMat: Mat,
        outMat1: Mat,
        outMat2: Mat,
        outMat3: Mat,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray,
    ): Int = detector.cropImage(
        inputMat,
        outMat1,
        outMat2,
        outMat3,
        outputProbabilities,
        outputRotationProbabilities,
    )

    fun processFrameWithAutoCapture(
        byteArray: ByteArray,
        width: Int,
        height: Int,
    ) {
        if (isBackSide) {
            detector.scanBack()
        } else {
            detector.scanFront()
        }
        frameProcessingDelegate.processFrameWithAutoCapture(byteArray, width, height)
    }

    /**
     * A new Mat is made on each call to receive the corners. The listener gets the progress before
     * the corners.
     */
    override fun autoCaptureWaiting(width: Int, height: Int) {
        val cornersMat = Mat()
        getRect(cornersMat, width, height)
        val detectorProgress = detector.getAutoCaptureProgress()
        autoCaptureListener.onProgress(detectorProgress)
        autoCaptureListener.onCornersDetected(cornersMat, width, height)
    }

    override fun autoCaptureDone() {
        autoCaptureListener.onDone()
    }

    /**
     * Produces one inner array per detected group. Each entry is a single-key object that maps a
     * label to a score. For example, a result with value 2 and score 0.9 becomes an object mapping
     * the label at index 2 to 0.9. A value past the end of the labels array makes JSONArray.get
     * throw JSONException.
     */
    override fun getDetectedObjects(): JSONArray {
        val jsonArray = JSONArray()
        // The labels asset is opened and parsed again on every call.
        val labels = getLabels(context)
        val detectedResults = detector.getDetectedObjects()
        detectedResults.forEach { objectResult ->
            val resultsArray = JSONArray()
            objectResult.forEach { result ->
                val howLabel = labels[result.value].toString()
                val jsonObject = JSONObject()
                jsonObject.put(howLabel, result.score)
                resultsArray.put(jsonObject)
            }
            jsonArray.put(resultsArray)
        }
        return jsonArray
    }

    private fun getLabels(context: Context): JSONArray {
        val inputStream: InputStream = context.assets.open(LABELS_FILE_NAME)
        // use closes the reader, and with it the asset stream, after the whole file has been read
        // as text.
        val inputString = inputStream.bufferedReader().use { it.readText() }
        return JSONArray(inputString)
    }

    /**
     * With the default implementation, this is a pair of empty arrays when fraud detection is off.
     */
    override fun getLCDProbabilities(): Pair<Array<Float>, Array<Float>> =
        detector.getLCDProbabilities()

    fun close() {
        detector.close()
    }
}
