/*
 * Wraps a native fraud detector. The constructor loads an object-detection model and an LCD model,
 * with the LCD model picked by document type. It hands both buffers to native init and attaches
 * the resulting handle to the native detector at detectorAddress. The queries for detected objects
 * and LCD probabilities then call native code with that handle. Each query logs how long it took
 * to both exportLogs and logger. The expected order is construct, query, then close; close
 * releases the native handle and drops the model references.
 */
package com.tortavik.lens.cpp.detectors.documents

import com.tortavik.lens.cpp.__common.timeMessage
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import com.tortavik.lens.cpp.tensorflow.LcdCardDetector
import com.tortavik.lens.cpp.tensorflow.LcdDetector
import com.tortavik.lens.cpp.tensorflow.ObjectDetector
import com.tortavik.lens.cpp.tensorflow.TensorFlowModelLoader
import com.tortavik.lens.cpp.tensorflow.TensorFlowModelLoader.TensorFlowModelData
import com.tortavik.lens.helpers.models.EventDurationTracker
import com.tortavik.lens.helpers.models.TimedEvent
import java.nio.ByteBuffer

internal class FraudDetector(
    fraudSecretKey: String?,
    loader: TensorFlowModelLoader,

    private val detectorAddress: Long,
    private val exportLogs: ExportLogs,
    private val logger: Logger,

    documentType: DocumentType = DocumentType.RECEIPT,
    cardSecretKey: String? = null,

) {
    /**
     * Both model references are non-null from the end of init until close, which sets them to
     * null.
     */
    private var objectDetectorModel: TensorFlowModelData? = null
    private var lcdDetectorModel: TensorFlowModelData? = null

    /**
     * Native handle returned by initFraudDetector; 0 marks a detector that has been closed.
     */
    private var fraudDetector: Long = 0

    init {
        objectDetectorModel = try {
            loader.loadModel(ObjectDetector, fraudSecretKey)
        } catch (ex: Exception) {
            // A failed load is replaced by an empty buffer with size 0, so native init still
            // receives a model pair.
            TensorFlowModelData(ByteBuffer.allocate(0), 0)
        }

        lcdDetectorModel = try {
            // Receipts use LcdDetector with fraudSecretKey. Cards use LcdCardDetector with
            // cardSecretKey, which is null unless the caller passes one.
            if (documentType == DocumentType.RECEIPT) {
                loader.loadModel(LcdDetector, fraudSecretKey)
            } else {
                loader.loadModel(LcdCardDetector, cardSecretKey)
            }
        } catch (ex: Exception) {
            TensorFlowModelData(ByteBuffer.allocate(0), 0)
        }

        // The !! assertions hold because both fields were just assigned. The last three arguments
        // evaluate to 300, 1000 and 10, passed as frameLCD, frameObjectDetect and processRate.
        fraudDetector = initFraudDetector(
            objectDetectorModel!!.model,
            objectDetectorModel!!.size,
            lcdDetectorModel!!.model,
            lcdDetectorModel!!.size,
            30.0.toLong() * 10,
            1000,
            10
        )

        // The attach call follows the same document-type split as the LCD model choice, so receipt
        // and card paths stay paired.
        if (documentType == DocumentType.RECEIPT) {
            attachFraudDetector(fraudDetector, detectorAddress)
        } else {
            attachFraudCardDetector(fraudDetector, detectorAddress)
        }
    }

    fun getDetectedObjects(): Array<Array<ObjectResult>> {
        val startTime = System.currentTimeMillis()
        // Builds the order 0, 1, …, 90, which is 91 labels; step 1 adds nothing over the plain
        // range.
        val labels = (0..90 step 1).toList().toIntArray()
        val processObjects = findObjects(labels, fraudDetector)
        val stopTime = System.currentTimeMillis()

        val methodTimeLog = timeMessage("getDetectedObjects", startTime, stopTime)
        exportLogs.appendLog(methodTimeLog)
        logger.d(TAG, methodTimeLog)

        return processObjects
    }

    fun getLCDProbabilities(): Pair<Array<Float>, Array<Float>> {
        val startTime = System.currentTimeMillis()

        // The tracker records the native call alone under inferenceLCDTime, apart from the method
        // time that is logged below.
        EventDurationTracker.startTrackingDurationFor(TimedEvent.inferenceLCDTime)
        val pair = findLCDProbabilities(fraudDetector)
        EventDurationTracker.stopTrackingDurationFor(TimedEvent.inferenceLCDTime)

        val stopTime = System.currentTimeMillis()

        val methodTimeLog = timeMessage("getLCDProbabilities", startTime, stopTime)
        exportLogs.appendLog(methodTimeLog)
        logger.d(TAG, methodTimeLog)

        return pair
    }

    fun close() {
        // Only a non-zero handle is freed; after close the handle is 0, so a second close does
        // nothing native.
        if (fraudDetector != 0L) {
            closeFraudDetector(fraudDetector)
        }

        fraudDetector = 0
        objectDetectorModel = null
        lcdDetectorModel = null
    }

    enum class DocumentType {
        CARD,
        RECEIPT
    }

    /**
     * Every native query takes the handle as cppAddress; after close that handle is 0.
     */
    private external fun findObjects(order: IntArray, cppAddress: Long): Array<Array<ObjectResult>>
    private external fun findLCDProbabilities(cppAddress: Long): Pair<Array<Float>, Array<Float>>

    private external fun initFraudDetector(
        detectObject: ByteBuffer,
        detectObjectSize: Long,
        detectLCD: ByteBuffer,
        detectLCDSize: Long,
        frameLCD: Long,
        frameObjectDetect: Long,
        processRate: Long
    ): Long

    private external fun attachFraudDetector(fraudDetectorAddress: Long, textDetectorAddress: Long)
    private external fun attachFraudCardDetector(fraudDetectorAddress: Long, textDetectorAddress: Long)
    private external fun closeFraudDetector(fraudDetectorAddress: Long)

    companion object {
        private const val TAG = "FraudDetector"
    }
}
