/*
 * Implements the document contract over a native detector referenced by a Long handle.
 * Construction loads the crop models and creates the native detector. It then attaches the fast
 * crop model and, depending on settings, the text model and a fraud detector. After that it
 * creates a blur detector and sets the auto-capture margin. Every later native call passes the
 * handle back, and crop flags are read from settings on each crop call. close deletes the handle
 * and drops the models and helper detectors.
 */
package com.tortavik.lens.cpp.detectors.documents

import android.content.Context
import com.tortavik.lens.cpp.detectors.BaseDetectorCpp
import com.tortavik.lens.cpp.detectors.blur.BlurDetector
import com.tortavik.lens.cpp.detectors.models.DocumentDetectorSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import com.tortavik.lens.cpp.tensorflow.Crop
import com.tortavik.lens.cpp.tensorflow.CropFast
import com.tortavik.lens.cpp.tensorflow.SimpleOCR
import com.tortavik.lens.cpp.tensorflow.TensorFlowModelLoader
import java.nio.ByteBuffer
import org.opencv.core.Mat

public class DocumentDetectorContractImpl(
    context: Context,
    exportLogs: ExportLogs,
    logger: Logger,
    private val settings: DocumentDetectorSettings
) : DocumentDetectorContract, BaseDetectorCpp() {
    /**
     * Used for every model load here and also handed to FraudDetector and BlurDetector along with
     * the secret key.
     */
    private val tensorFlowModelLoader = TensorFlowModelLoader(context, exportLogs, logger)
    private var cropModel: TensorFlowModelLoader.TensorFlowModelData?
    private var cropFastModel: TensorFlowModelLoader.TensorFlowModelData?
    private var documentDetector: Long = 0L
    private var simpleOCRModel: TensorFlowModelLoader.TensorFlowModelData? = null
    private var fraudDetector: FraudDetector? = null
    private var blurDetector: BlurDetector? = null

    init {
        // The !! dereferences below need both loads to return non-null; otherwise construction
        // throws NullPointerException.
        cropModel = tensorFlowModelLoader.loadModel(Crop, settings.secretKey)
        cropFastModel = tensorFlowModelLoader.loadModel(CropFast, settings.secretKey)
        // The native detector is created from the main crop model first. The fast model, the text
        // model, the fraud detector and the inside checker all take its handle, so this call must
        // come before them.
        documentDetector = initDocumentDetectorCpp(
            cropModel!!.model,
            cropModel!!.size,
            settings.gpuEnabled,
            settings.framesToFinish)
        setDocumentFastModelCpp(cropFastModel!!.model, cropFastModel!!.size, documentDetector)
        // The text model is loaded only for auto skew correction; otherwise simpleOCRModel stays
        // null.
        if (settings.autoSkewCorrectionIsOn) {
            simpleOCRModel = tensorFlowModelLoader.loadModel(SimpleOCR, settings.secretKey)
            initTextModelCpp(simpleOCRModel!!.model, simpleOCRModel!!.size, documentDetector)
        }
        if (settings.isFraudDetectionOn) {
            fraudDetector = FraudDetector(settings.secretKey, tensorFlowModelLoader, documentDetector, exportLogs, logger)
        }
        // Unlike the fraud detector, the blur detector is created whatever the settings say.
        blurDetector = BlurDetector(settings.secretKey, tensorFlowModelLoader, exportLogs, logger)
        // Sets the margin for the auto-capture inside check; processFrameWithAutoCapture
        // separately decides whether to enforce it.
        setInsideCheckerCpp(settings.autoCaptureMarginRatio, documentDetector)
    }

    override fun processFrame(matBuffer: ByteBuffer, width: Int, height: Int): Int {
        return processFrameDocumentDetectorCpp(matBuffer, width, height, documentDetector)
    }

    override fun getRect(mat: Mat) {
        getDocumentRectCpp(mat.nativeObj, documentDetector)
    }

    override fun cropDocument(
        matAddress: Long,
        outMat1Address: Long,
        outMat2Address: Long,
        outMat3Address: Long,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray,
        isDocumentDetected: Boolean
    ): Int {
        return cropDocumentImageCpp(
            matAddress,
            outMat1Address,
            outMat2Address,
            outMat3Address,
            outputProbabilities,
            outputRotationProbabilities,
            settings.cleanBorderIsOn,
            settings.autoRotateIsOn,
            settings.autoCaptureIsOn,
            isDocumentDetected,
            settings.autoSkewCorrectionIsOn,
            settings.dewarpingIsOn,
            documentDetector
        )
    }

    override fun processFrameWithAutoCapture(matBuffer: ByteBuffer, width: Int, height: Int): Int {
        // forceInside comes from the margin. A margin of 0.0 gives false, 0.05 gives true, and a
        // negative margin also gives false.
        return processFrameDocumentAutoCaptureCpp(
            matBuffer,
            width,
            height,
            settings.autoCaptureMarginRatio > 0.0,
            documentDetector
        )
    }

    override fun getAutoCaptureProgress(): Float {
        return getDocumentAutoCaptureProgress(documentDetector)
    }

    override fun getDetectedObjects(): Array<Array<ObjectResult>> {
        // With fraud detection off there is no FraudDetector, so callers get empty arrays instead
        // of null.
        return fraudDetector?.getDetectedObjects() ?: arrayOf()
    }

    override fun getLCDProbabilities(): Pair<Array<Float>, Array<Float>> {
        return fraudDetector?.getLCDProbabilities() ?: (arrayOf<Float>() to arrayOf())
    }

    override fun isBlurred(mat: Mat): Pair<Boolean, Float> {
        // Falls back to "not blurred" with a score of 0 when no blur detector is present.
        return blurDetector?.isBlurred(mat) ?: (false to 0.0f)
    }

    override fun close() {
        // Only a non-zero handle is deleted, and it is then reset to zero, so a second close does
        // not delete it twice.
        if (documentDetector != 0L) {
            deleteDocumentDetectorCpp(documentDetector)
        }
        documentDetector = 0
        // Model data references are dropped so they can be garbage-collected if nothing else holds
        // them, and the helper detectors close their own resources.
        blurDetector?.close()
        cropModel = null
        cropFastModel = null
        simpleOCRModel = null
        fraudDetector?.close()
    }

    /**
     * These are JNI entry points implemented in native code. Each private one takes the detector
     * handle as its last argument, except initDocumentDetectorCpp, which returns it.
     */
    private external fun cropDocumentImageCpp(
        matAddress: Long,
        outMat1Address: Long,
        outMat2Address: Long,
        outMat3Address: Long,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray,
        cleanBorders: Boolean,
        autoRotate: Boolean,
        autoCapture: Boolean,
        isDocumentDetected: Boolean,
        autoSkewCorrection: Boolean,
        dewarp: Boolean,
        documentDetector: Long
    ): Int

    private external fun deleteDocumentDetectorCpp(documentDetector: Long)

    private external fun getDocumentAutoCaptureProgress(documentDetector: Long): Float

    private external fun getDocumentRectCpp(matAddress: Long, documentDetector: Long)

    private external fun initDocumentDetectorCpp(
        modelBuffer: ByteBuffer,
        modelSize: Long,
        gpuEnabled: Boolean,
        framesToFinish: Int
    ): Long

    private external fun initTextModelCpp(modelBuffer: ByteBuffer, modelSize: Long, documentDetector: Long)

    private external fun processFrameDocumentAutoCaptureCpp(
        matBuffer: ByteBuffer,
        width: Int,
        height: Int,
        forceInside: Boolean,
        documentDetector: Long
    ): Int

    private external fun processFrameDocumentDetectorCpp(
        matBuffer: ByteBuffer,
        width: Int,
        height: Int,
        documentDetector: Long
    ): Int

    private external fun setDocumentFastModelCpp(
        modelBuffer: ByteBuffer,
        modelSize: Long,
        documentDetector: Long
    )

    private external fun setInsideCheckerCpp(
        margin: Double,
        documentDetector: Long
    )

    /**
     * These are public and take no detector handle. DocumentDetector uses softBinarizationItself
     * to change a Mat in place, while softBinarization returns a Mat.
     */
    public override external fun softBinarizationItself(matAddress: Long)
    public override external fun softBinarization(matAddress: Long): Mat
}
