package com.tortavik.lens.cpp.detectors.ocr

import android.content.Context
import com.tortavik.lens.cpp.detectors.BaseDetectorCpp
import com.tortavik.lens.cpp.detectors.models.OCRDetectorSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import com.tortavik.lens.cpp.tensorflow.OCR
import com.tortavik.lens.cpp.tensorflow.ReadWord
import com.tortavik.lens.cpp.tensorflow.TensorFlowModelLoader
import java.nio.ByteBuffer
import kotlin.math.roundToInt
import org.opencv.core.Mat
import org.opencv.core.Point

class OCRDetectorContractImpl constructor(
    private val boundingBox: Array<Point>,
    context: Context,
    exportLogs: ExportLogs,
    logger: Logger,
    settings: OCRDetectorSettings,
) : BaseDetectorCpp(), OCRDetectorContract {
    /**
     * The TensorFlow model used for Optical Character Recognition (OCR).
     */
    private val modelToLoad = OCR

    /**
     * An instance of [TensorFlowModelLoader] used to load the TensorFlow models.
     */
    private val loader = TensorFlowModelLoader(context, exportLogs, logger)

    /**
     * A nullable reference to the loaded OCR model data. It holds the model buffer and its size.
     * This is used to process the OCR model in native code.
     */
    private var ocrModel: TensorFlowModelLoader.TensorFlowModelData?

    /**
     * A nullable reference to the loaded Word reader model data. It holds the model buffer and its size.
     * This is used to process the Word reader model in native code.
     */
    private var readWordModel: TensorFlowModelLoader.TensorFlowModelData?

    /**
     * A pointer to the initialized OCR detector native object. This long value is used as a reference
     * to the native code implementation of the OCR detector.
     */
    private val ocrDetector: Long

    /**
     * Both models are loaded before the native detector is created because their buffers and sizes
     * are passed into it.
     */
    init {
        if (settings.useAlternativeModel) {
        }
        ocrModel = loader.loadModel(modelToLoad, settings.secretKey)
        readWordModel = loader.loadModel(ReadWord, settings.secretKey)
        // The double-bang calls throw if either model failed to load, so construction fails rather
        // than producing a detector without models.
        ocrDetector =
            initLocalizedOCRCpp(
                ocrModel!!.model,
                ocrModel!!.size,
                readWordModel!!.model,
                readWordModel!!.size,
                settings.ocrRegex
            )
    }

    /**
     * Processes every frame for the auto-capture using the text inside the bounding box
     *
     * @param matBuffer is each frame from the camera caster used to calculate the OCR on it
     * @return The auto-capture result for the frame
     */
    override fun processFrameWithAutoCapture(matBuffer: ByteBuffer, matWidth: Int, matHeight: Int): AutoCaptureResult {
        // The constructor box is reused for every frame, so frame dimensions must match the space
        // its points were given in.
        val boundingRectangle = boundingBox.size
        return processFrameWithAutoCaptureOCRCpp(
            matBuffer,
            matWidth,
            matHeight,
            boundingBox[0].x.roundToInt(),
            boundingBox[0].y.roundToInt(),
            boundingBox[1].x.roundToInt(),
            boundingBox[1].y.roundToInt(),
            boundingBox[2].x.roundToInt(),
            boundingBox[2].y.roundToInt(),
            boundingBox[3].x.roundToInt(),
            boundingBox[3].y.roundToInt(),
            ocrDetector
        )
    }

    /**
     * Read of the text inside the bounding box from every frame
     *
     * @param matBuffer is each frame from the camera caster used to calculate the OCR on it
     * @return The text inside the Bounding box found in the frame
     */
    override fun readText(matBuffer: ByteBuffer, matWidth: Int, matHeight: Int): TextReaderResult {
        val boundingRectangle = boundingBox.size
        return readTextOCRCpp(
            matBuffer,
            matWidth,
            matHeight,
            boundingBox[0].x.roundToInt(),
            boundingBox[0].y.roundToInt(),
            boundingBox[1].x.roundToInt(),
            boundingBox[1].y.roundToInt(),
            boundingBox[2].x.roundToInt(),
            boundingBox[2].y.roundToInt(),
            boundingBox[3].x.roundToInt(),
            boundingBox[3].y.roundToInt(),
            ocrDetector
        )
    }

    /**
     * Detects and reads text from a static image.
     *
     * @param inputMat The input [Mat] object representing the image.
     * @param boundingBox The bounding box within the image where the text is located.
     * @return The text inside the bounding box found in the image.
     */
    override fun readText(inputMat: Mat, boundingBox: Array<Point>): TextReaderResult {
        val boundingRectangle = boundingBox.size
        return readTextOCRFromMatCpp(
            inputMatAddress = inputMat.nativeObj,
            x1 = boundingBox[0].x.roundToInt(),
            y1 = boundingBox[0].y.roundToInt(),
            x2 = boundingBox[1].x.roundToInt(),
            y2 = boundingBox[1].y.roundToInt(),
            x3 = boundingBox[2].x.roundToInt(),
            y3 = boundingBox[2].y.roundToInt(),
            x4 = boundingBox[3].x.roundToInt(),
            y4 = boundingBox[3].y.roundToInt(),
            ocrDetector = ocrDetector
        )
    }

    /**
     * Auto-capture state is cleaned before the native detector is closed, since cleaning needs the
     * detector handle still valid.
     */
    override fun close() {
        cleanAutoCaptureOCRCpp(ocrDetector)
        closeTensorFlowOCRCpp(ocrDetector)
        // Dropping the model references lets their buffers be collected; the handle itself is
        // kept, so calls after close still use it.
        ocrModel = null
        readWordModel = null
    }

    /**
     * Returns the native handle that every other native call here takes as its last argument.
     */
    private external fun initLocalizedOCRCpp(
        textDetectorModelBuffer: ByteBuffer,
        textDetectorModelSize: Long,
        textReaderModelBuffer: ByteBuffer,
        textReaderModelSize: Long,
        regexChecker: String?,
        isPepsi: Boolean = true
    ): Long

    private external fun cleanAutoCaptureOCRCpp(ocrDetector: Long)

    private external fun closeTensorFlowOCRCpp(ocrDetector: Long)

    private external fun readTextOCRCpp(
        matBuffer: ByteBuffer,
        matWidth: Int,
        matHeight: Int,
        x1: Int,
        y1: Int,
        x2: Int,
        y2: Int,
        x3: Int,
        y3: Int,
        x4: Int,
        y4: Int,
        ocrDetector: Long
    ): TextReaderResult

    private external fun readTextOCRFromMatCpp(
        inputMatAddress: Long,
        x1: Int,
        y1: Int,
        x2: Int,
        y2: Int,
        x3: Int,
        y3: Int,
        x4: Int,
        y4: Int,
        ocrDetector: Long
    ): TextReaderResult

    private external fun processFrameWithAutoCaptureOCRCpp(
        matBuffer: ByteBuffer,
        matWidth: Int,
        matHeight: Int,
        x1: Int,
        y1: Int,
        x2: Int,
        y2: Int,
        x3: Int,
        y3: Int,
        x4: Int,
        y4: Int,
        ocrDetector: Long
    ): AutoCaptureResult
}
