/*
 * Wraps one native card-detector handle. The constructor loads TensorFlow models through a shared
 * loader and passes each model's buffer and size to native init calls, keeping the handle returned
 * by the first call. Frame, crop, rect, field and text methods then forward to external functions
 * with that handle. The fast crop model, the auto-capture reading models and the optional
 * FraudDetector are all attached to that handle, so they are set up only after it exists. close()
 * deletes the handle, zeroes it, drops the model references and closes the fraud detector.
 */
package com.tortavik.lens.cpp.detectors.cards

import android.content.Context

import com.tortavik.lens.cpp.detectors.BaseDetectorCpp
import com.tortavik.lens.cpp.detectors.documents.FraudDetector
import com.tortavik.lens.cpp.detectors.models.CardSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import com.tortavik.lens.cpp.tensorflow.CropCard
import com.tortavik.lens.cpp.tensorflow.CropCardFast
import com.tortavik.lens.cpp.tensorflow.CropCardHalf
import com.tortavik.lens.cpp.tensorflow.ReadCardDateCVV
import com.tortavik.lens.cpp.tensorflow.ReadCardFields
import com.tortavik.lens.cpp.tensorflow.ReadCardName
import com.tortavik.lens.cpp.tensorflow.ReadCardNum
import com.tortavik.lens.cpp.tensorflow.TensorFlowModel
import com.tortavik.lens.cpp.tensorflow.TensorFlowModelLoader
import com.tortavik.lens.cpp.tensorflow.Tongrams

import java.nio.ByteBuffer

import org.opencv.core.Mat

/**
 * Serves three contracts from one native detector. The settings decide which models load and which
 * features work: the reading models need isCreditCard, and fraud results need isFraudDetectionOn.
 */
class CardDetectorContractImpl(
    context: Context,
    exportLogs: ExportLogs,
    logger: Logger,
    private val settings: CardSettings,
) : BaseDetectorCpp(), CardDetectorContract, CreditCardExtractionContract,
    CardTextExtraction {

    /**
     * Native handle from initCardDetectorCpp, set to 0 by close(). Every external call except
     * initCardDetectorCpp and getCardTextExtraction takes it as its last argument.
     */
    private var cardDetector: Long

    /**
     * One loader is used for every model load here and is also handed to FraudDetector.
     */
    private val loader: TensorFlowModelLoader

    /**
     * CropCardHalf when settings.loadHalfModel is set, otherwise CropCard. Only the full variant
     * is paired with CropCardFast.
     */
    private val cropToLoad: TensorFlowModel

    /**
     * Loaded data is kept in fields after init, and close() sets each one back to null.
     */
    private var cropCardModel: TensorFlowModelLoader.TensorFlowModelData? = null

    private var cropCardFastModel: TensorFlowModelLoader.TensorFlowModelData? = null

    /**
     * The five reading models below are loaded only when settings.isCreditCard is set, and stay
     * null otherwise. getCardText(Mat) dereferences them with !!, so it needs that flag and an
     * open detector.
     */
    private var readCardFieldsModel: TensorFlowModelLoader.TensorFlowModelData? = null
    private var readCardNumModel: TensorFlowModelLoader.TensorFlowModelData? = null
    private var readCardDateModel: TensorFlowModelLoader.TensorFlowModelData? = null
    private var readCardNameModel: TensorFlowModelLoader.TensorFlowModelData? = null
    private var tongramsModel: TensorFlowModelLoader.TensorFlowModelData? = null

    /**
     * Null unless fraud detection is on. The getters below then fall back to empty results.
     */
    private var fraudDetector: FraudDetector? = null

    init {
        loader = TensorFlowModelLoader(context, exportLogs, logger)
        cropToLoad =
            if (settings.loadHalfModel) CropCardHalf else CropCard
        // The crop model has to load before the native detector is created, because its buffer and
        // size are the init arguments and the returned handle is needed by every later step.
        cropCardModel = loader.loadModel(cropToLoad, settings.secretKey)
        cardDetector =
            initCardDetectorCpp(
                cropCardModel!!.model,
                cropCardModel!!.size,
                settings.gpuEnabled
            )

        // Load CropCardFast model
        if (!settings.loadHalfModel) {
            // Loaded only with the full crop model, and attached to the handle that already
            // exists, so this has to follow initCardDetectorCpp.
            cropCardFastModel =
                loader.loadModel(CropCardFast, settings.secretKey)
            setCardFastModelCpp(
                cropCardFastModel!!.model,
                cropCardFastModel!!.size,
                cardDetector
            )
        }

        //CreditCard condition
        if (settings.isCreditCard) {
            // Each reading model is loaded in turn with the same secret key. All five must be
            // present before initCardAutoCaptureCpp receives their buffers and sizes.
            readCardFieldsModel =
                loader.loadModel(ReadCardFields, settings.secretKey)
            readCardNumModel =
                loader.loadModel(ReadCardNum, settings.secretKey)
            readCardDateModel =
                loader.loadModel(ReadCardDateCVV, settings.secretKey)
            readCardNameModel =
                loader.loadModel(ReadCardName, settings.secretKey)
            tongramsModel =
                loader.loadModel(Tongrams, settings.secretKey)
            // Passes the reading models together with the margins, the auto-capture mode and the
            // GPU flag from the settings, and attaches them to the existing handle.
            initCardAutoCaptureCpp(
                readCardFieldsModel!!.model, readCardFieldsModel!!.size,
                readCardNumModel!!.model, readCardNumModel!!.size,
                readCardDateModel!!.model, readCardDateModel!!.size,
                readCardNameModel!!.model, readCardNameModel!!.size,
                tongramsModel!!.model, tongramsModel!!.size,
                settings.gpuEnabled,
                settings.creditCardMarginTop,
                settings.creditCardMarginBottom,
                settings.creditCardAutoCaptureMode,
                cardDetector
            )
        }

        // FraudDetector logic
        if (settings.isFraudDetectionOn) {
            // Shares this detector's handle and loader, tagged as a CARD document, and gets both
            // the fraud key and the model key.
            fraudDetector = FraudDetector(
                settings.secretFraudKey,
                loader,
                cardDetector,
                exportLogs,
                logger,
                FraudDetector.DocumentType.CARD,
                settings.secretKey
            )
        }
    }

    /**
     * Returns the native Int result unchanged; the width and height describe the frame in
     * matBuffer.
     */
    override fun processFrame(matBuffer: ByteBuffer, width: Int, height: Int): Int =
        processFrameCardDetectorCpp(matBuffer, width, height, cardDetector)

    override fun processFrameWithAutoCapture(
        matBuffer: ByteBuffer, width: Int, height: Int
    ) = processFrameWithAutoCaptureCardDetectorCpp(matBuffer, width, height, cardDetector)

    override fun processFrameWithAutoCaptureBusiness(
        matBuffer: ByteBuffer,
        width: Int,
        height: Int
    ) = processFrameWithAutoCaptureBusinessCardDetectorCpp(
        matBuffer,
        width,
        height,
        cardDetector
    )

    /**
     * Only the Mat's native address is passed, and the external function returns nothing, so any
     * result comes back through the Mat.
     */
    override fun getRect(mat: Mat) = getCardRectCpp(mat.nativeObj, cardDetector)
    /**
     * The three output Mats are passed by native address and the two float arrays are passed in
     * directly. isCardDetected is always false from this caller, and auto-rotation follows
     * settings.autoRotateIsOn.
     */
    override fun cropImage(
        inputMat: Mat,
        outMat1: Mat,
        outMat2: Mat,
        outMat3: Mat,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray
    ) = cropCardImageCpp(
        inputMat.nativeObj,
        outMat1.nativeObj,
        outMat2.nativeObj,
        outMat3.nativeObj,
        outputProbabilities,
        outputRotationProbabilities,
        false,
        settings.autoRotateIsOn,
        cardDetector
    )

    /**
     * Calls the private external overload that takes an address and a handle, not this override.
     */
    override fun getCardTextFrame(out: Mat): Array<String> {
        return getCardTextFrame(out.nativeObj, cardDetector)
    }

    override fun close() {
        // A handle of 0 is never passed to the native delete.
        if (cardDetector != 0L) deleteCardDetectorCpp(cardDetector)
        // With the handle at 0, a second close() skips the native delete.
        cardDetector = 0
        cropCardModel = null
        cropCardFastModel = null
        readCardFieldsModel = null
        readCardNumModel = null
        readCardDateModel = null
        readCardNameModel = null
        tongramsModel = null
        // Safe call: the fraud detector exists only when fraud detection was enabled at
        // construction.
        fraudDetector?.close()
    }

    /**
     * Turns reading of the number, holder name, date and CVC on or off individually in the native
     * detector.
     */
    override fun setFields(
        detectCardNumber: Boolean,
        detectCardHolderName: Boolean,
        detectCardDate: Boolean,
        detectCardCVC: Boolean
    ) = setFieldsCardDetectorCpp(
        detectCardNumber,
        detectCardHolderName,
        detectCardDate,
        detectCardCVC,
        cardDetector
    )

    override fun getPartialCardText(): Array<String> = getPartialCardText(cardDetector)

    /**
     * Falls back to an empty array when there is no fraud detector.
     */
    override fun getDetectedObjects() =
        fraudDetector?.getDetectedObjects() ?: arrayOf()

    /**
     * Falls back to a pair of empty arrays when there is no fraud detector.
     */
    override fun getLCDProbabilities() =
        fraudDetector?.getLCDProbabilities() ?: Pair(arrayOf(), arrayOf())

    override fun getCardText() = getCardText(cardDetector)
    /**
     * Resets the native auto-capture state for this handle.
     */
    override fun reset() = resetCardDetectorAutoCaptureCpp(cardDetector)

    /**
     * Runs text extraction from the model buffers and the Mat address alone, without the detector
     * handle. Because close() nulls these fields, a call after close() throws.
     */
    override fun getCardText(mat: Mat) = getCardTextExtraction(
        readCardFieldsModel!!.model,
        readCardFieldsModel!!.size,
        readCardNumModel!!.model,
        readCardNumModel!!.size,
        readCardDateModel!!.model,
        readCardDateModel!!.size,
        readCardNameModel!!.model,
        readCardNameModel!!.size,
        tongramsModel!!.model,
        tongramsModel!!.size,
        mat.nativeObj
    )


    /**
     * Returns the handle that is stored in cardDetector.
     */
    private external fun initCardDetectorCpp(
        modelBuffer: ByteBuffer,
        modelSize: Long,
        gpuEnabled: Boolean
    ): Long

    private external fun processFrameCardDetectorCpp(
        matBuffer: ByteBuffer,
        width: Int,
        height: Int,
        cardDetector: Long
    ): Int

    private external fun processFrameWithAutoCaptureCardDetectorCpp(
        matBuffer: ByteBuffer, width: Int, height: Int, cardDetector: Long
    ): Int

    private external fun processFrameWithAutoCaptureBusinessCardDetectorCpp(
        matBuffer: ByteBuffer, width: Int, height: Int, cardDetector: Long
    ): Int

    /**
     * Returns an Int. The output Mats are written through their addresses and the arrays are
     * handed over directly.
     */
    private external fun cropCardImageCpp(
        matAddress: Long,
        outMat1Address: Long,
        outMat2Address: Long,
        outMat3Address: Long,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray,
        isCardDetected: Boolean,
        isAutoRotationOn: Boolean,
        cardDetector: Long
    ): Int

    private external fun getCardRectCpp(matAddress: Long, cardDetector: Long)

    private external fun deleteCardDetectorCpp(cardDetector: Long)

    private external fun setFieldsCardDetectorCpp(
        detectCardNumber: Boolean,
        detectCardHolderName: Boolean,
        detectCardDate: Boolean,
        detectCardCVC: Boolean,
        cardDetector: Long
    ): Unit

    private external fun getPartialCardText(cardDetector: Long): Array<String>
    private external fun setCardFastModelCpp(
        modelBuffer: ByteBuffer, modelSize: Long, cardDetector: Long
    )

    private external fun getCardText(cardDetector: Long): Array<String>
    private external fun resetCardDetectorAutoCaptureCpp(cardDetector: Long): Unit
    /**
     * The only text call that takes raw model buffers instead of a handle.
     */
    private external fun getCardTextExtraction(
        modelFieldsBuffer: ByteBuffer,
        modelFieldsSize: Long,
        modelNumBuffer: ByteBuffer,
        modelNumSize: Long,
        modelDateBuffer: ByteBuffer,
        modelDateSize: Long,
        modelNameBuffer: ByteBuffer,
        modelNameSize: Long,
        modelTgBuffer: ByteBuffer,
        modelTgSize: Long,
        inputMatAddress: Long
    ): Array<String>

    private external fun getCardTextFrame(
        outMatAddress: Long, cardDetector: Long
    ): Array<String>

    /**
     * The fifteen arguments match the call in init exactly, in the same order.
     */
    @Suppress("LongParameterList")
    private external fun initCardAutoCaptureCpp(
        modelFieldsBuffer: ByteBuffer,
        modelFieldsSize: Long,
        modelNumBuffer: ByteBuffer,
        modelNumSize: Long,
        modelDateBuffer: ByteBuffer,
        modelDateSize: Long,
        modelNameBuffer: ByteBuffer,
        modelNameSize: Long,
        modelTongramsBuffer: ByteBuffer,
        modelTongramsSize: Long,
        gpuEnabled: Boolean,
        marginTop: Int,
        marginBottom: Int,
        autoCaptureMode: Int,
        cardDetector: Long
    ): Boolean
}
