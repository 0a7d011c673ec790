/*
 * Owns a native check detector that is referenced by a Long handle. init loads the Check and
 * CheckFast models and creates the native detector from the first one. It then attaches the fast
 * model and the margin, optionally builds a FraudDetector on the same handle, and switches to
 * front scanning. Every later method forwards its arguments, together with the handle and usually
 * the current orientation, to an external function. close deletes the native detector and sets the
 * handle to zero.
 */
package com.tortavik.lens.cpp.detectors.checks

import android.content.Context
import com.tortavik.lens.cpp.detectors.BaseDetectorCpp
import com.tortavik.lens.cpp.detectors.documents.FraudDetector
import com.tortavik.lens.cpp.detectors.documents.ObjectResult
import com.tortavik.lens.cpp.detectors.models.CheckDetectorSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import com.tortavik.lens.cpp.tensorflow.Check
import com.tortavik.lens.cpp.tensorflow.CheckFast
import com.tortavik.lens.cpp.tensorflow.TensorFlowModelLoader
import java.nio.ByteBuffer
import org.opencv.core.Mat

class CheckDetectorContractImpl(
    context: Context,
    exportLogs: ExportLogs,
    logger: Logger,
    private val settings: CheckDetectorSettings
) : BaseDetectorCpp(), CheckDetectorContract {

    /**
     * The mode starts as Back so that the scanFront call in init passes the guard and reaches
     * setCheckFrontCpp. If it started as Front, the native side would never be told to scan the
     * front.
     */
    private var scanMode: ScanMode = ScanMode.Back

    private val loader = TensorFlowModelLoader(context, exportLogs, logger)

    private var cropModel: TensorFlowModelLoader.TensorFlowModelData? = null
    private var cropFastModel: TensorFlowModelLoader.TensorFlowModelData? = null

    /**
     * Zero means there is no native detector. The value is set from initCheckDetectorCpp and reset
     * to zero in close.
     */
    private var checkDetector: Long = 0

    private var fraudDetector: FraudDetector? = null;

    /**
     * These default to 0 and change only when callers set them. getRect and the frame calls read
     * them.
     */
    override var orientation: Int = 0
    override var width: Int = 0
    override var height: Int = 0

    private sealed interface ScanMode {
        object Front : ScanMode
        object Back : ScanMode
    }

    init {
        cropModel = loader.loadModel(Check, settings.secretKey)
        cropFastModel = loader.loadModel(CheckFast, settings.secretKey)
        // Both models must have loaded, because a null result from loadModel makes the !! throw.
        checkDetector = initCheckDetectorCpp(
            cropModel!!.model,
            cropModel!!.size,
            settings.gpuEnabled,
            settings.framesToFinish,
        )
        setFastCheckModelCpp(cropFastModel!!.model, cropFastModel!!.size, checkDetector)
        // The margin ratio is handed to native code once here. processFrameWithAutoCapture decides
        // per frame whether the margin applies.
        setInsideCheckerCpp(settings.autoCaptureMarginRatio, checkDetector)

        if (settings.isFraudDetectionOn) {
            // The FraudDetector is built on the same native handle. When fraud detection is off it
            // stays null, and the two result getters below return empty values.
            fraudDetector = FraudDetector(settings.secretKey, loader, checkDetector, exportLogs, logger)
        }

        // This runs last so that the native handle already exists when the front mode is sent to
        // it.
        scanFront()
    }

    override fun scanFront() {
        // Repeated calls with the same side return at once, so only a real change of mode calls
        // native code.
        if (scanMode == ScanMode.Front) return
        scanMode = ScanMode.Front
        setCheckFrontCpp(checkDetector)
    }

    override fun scanBack() {
        if (scanMode == ScanMode.Back) return
        scanMode = ScanMode.Back
        setCheckBackCpp(checkDetector)
    }

    override fun processFrame(
        matBuffer: ByteBuffer,
        width: Int,
        height: Int,
    ): Int = processFrameCheckDetectorCpp(matBuffer, width, height, orientation, checkDetector)

    override fun processFrameWithAutoCapture(
        matBuffer: ByteBuffer,
        width: Int,
        height: Int,
    ): Int {
        // Only require the check to stay inside the margin when a margin is configured
        val autoCaptureMarginFlag = settings.autoCaptureMarginRatio > 0
        return processFrameCheckAutoCaptureCpp(
            matBuffer,
            width,
            height,
            orientation,
            autoCaptureMarginFlag,
            checkDetector
        )
    }

    /**
     * The size comes from the width and height properties, not from the Mat. If they were never
     * set, both are 0.
     */
    override fun getRect(mat: Mat) {
        getCheckRectCpp(mat.nativeObj, width, height, orientation, checkDetector)
    }

    override fun getAutoCaptureProgress(): Float = getCheckAutoCaptureProgress(checkDetector)

    override fun cropImage(
        inputMat: Mat,
        outMat1: Mat,
        outMat2: Mat,
        outMat3: Mat,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray,
    ): Int = cropCheckImageCpp(
        inputMat.nativeObj,
        outMat1.nativeObj,
        outMat2.nativeObj,
        outMat3.nativeObj,
        outputProbabilities,
        outputRotationProbabilities,
        settings.autoCaptureIsOn,
        true,
        orientation,
        checkDetector,
    )

    /**
     * Without a FraudDetector this returns an empty outer array, so
     * CheckDetector.getDetectedObjects produces an empty JSONArray.
     */
    override fun getDetectedObjects(): Array<Array<ObjectResult>> = fraudDetector?.getDetectedObjects() ?: arrayOf()
    override fun getLCDProbabilities(): Pair<Array<Float>, Array<Float>> = fraudDetector?.getLCDProbabilities() ?: Pair(arrayOf(), arrayOf())

    override fun close() {
        // Deletes only a non-zero handle, and the handle is reset to zero afterwards, so calling
        // close again does not delete twice.
        if (checkDetector != 0L) {
            deleteCheckDetectorCpp(checkDetector)
        }
        checkDetector = 0
        // The model data references are dropped only after the native detector built from them has
        // been deleted.
        cropModel = null;
        cropFastModel = null;
    }

    /**
     * The returned value becomes the checkDetector handle. The model bytes are passed as a
     * ByteBuffer together with their size.
     */
    private external fun initCheckDetectorCpp(
        cropModel: ByteBuffer,
        cropModelSize: Long,
        isGPUEnabled: Boolean,
        framesToFinish: Int,
    ): Long

    private external fun setCheckFrontCpp(checkDetectorAddress: Long)

    private external fun setCheckBackCpp(checkDetectorAddress: Long)

    private external fun processFrameCheckDetectorCpp(
        matBuffer: ByteBuffer,
        matWidth: Int,
        matHeight: Int,
        orientation: Int,
        checkDetectorAddress: Long,
    ): Int

    private external fun processFrameCheckAutoCaptureCpp(
        matBuffer: ByteBuffer,
        matWidth: Int,
        matHeight: Int,
        orientation: Int,
        autoCaptureFlag: Boolean,
        checkDetectorAddress: Long,
    ): Int

    private external fun getCheckRectCpp(
        mat: Long,
        matWidth: Int,
        matHeight: Int,
        orientation: Int,
        checkDetectorAddress: Long,
    )

    private external fun getCheckAutoCaptureProgress(checkDetectorAddress: Long): Float

    /**
     * The three output addresses receive the cropped image, a black-and-white crop and the
     * keypoints, in that order.
     */
    private external fun cropCheckImageCpp(
        inputMatAddress: Long,
        cropImageOutputMatAddress: Long,
        cropImageBlackAndWhiteOutputMatAddress: Long,
        keypointsOutputMatAddress: Long,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray,
        isAutoCaptured: Boolean,
        isDocumentFixerEnabled: Boolean,
        orientation: Int,
        checkDetectorAddress: Long,
    ): Int

    private external fun deleteCheckDetectorCpp(checkDetectorAddress: Long)

    /**
     * Although the parameter is named insideChecker, it is passed the checkDetector handle.
     */
    private external fun setInsideCheckerCpp(
        autoCaptureMargin: Double,
        insideChecker: Long,
    )

    private external fun setFastCheckModelCpp(
        modelFastData: ByteBuffer,
        modelFastSize: Long,
        checkDetectorAddress: Long
    )
}
