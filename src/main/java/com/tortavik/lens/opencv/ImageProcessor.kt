/*
 * Turns camera frames, still pictures, gallery images and browser bitmaps into document detection
 * results on a background looper. Each incoming message carries an ImageProcessorParams and a code
 * that picks a detector mode. switchMode lazily builds the native detector for that mode and frees
 * the previous one, so the mode and its detector change together. Live frames only drive the
 * detector, and its listener callbacks draw boxes or report auto-capture progress. Still images
 * are cropped, optionally checked for fraud and glare, then saved, with the results posted to the
 * ImageProcessorListener on the main thread. Fraud scores, corners and GPU test outcomes are
 * written to Preferences as side results.
 */
package com.tortavik.lens.opencv

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseIntArray
import android.view.Surface
import com.tortavik.lens.camera.capture.Orientation
import com.tortavik.lens.cpp.ExportLogsCpp
import com.tortavik.lens.cpp.GPUHelper
import com.tortavik.lens.cpp.MatCornersHelper
import com.tortavik.lens.cpp.__common.getBoundingBox
import com.tortavik.lens.cpp.detectors.AutoCaptureCreditCardListener
import com.tortavik.lens.cpp.detectors.AutoCaptureListener
import com.tortavik.lens.cpp.detectors.FraudDetectorContract
import com.tortavik.lens.cpp.detectors.Listener
import com.tortavik.lens.cpp.detectors.cards.CardDetector
import com.tortavik.lens.cpp.detectors.checks.CheckDetector
import com.tortavik.lens.cpp.detectors.documents.DocumentDetector
import com.tortavik.lens.cpp.detectors.glare.GlareDetector
import com.tortavik.lens.cpp.detectors.models.CardDetectorSettings
import com.tortavik.lens.cpp.detectors.models.CheckDetectorSettings
import com.tortavik.lens.cpp.detectors.models.DocumentDetectorSettings
import com.tortavik.lens.cpp.detectors.models.OCRDetectorSettings
import com.tortavik.lens.cpp.detectors.models.StitchingDetectorSettings
import com.tortavik.lens.cpp.detectors.ocr.OCRDetector
import com.tortavik.lens.cpp.detectors.stitching.StitchingDetector
import com.tortavik.lens.extrahelpers.BoxDrawer
import com.tortavik.lens.extrahelpers.DocumentMetaHelper
import com.tortavik.lens.extrahelpers.FrameMatHelper
import com.tortavik.lens.extrahelpers.MatSaveTask
import com.tortavik.lens.extrahelpers.OcrCaptureListener
import com.tortavik.lens.extrahelpers.VideoWriterHelper
import com.tortavik.lens.extrahelpers.barcode.Barcode
import com.tortavik.lens.extrahelpers.barcode.BarcodeDetector
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.Frame
import com.tortavik.lens.helpers.ImageProcessorListener
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.NotifyServerHelper
import com.tortavik.lens.helpers.SaveLogsHelper
import com.tortavik.lens.helpers.UploadDocumentListener
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.format
import com.tortavik.lens.helpers.models.EventDurationTracker
import com.tortavik.lens.helpers.models.TimedEvent
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.helpers.round
import org.json.JSONArray
import org.json.JSONObject
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import java.util.concurrent.Executors
import kotlin.math.abs

/**
 * A Handler subclass, so handleMessage runs on whatever looper the caller passes in, normally a
 * worker thread. It also receives OCR capture callbacks through OcrCaptureListener and server
 * replies through UploadDocumentListener.
 */
class ImageProcessor(looper: Looper, imageProcessorListener: ImageProcessorListener) :
    Handler(looper), OcrCaptureListener, UploadDocumentListener {

    /**
     * Supplies the Context, the optional activity, the box list used for drawing, the busy flag
     * and the start time used to measure picture processing.
     */
    private val listener = imageProcessorListener
    /**
     * Each detector field stays null until its mode is activated and is set back to null when
     * released. The document detector is shared by the document, W2, W9 and bank statement modes.
     */
    private var stitchingDetector: StitchingDetector? = null
    private var documentDetector: DocumentDetector? = null
    private var cardDetector: CardDetector? = null
    private var checkDetector: CheckDetector? = null
    private var ocrDetector: OCRDetector? = null
    /**
     * Records which detector is currently built. It is null before the first switch and after an
     * auto-capture or stitching session ends. A null mode forces the next switchMode call to build
     * again.
     */
    private var detectorMode: DetectorMode? = null
    private var barcodeDetector: BarcodeDetector? = null
    /**
     * Checked by throwIfStopped at the start of most processing paths. When it is true, those
     * paths end in the error callback.
     */
    private var stopped: Boolean = false
    private var frameSizeLogged: Boolean = false
    private var orientation = Orientation.PORTRAIT
    /**
     * Maps the Surface rotation constants to degrees. getDisplayRotation uses it to compare the
     * screen rotation with the camera sensor orientation.
     */
    private val rotationLookup = SparseIntArray()
    /**
     * Starts from the global setting and is then overwritten by each message. The document, check
     * and card detectors read it when they are built, so a change forces a rebuild.
     */
    private var autoCaptureOn = TortavikLensHelper.settings.autoCaptureIsOn

    /**
     * Holds the parameters of the message being handled. saveCroppedDocument and saveDocuments
     * read its documentType later while deciding on rotation.
     */
    private var params = ImageProcessorParams()

    /**
     * Meta with zero sizes and no corners. It is used wherever no source image size is available,
     * for example raw gallery images, barcode crops and stitched results.
     */
    private var defaultMeta: JSONObject

    /**
     * The same two callback objects are handed to every detector built here, so log and result
     * output from all modes goes through one place.
     */
    private val detectorCallback = ImageProcessorDetectorCallback()
    private val resultCallback = ImageProcessorResultCallback()

    init {
        // Loads OpenCV's native library before any Mat, Core or Imgproc call is made in this
        // class.
        OpenCVLoader.initDebug()
        rotationLookup.append(Surface.ROTATION_0, 0)
        rotationLookup.append(Surface.ROTATION_90, 90)
        rotationLookup.append(Surface.ROTATION_180, 180)
        rotationLookup.append(Surface.ROTATION_270, 270)
        // Size() is zero by zero, so every default meta entry reports 0 for both the initial and
        // the real width and height.
        defaultMeta = buildDocumentMeta(listener.context, Size(), Size(), arrayListOf())
    }

    /**
     * Used only for gallery and browser images, where the mode has to be derived from the
     * requested document type instead of from the message code.
     */
    private fun modeForDocumentType(type: DocumentType): DetectorMode = when (type) {
        DocumentType.RECEIPT, DocumentType.OTHER,
        DocumentType.LONG_RECEIPT, DocumentType.BILL,
        -> DetectorMode.DocumentDetectorMode

        DocumentType.CHECK -> DetectorMode.CheckDetectorMode

        DocumentType.W2 -> DetectorMode.W2DetectorMode

        DocumentType.W9 -> DetectorMode.W9DetectorMode

        DocumentType.CODE -> DetectorMode.OCRDetectorMode

        DocumentType.BANK_STATEMENTS -> DetectorMode.BankStatementsMode

        DocumentType.BARCODES -> DetectorMode.BarcodesDetectorMode

        DocumentType.CREDIT_CARD, DocumentType.BUSINESS_CARD,
        DocumentType.PASSPORT, DocumentType.DRIVER_LICENSE,
        DocumentType.INSURANCE_CARD, DocumentType.NUTRITION_FACTS,
        DocumentType.SHIPPING_LABEL,
        -> DetectorMode.CardDetectorMode

        // ANY_DOCUMENT is the only type whose mode depends on a setting. Card processing mode
        // selects the card detector, and any other processing mode selects the document detector.
        DocumentType.ANY_DOCUMENT -> if (
            TortavikLensHelper.settings.cameraProcessingMode == TortavikLensSettings.CameraProcessingMode.Card
        ) {
            DetectorMode.CardDetectorMode
        } else {
            DetectorMode.DocumentDetectorMode
        }
    }

    /**
     * Returns early when the mode is unchanged, so calling this for every frame costs nothing once
     * the detector exists. Otherwise the old detector is freed before the new one is built, so at
     * most one mode detector is held at a time.
     */
    private fun switchMode(newMode: DetectorMode, frame: Frame? = null) {
        if (newMode == detectorMode) return
        releaseDetectorForMode()
        activateMode(newMode, frame)
    }

    /**
     * Frees only the detector that belongs to the recorded mode. detectorMode is not cleared here;
     * activateMode overwrites it, or the callers reset it themselves.
     */
    private fun releaseDetectorForMode() {
        when (detectorMode) {
            DetectorMode.DocumentDetectorMode -> closeDocumentDetector()

            DetectorMode.CardDetectorMode -> {
                cardDetector?.close()
                cardDetector = null
            }

            DetectorMode.StitchingMode -> {
                stitchingDetector?.close()
                stitchingDetector = null
            }

            DetectorMode.CheckDetectorMode -> {
                checkDetector?.close()
                checkDetector = null
            }

            // W2 and W9 run on the document detector, so leaving those modes closes that same
            // instance.
            DetectorMode.W2DetectorMode -> closeDocumentDetector()

            DetectorMode.W9DetectorMode -> closeDocumentDetector()

            DetectorMode.OCRDetectorMode -> {
                ocrDetector?.close()
                ocrDetector = null
            }

            DetectorMode.BarcodesDetectorMode -> {
                barcodeDetector?.close()
                barcodeDetector = null
            }

            else -> {}
        }
    }

    /**
     * The optional frame is passed only to the OCR detector, which derives its bounding box from
     * the frame size.
     */
    private fun activateMode(mode: DetectorMode, frame: Frame?) {
        val context = listener.context
        // Without a stored crop model key nothing is built and detectorMode keeps its previous
        // value. A later switch to the same requested mode therefore tries again.
        if (Preferences(context).cropModelKey == null) return

        when (mode) {
            // Fraud detection is used for document and check modes only when both the global
            // setting and the stored preference allow it. W2, W9 and bank statements always build
            // without it.
            DetectorMode.DocumentDetectorMode -> initDocumentDetector(context, isFraudDetectionEnabled(context))

            DetectorMode.CardDetectorMode -> initCardDetector(context)

            DetectorMode.StitchingMode -> initStitchingDetector(context)

            DetectorMode.CheckDetectorMode -> initCheckDetector(context, isFraudDetectionEnabled(context))

            DetectorMode.W2DetectorMode -> initDocumentDetector(context, isFraudDetectionEnabled = false)

            DetectorMode.W9DetectorMode -> initDocumentDetector(context, isFraudDetectionEnabled = false)

            DetectorMode.OCRDetectorMode -> initOcrDetector(context, frame)

            DetectorMode.BarcodesDetectorMode -> initBarcodeDetector()

            DetectorMode.BankStatementsMode -> initDocumentDetector(context, isFraudDetectionEnabled = false)
        }

        // The mode is recorded only after the builder returns, so an exception thrown while
        // building leaves the old mode value in place.
        detectorMode = mode
    }

    /**
     * Both the global settings flag and the per-device preference must be true. Either one being
     * off disables the fraud outputs saved after cropping.
     */
    private fun isFraudDetectionEnabled(context: Context): Boolean {
        return TortavikLensHelper.settings.fraudDetectionIsOn &&
            Preferences(context).isFraudDetectionOn
    }

    private fun initDocumentDetector(context: Context, isFraudDetectionEnabled: Boolean) {
        // GPU use needs both the device capability check and the stored preference. When a GPU
        // test fails, the preference is cleared, so the rebuild below comes out CPU only.
        documentDetector = DocumentDetector(
            DocumentDetectorSettings(
                Preferences(context).cropModelKey,
                TortavikLensHelper.deviceSupportGPU() && Preferences(context).isGPUSupported,
                TortavikLensHelper.settings.autoRotateIsOn,
                autoCaptureOn,
                isFraudDetectionEnabled,
                TortavikLensHelper.settings.cleanBorderIsOn,
                TortavikLensHelper.settings.autoSkewCorrectionIsOn,
                TortavikLensHelper.settings.dewarpingIsOn,
                TortavikLensHelper.settings.softBinarizationIsOn,
                TortavikLensHelper.settings.autoCaptureFrameConfidence,
                TortavikLensHelper.settings.autoCaptureMarginRatio,
            ),
            context,
            detectorCallback,
            resultCallback,
            object : Listener {
                // Corner results go through checkGpuOnFirstFrame instead of being drawn directly.
                // While the GPU is still untested, the first result is spent on the GPU check.
                override fun onCornersDetected(corners: Mat, width: Int, height: Int) {
                    checkGpuOnFirstFrame(corners, width, height, context)
                }

                override fun onError(message: String) {
                    onDocumentDetectorError(message)
                    // These three error messages start the asynchronous GPU support check, which
                    // runs at most once because checkGpuSupport marks the GPU as tested first.
                    when (message) {
                        "NormalModelFalse", "FastModelFalse", "OpenCVFalse",
                        -> checkGpuSupport(context)
                    }
                }
            },
            object : AutoCaptureListener {
                override fun onCornersDetected(corners: Mat, width: Int, height: Int) {
                    checkGpuOnFirstFrame(corners, width, height, context)
                }

                override fun onProgress(progress: Float) {
                    this@ImageProcessor.onAutoCaptureProgress(progress)
                }

                override fun onWaiting() {
                    this@ImageProcessor.onAutoCaptureWaiting()
                }

                override fun onDone() {
                    this@ImageProcessor.onAutoCaptureDone()
                }

                override fun onError(message: String) {
                    onDocumentDetectorError(message)
                    // In auto-capture mode, only "NoModelDetected" starts the GPU support check.
                    // All other errors just clear the drawn box.
                    when (message) {
                        "NoModelDetected" -> checkGpuSupport(context)
                    }
                }
            },
        )
        // The GPU test runs only until Preferences records it as done. checkGpuOnFirstFrame sets
        // that flag on the first corners result, so the nested initDocumentDetector call below
        // skips this block.
        if (!Preferences(context).isGPUTested) {
            ExportLogsHelper.appendLog("Testing GPU -> start")
            LogHelper.d("ImageProcessor", "Testing GPU -> start")
            // The reference frame comes from GPUHelper rather than the camera, so the test can run
            // before any live frame arrives. Its corners callback then decides whether the GPU is
            // kept.
            if (TortavikLensHelper.isGPUSupported && TortavikLensHelper.settings.gpuIsOn) {
                val gpuFrame = GPUHelper.getGPUFrame(context)
                documentDetector!!.processFrame(
                    gpuFrame.byteArray,
                    gpuFrame.bitmap.width,
                    gpuFrame.bitmap.height,
                )
                // A failed GPU check drops the detector; it is built again without GPU, so the mode
                // that activateMode records next has a detector.
                if (documentDetector == null) initDocumentDetector(context, isFraudDetectionEnabled)
            }
        }
    }

    /**
     * The check detector takes its GPU flag from the device check alone, unlike the document
     * detector, which also needs the stored preference. Its auto-capture listener can also return
     * a finished credit-card style crop through onCreditCardDone.
     */
    private fun initCheckDetector(context: Context, isFraudDetectionEnabled: Boolean) {
        checkDetector = CheckDetector(
            CheckDetectorSettings(
                Preferences(context).cropModelKey,
                TortavikLensHelper.deviceSupportGPU(),
                autoCaptureOn,
                TortavikLensHelper.settings.autoCaptureFrameConfidence,
                TortavikLensHelper.settings.autoCaptureMarginRatio,
                isFraudDetectionEnabled,
            ),
            context, detectorCallback, resultCallback, object : Listener {
                override fun onCornersDetected(corners: Mat, width: Int, height: Int) {
                    drawGreenBox(corners, width, height)
                }

                override fun onError(message: String) {
                    onDocumentDetectorError(message)
                }
            },
            object : AutoCaptureCreditCardListener {
                override fun onCornersDetected(corners: Mat, width: Int, height: Int) {
                    this@ImageProcessor.drawGreenBox(corners, width, height)
                }

                override fun onProgress(progress: Float) {
                    this@ImageProcessor.onAutoCaptureProgress(progress)
                }

                override fun onWaiting() {
                    this@ImageProcessor.onAutoCaptureWaiting()
                }

                override fun onDone() {
                    onAutoCaptureDone()
                }

                override fun onError(message: String) {
                    onDocumentDetectorError(message)
                }

                override fun onCreditCardDone(out: Mat) {
                    onAutoCaptureCreditCardDone(out)
                }
            },
        )
    }

    private fun initCardDetector(context: Context) {
        // Only the first configured document type is compared. A null list gives false, so the
        // card detector then runs without the credit card handling.
        val isCreditCard = TortavikLensHelper.settings.documentTypes
            ?.get(0) == DocumentType.CREDIT_CARD
        // Receives both the card model key and the general crop model key. The credit card
        // auto-capture mode is passed as its enum ordinal.
        cardDetector = CardDetector(
            CardDetectorSettings(
                Preferences(context).cropCardModelKey,
                Preferences(context).cropModelKey,
                TortavikLensHelper.deviceSupportGPU(),
                TortavikLensHelper.settings.autoRotateIsOn,
                autoCaptureOn,
                isCreditCard,
                TortavikLensHelper.settings.creditCardMarginTop,
                TortavikLensHelper.settings.creditCardMarginBottom,
                TortavikLensHelper.settings.creditCardAutoCaptureMode.ordinal,
                isFraudDetectionEnabled(context),
            ),
            context, detectorCallback, resultCallback, object : Listener {
                override fun onCornersDetected(corners: Mat, width: Int, height: Int) {
                    drawGreenBox(corners, width, height)
                }

                override fun onError(message: String) {
                    onDocumentDetectorError(message)
                }
            },
            object : AutoCaptureCreditCardListener {
                override fun onCornersDetected(corners: Mat, width: Int, height: Int) {
                    this@ImageProcessor.drawGreenBox(corners, width, height)
                }

                override fun onProgress(progress: Float) {
                    this@ImageProcessor.onAutoCaptureProgress(progress)
                }

                override fun onWaiting() {
                    this@ImageProcessor.onAutoCaptureWaiting()
                }

                override fun onDone() {
                    onAutoCaptureDone()
                }

                override fun onError(message: String) {
                    onDocumentDetectorError(message)
                }

                override fun onCreditCardDone(out: Mat) {
                    onAutoCaptureCreditCardDone(out)
                }
            },
        )
    }

    /**
     * Uses its own stitch model key. Its listener also streams merged previews back through
     * updatePreviewStitching.
     */
    private fun initStitchingDetector(context: Context) {
        stitchingDetector = StitchingDetector(
            StitchingDetectorSettings(
                Preferences(context).stitchModelKey, TortavikLensHelper.deviceSupportGPU(),
            ),
            context, detectorCallback, resultCallback, object : StitchingDetector.Listener {
                override fun onCornersDetected(corners: Mat, width: Int, height: Int) {
                    drawGreenBox(corners, width, height)
                }

                override fun onError(message: String) {
                    onStitchingError(message)
                }

                override fun onUpdatePreview(preview: Mat) {
                    updatePreviewStitching(preview)
                }
            },
        )
    }

    private fun initOcrDetector(context: Context, frame: Frame?) {
        // Without configured OCR box sizes, 80 and 10 are passed to getBoundingBox as the box
        // width and height.
        val ocrBoxWidth = TortavikLensHelper.settings.ocrViewWidth ?: 80
        val ocrBoxHeight = TortavikLensHelper.settings.ocrViewHeight ?: 10
        // When no frame is given, these two values fall back to 720 and 1280. They are only read
        // by the swap below, which writes into the frame and does nothing when the frame is null.
        val realFrameHeight = frame?.height ?: 720
        val realFrameWidth = frame?.width ?: 1280
        // The swap writes into the caller's Frame object. A 1280 by 720 frame becomes width 720
        // and height 1280, the bounding box is computed from those portrait sizes, and later reads
        // of this frame see the swapped values.
        frame?.width = realFrameHeight
        frame?.height = realFrameWidth
        ocrDetector = OCRDetector(
            getBoundingBox(frame?.width, frame?.height, ocrBoxWidth, ocrBoxHeight),
            OCRDetectorSettings(
                Preferences(context).cropModelKey,
                TortavikLensHelper.settings.ocrRegex,
                TortavikLensHelper.settings.usesAlternativeOCRModel,
            ),
            context, detectorCallback, resultCallback, object : OCRDetector.Listener {
                override fun onProgress(score: Double, text: String) {
                    this@ImageProcessor.onCaptureOCRProgress(score, text)
                }

                override fun onDone(score: Double, text: String, mat: Mat) {
                    this@ImageProcessor.onCaptureOCRDone(score, text, mat)
                }
            }, object : OCRDetector.AutoCaptureListener {
                override fun onProgress(score: Double, text: String) {
                    this@ImageProcessor.onAutoCaptureOCRProgress(score, text)
                }

                override fun onWaiting() {
                    this@ImageProcessor.onAutoCaptureWaiting()
                }

                override fun onDone(score: Double, text: String, mat: Mat) {
                    this@ImageProcessor.onAutoCaptureOCRDone(score, text, mat)
                }

            },
        )
    }

    /**
     * The barcode detector needs no model key or context. Both of its listeners draw barcode
     * outlines, and its auto-capture listener ends the session through onAutoCaptureDone.
     */
    private fun initBarcodeDetector() {
        barcodeDetector = BarcodeDetector(
            object : BarcodeDetector.BarcodeDetectorListener {
                override fun onBarcodesDetected(barcodes: List<Barcode>, width: Int, height: Int) {
                    drawBarcodeBoxes(barcodes, width, height)
                }

                override fun onError(message: String) {
                    onDocumentDetectorError(message)
                }
            },
            object : BarcodeDetector.BarcodeAutoCaptureListener {
                override fun onDone() {
                    this@ImageProcessor.onAutoCaptureDone()
                }

                override fun onBarcodesDetected(barcodes: List<Barcode>, width: Int, height: Int) {
                    drawBarcodeBoxes(barcodes, width, height)
                }

                override fun onError(message: String) {
                    onDocumentDetectorError(message)
                }
            },
        )
    }

    private fun closeDocumentDetector() {
        documentDetector?.close()
        documentDetector = null
    }

    /**
     * Every processing request enters here on the handler's looper.
     */
    override fun handleMessage(msg: Message) {
        try {
            // Any other object type throws ClassCastException, which the catch below turns into
            // the error callback.
            val p = msg.obj as ImageProcessorParams
            params = p

            // Only messages that carry a frame can rebuild the current detector when the
            // auto-capture flag flips. Messages without a frame just store the new flag, and it
            // takes effect the next time a detector is built.
            p.frame?.let { frame ->
                logFrameResolutionOnce(frame)
                // Document, check and card detectors receive autoCaptureOn in their settings, so a
                // changed flag needs a fresh detector. Rebuilding in place keeps the current mode.
                if (autoCaptureOn != p.isAutoCapture) {
                    autoCaptureOn = p.isAutoCapture
                    releaseDetectorForMode()
                    detectorMode?.let { activateMode(it, p.frame) }
                }
            } ?: run { autoCaptureOn = p.isAutoCapture }

            // Each code either switches the mode and then processes, or runs a stitching step.
            // Codes with no branch, such as 6, do nothing apart from the log flush below.
            when (msg.what) {
                1 -> p.frame?.let { dispatchDocumentFrame(it) }

                2 -> p.frame?.let { dispatchDocumentPicture(it, p.isAutoCropped) }

                3 -> p.bitmaps?.let { processGalleryImages(it, p.documentType) }

                4 -> p.frame?.let { dispatchCardFrame(it) }

                5 -> p.frame?.let { processCardDocument(it) }

                7 -> p.frame?.let { dispatchStitchingFrame(it) }

                8 -> p.frame?.let { processFrameAutoCaptureStitching(it) }

                9 -> logStitchStart()

                10 -> finishStitching()

                11 -> p.frame?.let { dispatchCheckFrame(it) }

                12 -> p.frame?.let { processPictureCheckDocument(it, p.isAutoCropped) }

                13 -> p.frame?.let { dispatchOcrFrame(it) }

                14 -> p.frame?.let { processOcrPictureFrame(it) }

                15 -> p.frame?.let { dispatchW2Frame(it) }

                16 -> p.frame?.let { processW2Frame(it) }

                17 -> p.frame?.let { dispatchW9Frame(it) }

                18 -> p.frame?.let { processW9Frame(it) }

                19 -> p.frame?.let { dispatchBusinessCardFrame(it) }

                20 -> p.frame?.let { dispatchBarcodesFrame(it) }

                21 -> p.frame?.let { processBarcodesDocument(it) }

                22 -> p.bitmap?.let { processBrowserBitmap(it, p.documentType) }

                23 -> p.frame?.let { processBankStatementsFrame(it) }

                24 -> p.frame?.let { processBankStatementsDocument(it) }
            }
            // Moves the native log buffer into the export log after each message. It is skipped
            // when the handler throws.
            flushCppLogs()
        } catch (e: Exception) {
            // Errors that escape the per-path try blocks end up here and become the same error
            // callback on the main thread.
            LogHelper.e("ImageProcessor", "Error during handleMessage: ${e.message}")
            postToMainThread { listener.onImageProcessingError() }
        }
    }

    /**
     * Every dispatch method follows the same order: ensure the right detector exists, then send
     * the frame to the auto-capture or the plain detection entry point according to the current
     * flag.
     */
    private fun dispatchDocumentFrame(frame: Frame) {
        switchMode(DetectorMode.DocumentDetectorMode)
        if (autoCaptureOn) processFrameDocumentAutoCapture(frame)
        else processFrameDocumentDetector(frame)
    }

    private fun dispatchDocumentPicture(frame: Frame, autoCroppedImage: Boolean) {
        switchMode(DetectorMode.DocumentDetectorMode)
        processPictureDocument(frame, autoCroppedImage)
    }

    private fun dispatchCardFrame(frame: Frame) {
        switchMode(DetectorMode.CardDetectorMode)
        if (autoCaptureOn) processFrameAutoCaptureCard(frame)
        else processFrameCardDetector(frame)
    }

    private fun dispatchBusinessCardFrame(frame: Frame) {
        switchMode(DetectorMode.CardDetectorMode)
        if (autoCaptureOn) processFrameAutoCaptureBusinessCard(frame)
        else processFrameCardDetector(frame)
    }

    private fun dispatchCheckFrame(frame: Frame) {
        switchMode(DetectorMode.CheckDetectorMode)
        if (autoCaptureOn) processFrameAutoCaptureCheck(frame)
        else processFrameCheckDetector(frame)
    }

    private fun dispatchStitchingFrame(frame: Frame) {
        switchMode(DetectorMode.StitchingMode)
        processFrameAutoCaptureStitchingPreview(frame)
    }

    private fun dispatchW2Frame(frame: Frame) {
        // The frame is only used when the W2 detector has to be built; the document detector
        // ignores it.
        switchMode(DetectorMode.W2DetectorMode, frame)
        if (autoCaptureOn) processFrameAutoCaptureW2(frame)
        else processFrameDocumentDetector(frame)
    }

    private fun dispatchW9Frame(frame: Frame) {
        switchMode(DetectorMode.W9DetectorMode, frame)
        // W9 live frames use the generic document auto-capture path, while W2 frames go through
        // their own method, which makes the same detector call.
        if (autoCaptureOn) processFrameAutoCaptureDocument(frame)
        else processFrameDocumentDetector(frame)
    }

    private fun dispatchOcrFrame(frame: Frame) {
        switchMode(DetectorMode.OCRDetectorMode, frame)
        if (autoCaptureOn) processFrameAutoCaptureOcr(frame)
        else processFrameOcrDetector(frame)
    }

    private fun processOcrPictureFrame(frame: Frame) {
        switchMode(DetectorMode.OCRDetectorMode, frame)
        processPictureOCR(frame)
    }

    /**
     * W2, W9 and bank statement pictures always take the auto-crop path, whatever isAutoCropped
     * says in the message.
     */
    private fun processW2Frame(frame: Frame) {
        switchMode(DetectorMode.W2DetectorMode)
        processPictureDocument(frame, true)
    }

    private fun processW9Frame(frame: Frame) {
        switchMode(DetectorMode.W9DetectorMode)
        processPictureDocument(frame, true)
    }

    private fun dispatchBarcodesFrame(frame: Frame) {
        switchMode(DetectorMode.BarcodesDetectorMode, frame)
        if (autoCaptureOn) processFrameBarcodeAutoCapture(frame)
        else processFrameBarcodeDetector(frame)
    }

    private fun processBankStatementsFrame(frame: Frame) {
        switchMode(DetectorMode.BankStatementsMode, frame)
        if (autoCaptureOn) processFrameAutoCaptureDocument(frame)
        else processFrameDocumentDetector(frame)
    }

    private fun processBankStatementsDocument(frame: Frame) {
        switchMode(DetectorMode.BankStatementsMode)
        processPictureDocument(frame, true)
    }

    private fun processBarcodesDocument(frame: Frame) {
        switchMode(DetectorMode.BarcodesDetectorMode)
        // Barcode pictures are decoded to a Bitmap as well, because the barcode detector crops
        // from a Bitmap rather than from a Mat.
        processPictureWithBitmap(frame)
    }

    private fun processCardDocument(frame: Frame) {
        switchMode(DetectorMode.CardDetectorMode)
        processRotatedPicture(frame)
    }

    /**
     * Live frame paths clear the busy flag directly on this thread once the detector call returns.
     * Drawing and progress reach the UI through the detector listeners, not through a return
     * value.
     */
    private fun processFrameDocumentDetector(frame: Frame) {
        try {
            throwIfStopped()
            documentDetector?.processFrame(frame.data, frame.width, frame.height)
            listener.imageProcessorBusy = false
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processFrameDocumentDetector: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        }
    }

    private fun processFrameBarcodeDetector(frame: Frame) {
        try {
            throwIfStopped()
            // Barcode detection also needs the angle between the display and the back camera
            // sensor, computed again for every frame.
            barcodeDetector?.processFrame(frame.data, frame.width, frame.height, getDisplayRotation())
            listener.imageProcessorBusy = false
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processFrameDocumentDetector: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        }
    }

    private fun processFrameCardDetector(frame: Frame) {
        try {
            throwIfStopped()
            cardDetector?.processFrame(frame.data, frame.width, frame.height)
            listener.imageProcessorBusy = false
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processFrameCardDetector: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        }
    }

    private fun processFrameCheckDetector(frame: Frame) {
        try {
            throwIfStopped()
            checkDetector?.processFrame(frame.data, frame.width, frame.height)
            listener.imageProcessorBusy = false
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processFrameCheckDetector: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        }
    }

    private fun processFrameOcrDetector(frame: Frame) {
        try {
            throwIfStopped()
            ocrDetector?.processFrame(frame.data, frame.width, frame.height)
            listener.imageProcessorBusy = false
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processFrameOCRDetector: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        }
    }

    private fun processFrameAutoCaptureCard(frame: Frame) {
        try {
            throwIfStopped()
            cardDetector?.processFrameWithAutoCapture(frame.data, frame.width, frame.height)
            listener.imageProcessorBusy = false
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processFrameAutoCaptureCard: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        }
    }

    private fun processFrameAutoCaptureBusinessCard(frame: Frame) {
        try {
            throwIfStopped()
            // Business cards use their own auto-capture entry point on the card detector. Without
            // auto-capture they share the plain card detection path.
            cardDetector?.processFrameWithBusinessAutoCapture(frame.data, frame.width, frame.height)
            listener.imageProcessorBusy = false
        } catch (e: Exception) {
            LogHelper.e(
                "ImageProcessor",
                "Error during processFrameAutoCaptureBusinessCard: " + e.message,
            )
            postToMainThread {
                listener.onImageProcessingError()
            }
        }
    }

    private fun processFrameAutoCaptureCheck(frame: Frame) {
        try {
            throwIfStopped()
            checkDetector?.processFrameWithAutoCapture(frame.data, frame.width, frame.height)
            listener.imageProcessorBusy = false
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processFrameAutoCaptureCheck: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        }
    }

    private fun processFrameBarcodeAutoCapture(frame: Frame) {
        try {
            throwIfStopped()
            barcodeDetector?.processFrameWithAutoCapture(frame.data, frame.width, frame.height, getDisplayRotation())
            listener.imageProcessorBusy = false
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processFrameAutoCapture: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        }
    }

    private fun processFrameDocumentAutoCapture(frame: Frame) {
        try {
            throwIfStopped()
            documentDetector?.processFrameWithAutoCapture(frame.data, frame.width, frame.height)
            listener.imageProcessorBusy = false
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processFrameAutoCapture: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        }
    }

    private fun processFrameAutoCaptureW2(frame: Frame) {
        try {
            throwIfStopped()
            documentDetector?.processFrameWithAutoCapture(frame.data, frame.width, frame.height)
            listener.imageProcessorBusy = false
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processFrameAutoCapture: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        }
    }

    private fun processFrameAutoCaptureDocument(frame: Frame) {
        try {
            throwIfStopped()
            documentDetector?.processFrameWithAutoCapture(frame.data, frame.width, frame.height)
            listener.imageProcessorBusy = false
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processFrameAutoCapture: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        }
    }

    private fun processFrameAutoCaptureOcr(frame: Frame) {
        try {
            throwIfStopped()
            ocrDetector?.processFrameWithAutoCapture(frame.data, frame.width, frame.height)
            listener.imageProcessorBusy = false
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processFrameAutoCaptureOCR: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        }
    }

    /**
     * Decodes the picture bytes with BitmapFactory, converts them to an OpenCV Mat and hands the
     * result to cropDocuments. Failures of any step go to the error callback.
     */
    private fun processPictureDocument(frame: Frame, autoCroppedImage: Boolean) {
        try {
            throwIfStopped()
            val context = listener.context
            ExportLogsHelper.appendLog(
                "ImageProcessor -> processDocumentPicture bitmapToMat",
                context,
            )
            LogHelper.d("ImageProcessor", "ImageProcessor -> processDocumentPicture bitmapToMat")
            val bitmap: Bitmap = BitmapFactory.decodeByteArray(
                frame.data,
                0,
                frame.data.size,
                BitmapFactory.Options(),
            )
            val tempMat = Mat()
            Utils.bitmapToMat(bitmap, tempMat)
            ExportLogsHelper.appendLog("ImageProcessor -> bitmapToMat finished", context)
            LogHelper.d("ImageProcessor", "ImageProcessor -> bitmapToMat finished")
            // Portrait images are turned 90 degrees counterclockwise so the detector always
            // receives a landscape Mat. For example, 4000 rows by 3000 columns becomes 3000 rows
            // by 4000 columns. saveCroppedDocument later turns uncropped images back clockwise.
            if (tempMat.rows() > tempMat.cols()) {
                ExportLogsHelper.appendLog("ImageProcessor -> mat.rows() > mat.cols()", context)
                LogHelper.d("ImageProcessor", "ImageProcessor -> mat.rows() > mat.cols()")
                Core.rotate(tempMat, tempMat, Core.ROTATE_90_COUNTERCLOCKWISE)
                ExportLogsHelper.appendLog("ImageProcessor -> rotate finished", context)
                LogHelper.d("ImageProcessor", "ImageProcessor -> rotate finished")
            }
            ExportLogsHelper.appendLog(
                "Image resolution height: ${tempMat.rows()}  width:  ${tempMat.cols()}",
                context,
            )
            // Measures milliseconds since the listener's start time, then resets the start time,
            // so the next logged duration covers only the next stage.
            val processFinishTime =
                (System.currentTimeMillis() - listener.startTimeForProcess).toDouble()
            listener.startTimeForProcess = System.currentTimeMillis()
            ExportLogsHelper.appendLog(
                "Transform photo on Tortavik Lens - Finished, time in milliseconds: ${format(
                    processFinishTime,
                    1,
                )}",
                context.applicationContext,
            )
            LogHelper.d(
                "PHOTO_PROCESS",
                "Transform photo on Tortavik Lens - Finished, time in milliseconds: ${format(
                    processFinishTime,
                    1,
                )}",
            )
            // autoCroppedImage false saves the whole picture, while true runs the detector crop
            // first.
            cropDocuments(tempMat, autoCroppedImage)
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processPicture: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        } finally {
            // The busy flag is cleared through the main thread whether processing succeeded or
            // threw.
            postToMainThread {
                listener.imageProcessorBusy = false
            }
        }
    }

    /**
     * Handles several gallery images in one message. Raw images are collected and reported
     * together at the end, while each auto-cropped image reports through the crop paths as it is
     * processed.
     */
    private fun processGalleryImages(files: List<Bitmap>, documentType: DocumentType) {
        val tempMat = Mat()
        var blurrinessScore = Pair(false, 0.0f)
        val processedDocuments = ArrayList<String>()
        val documentsMeta = ArrayList<JSONObject>()
        for (file in files) {
            // The copy is a mutable ARGB_8888 bitmap, a format Utils.bitmapToMat accepts whatever
            // the source's config was.
            val bitmap = file.copy(Bitmap.Config.ARGB_8888, true)
            Utils.bitmapToMat(bitmap, tempMat)
            // Landscape images, and all images when gallery auto crop is off, skip detection and
            // keep their orientation. The blurriness result is only available when a document
            // detector already exists; otherwise it stays false and 0.
            if (!TortavikLensHelper.settings.autoCropGalleryIsOn || isLandscape(file)) {
                /* If auto crop is disabled or the image is landscape, return the raw image
                 * in its default orientation */
                blurrinessScore = documentDetector?.isBlurred(tempMat) ?: Pair(false, 0.0f)
                processedDocuments.add(
                    MatSaveTask(
                        listener.context,
                        tempMat,
                    ).doInBackground(),
                )
                documentsMeta.add(defaultMeta)
                continue
            }
            ExportLogsHelper.appendLog("autoCropGalleryIsOn true", listener.context)
            // Switches the mode per image, so a gallery batch keeps whichever detector the
            // requested type needs.
            switchMode(modeForDocumentType(documentType))
            if (tempMat.rows() > tempMat.cols()) {
                ExportLogsHelper.appendLog(
                    "ImageProcessor -> mat.rows() > mat.cols()",
                    listener.context,
                )
                LogHelper.d("ImageProcessor", "ImageProcessor -> mat.rows() > mat.cols()")
                Core.rotate(tempMat, tempMat, Core.ROTATE_90_COUNTERCLOCKWISE)
                ExportLogsHelper.appendLog("ImageProcessor -> rotate finished", listener.context)
                LogHelper.d("ImageProcessor", "ImageProcessor -> rotate finished")
            }
            when (detectorMode) {
                DetectorMode.CardDetectorMode -> cropCardAndSave(tempMat)

                DetectorMode.CheckDetectorMode -> cropCheckAndSave(tempMat, true)

                DetectorMode.OCRDetectorMode -> {
                    val ocrBoxWidth = TortavikLensHelper.settings.ocrViewWidth ?: 80
                    val ocrBoxHeight = TortavikLensHelper.settings.ocrViewHeight ?: 10
                    ocrDetector?.processImage(tempMat, ocrBoxWidth, ocrBoxHeight)
                }

                DetectorMode.BarcodesDetectorMode -> cropBarcodes(tempMat, bitmap, bitmap.width, bitmap.height)

                else -> cropDocuments(tempMat, true)
            }
        }
        // An all auto-cropped batch leaves this list empty, so only the per-image callbacks fire.
        // blurrinessScore is the value from the last raw image.
        if (processedDocuments.size > 0) {
            postToMainThread {
                listener.onImageProcessingFinish(processedDocuments, blurrinessScore,
                    false, true, false, documentsMeta,
                )
            }
        }
        listener.imageProcessorBusy = false
    }

    /**
     * Processes a single bitmap from the browser flow. Auto crop runs only when the browser
     * setting is on and the bitmap is not landscape.
     */
    private fun processBrowserBitmap(bitmap: Bitmap, documentType: DocumentType) {
        val tempMat = Mat()
        val safeBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        Utils.bitmapToMat(safeBitmap, tempMat)
        // In this branch the portrait bitmap is not rotated before detection, unlike camera
        // pictures, which are turned landscape first.
        if (TortavikLensHelper.settings.autoCropBrowserIsOn && !isLandscape(bitmap)) {
            ExportLogsHelper.appendLog("autoCropGalleryIsOn true", listener.context)
            switchMode(modeForDocumentType(documentType))
            when (detectorMode) {
                DetectorMode.CardDetectorMode -> cropCardAndSave(tempMat)

                DetectorMode.CheckDetectorMode -> cropCheckAndSave(tempMat, true)

                DetectorMode.OCRDetectorMode -> {
                    val ocrBoxWidth = TortavikLensHelper.settings.ocrViewWidth ?: 80
                    val ocrBoxHeight = TortavikLensHelper.settings.ocrViewHeight ?: 10
                    ocrDetector?.processImage(tempMat, ocrBoxWidth, ocrBoxHeight)
                }

                DetectorMode.BarcodesDetectorMode -> cropBarcodes(tempMat, safeBitmap, safeBitmap.width, safeBitmap.height)

                else -> cropDocuments(tempMat, true)
            }
            listener.imageProcessorBusy = false
        } else {
            // Raw browser images are turned into portrait, the opposite of camera pictures. For
            // example, 3000 columns by 2000 rows becomes 2000 columns by 3000 rows.
            if (tempMat.cols() > tempMat.rows()) {
                val rotationType = Core.ROTATE_90_CLOCKWISE
                Core.rotate(tempMat, tempMat, rotationType)
            }
            // Blurriness is measured only if a document detector exists from an earlier mode;
            // otherwise the pair stays false and 0.
            val blurrinessScore = documentDetector?.isBlurred(tempMat) ?: Pair(false, 0.0f)
            val matPath = MatSaveTask(listener.context, tempMat).doInBackground()
            postToMainThread {
                listener.onImageProcessingFinish(matPath, blurrinessScore, false, true, false, defaultMeta)
            }
            listener.imageProcessorBusy = false
        }
    }

    private fun isLandscape(bitmap: Bitmap): Boolean {
        return bitmap.width > bitmap.height
    }

    private fun processPictureWithBitmap(frame: Frame) {
        try {
            throwIfStopped()
            val context = listener.context
            val bitmap: Bitmap = BitmapFactory.decodeByteArray(
                frame.data,
                0,
                frame.data.size,
                BitmapFactory.Options(),
            )
            val tempMat = Mat()
            Utils.bitmapToMat(bitmap, tempMat)
            if (tempMat.rows() > tempMat.cols()) {
                val rotationType = Core.ROTATE_90_COUNTERCLOCKWISE
                Core.rotate(tempMat, tempMat, rotationType)
            }
            ExportLogsHelper.appendLog(
                "Image resolution height: ${tempMat.rows()}  width:  ${tempMat.cols()}",
                context,
            )
            // Unlike processPictureDocument, this duration is logged in seconds. 2500 ms is shown
            // as 2.5.
            val processFinishTime =
                (System.currentTimeMillis() - listener.startTimeForProcess).toDouble() / 1000
            listener.startTimeForProcess = System.currentTimeMillis()
            ExportLogsHelper.appendLog(
                "Transform photo on Tortavik Lens - Finished, time in seconds: ${format(processFinishTime, 1)}",
                context.applicationContext,
            )
            LogHelper.d(
                "PHOTO_PROCESS",
                "Transform photo on Tortavik Lens - Finished, time in seconds: ${format(processFinishTime, 1)}",
            )

            // The original bitmap and the frame sizes go to the barcode cropper. The rotated Mat
            // is kept only as the fallback image when no barcode is found.
            cropBarcodes(tempMat, bitmap, frame.width, frame.height)
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processPicture: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        } finally {
            postToMainThread {
                listener.imageProcessorBusy = false
            }
        }
    }

    /**
     * Crops a card picture and saves either the crops or the whole image. Fraud results are stored
     * before the crop count is checked, so they are saved even when nothing is found.
     */
    private fun cropCardAndSave(tempMat: Mat) {
        val context = listener.context
        val outDetectedCard = Mat()
        val outDetectedLogo = Mat()
        val outDetectedIssuer = Mat()
        // Four-slot output buffers that the detector fills with probabilities. They are only
        // logged by saveDocuments.
        val documentsProbs = FloatArray(4)
        val rotationProbs = FloatArray(4)
        EventDurationTracker.startTrackingDurationFor(TimedEvent.inferenceCropTime)
        // The three output Mats receive the card, logo and issuer crops. The return value is how
        // many of them hold a result, and a missing detector counts as 0.
        val numCropped = cardDetector?.cropImage(
            tempMat, outDetectedCard, outDetectedLogo, outDetectedIssuer,
            documentsProbs, rotationProbs,
        ) ?: 0
        EventDurationTracker.stopTrackingDurationFor(TimedEvent.inferenceCropTime)
        if (isFraudDetectionEnabled(context)) saveCardFraudResults(context)
        // With nothing detected, the full image is saved and reported as not cropped.
        if (numCropped == 0) {
            saveCroppedDocument(context, tempMat, false)
            return
        }
        // Corners are computed only when fraud detection is on; otherwise the list is empty and
        // the meta carries no corners.
        val cardCorners = updateCardCorners(context, tempMat)
        val cropImages = listOf(outDetectedCard, outDetectedLogo, outDetectedIssuer)
        // Empty crops are skipped. A glare hit in any of the remaining crops marks the whole
        // result as having glare.
        val hasGlare = cropImages.any {
            !it.size().empty() && GlareDetector.hasGlare(it)
        }
        saveDocuments(
            tempMat, numCropped, cropImages,
            documentsProbs, rotationProbs,
            cropped = true,
            documentCorners = cardCorners,
            hasGlare = hasGlare,
        )
    }

    /**
     * Same decode and landscape rotation as other pictures, then the card crop path. The busy flag
     * is cleared in finally.
     */
    private fun processRotatedPicture(frame: Frame) {
        try {
            throwIfStopped()
            val context = listener.context
            val bitmap: Bitmap = BitmapFactory.decodeByteArray(
                frame.data,
                0,
                frame.data.size,
                BitmapFactory.Options(),
            )
            val tempMat = Mat()
            Utils.bitmapToMat(bitmap, tempMat)
            if (tempMat.rows() > tempMat.cols()) {
                Core.rotate(tempMat, tempMat, Core.ROTATE_90_COUNTERCLOCKWISE)
            }
            ExportLogsHelper.appendLog(
                "Image resolution height: ${tempMat.rows()}  width:  ${tempMat.cols()}",
                context,
            )
            cropCardAndSave(tempMat)
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processPicture: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        } finally {
            postToMainThread {
                listener.imageProcessorBusy = false
            }
        }
    }

    /**
     * Writes the card detector's detected objects, LCD scores and combined LCD results to
     * Preferences, where later steps read them.
     */
    private fun saveCardFraudResults(context: Context) {
        LogHelper.d("TRACK_CAMERA", "init saveCardFraudDetectionResults")
        val lcdProbabilities = cardDetector?.getLCDProbabilities()
        // Only the last value of each probability array is kept, rounded to two decimals. A
        // missing array gives 0.0, so there is always exactly one entry per side.
        val documentProbabilities = Pair(
            doubleArrayOf(
                lcdProbabilities?.first?.let { round(it.last(), 2) } ?: 0.0,
            ),
            doubleArrayOf(
                lcdProbabilities?.second?.let { round(it.last(), 2) } ?: 0.0,
            ),
        )
        val detectedObjects = cardDetector?.getDetectedObjects() ?: JSONArray()
        // The raw score list stays empty when the detector returned no probabilities, even though
        // lcdResults still gets one entry built from 0.0.
        val lcdScores = lcdProbabilities?.let { JSONArray(documentProbabilities.first) } ?: JSONArray()
        Preferences(context).detectedObjects = detectedObjects.toString()
        Preferences(context).lcdScores = lcdScores.toString()
        Preferences(context).lcdResults = buildLcdResultsJson(documentProbabilities)
        LogHelper.d("TRACK_CAMERA", "end saveCardFraudDetectionResults")
    }

    /**
     * Handles one stitching frame: the frame is appended to the video writer and fed to the
     * stitcher, then the Mat is released.
     */
    private fun processFrameAutoCaptureStitching(frame: Frame) {
        try {
            val tempMat = FrameMatHelper.getMatFromFrame(frame)
            VideoWriterHelper.saveVideoWriter(tempMat)
            stitchingDetector?.processMat(tempMat)
            // Release is skipped if an earlier step throws, since it is not inside the finally
            // block.
            tempMat.release()
        } catch (e: Exception) {
            val errorMessage = "Error during stitchFrame: ${e.message}"
            LogHelper.e("ImageProcessor", errorMessage)
            ExportLogsHelper.appendLog(errorMessage, listener.context)
            postToMainThread {
                listener.onImageProcessingError()
            }
        } finally {
            postToMainThread {
                listener.imageProcessorBusy = false
            }
        }
    }

    /**
     * Posts a scaled preview of the live frame, then asks the stitcher for corners, which come
     * back through drawGreenBox.
     */
    private fun processFrameAutoCaptureStitchingPreview(frame: Frame) {
        try {
            val context = listener.context
            val tempMat = FrameMatHelper.getMatFromFrame(frame)
            val previewImage = FrameMatHelper.geScaledBitmapFromMat(
                tempMat,
                frame.stitchPreviewWidth,
            )
            postToMainThread {
                listener.onPreviewStitching(previewImage)
            }
            // Called on every preview frame with the current frame size and frame rate.
            // VideoWriterHelper decides what a repeated call does.
            VideoWriterHelper.initVideoWriter(frame.width.toDouble(), frame.height.toDouble(), frame.frameRate.toDouble(), context)
            stitchingDetector?.getCorners(tempMat)
            tempMat.release()
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during stitchPreviewFrame: ${e.message}")
            postToMainThread {
                listener.onImageProcessingError()
            }
        } finally {
            postToMainThread {
                listener.imageProcessorBusy = false
            }
        }
    }

    /**
     * Ends a stitching session by saving the stitched image, reporting it with the stitched flag
     * set, and dropping the stitcher. An empty stitched image is reported as an error.
     */
    private fun finishStitching() {
        val context = listener.context
        val stitchedImage = stitchingDetector?.stitchedImage()
        if (stitchingDetector != null && stitchedImage?.empty() != true) {
            val stitchedFramesCount = stitchingDetector?.stitchedFramesCount ?: 0
            // The count is stored in Preferences so later steps can read how many frames made up
            // the result.
            Preferences(context).stitchedFramesCount = stitchedFramesCount
            detectorCallback.appendLog("Number stitched frames: $stitchedFramesCount")
            stitchingDetector?.stitchedImage()?.let {
                val matPath = MatSaveTask(context, it).doInBackground()
                Executors.newSingleThreadExecutor().execute {
                    SaveLogsHelper.saveStitchedImage(context, matPath)
                }
                ExportLogsHelper.appendLog(
                    "stitchedImage width: ${it.width()} height: ${it.height()}",
                    context,
                )
                postToMainThread {
                    listener.onImageProcessingFinish(
                        matPath, Pair(false, 0.0f), false, true, true, defaultMeta,
                    )
                }
                listener.imageProcessorBusy = false
            }
            // Clearing detectorMode along with the detector makes the next stitching frame build a
            // fresh stitcher instead of reusing the finished one.
            stitchingDetector?.close()
            stitchingDetector = null
            detectorMode = null
        } else {
            ExportLogsHelper.appendLog("stitchedImage is empty", context)
            postToMainThread {
                listener.onImageProcessingError()
            }
            listener.imageProcessorBusy = false
        }
        // The video writer is closed on both outcomes.
        VideoWriterHelper.closeVideoWriter()
        ExportLogsHelper.appendLog("stitchStop", listener.context)
    }

    /**
     * Check pictures need the check detector built before decoding.
     */
    private fun processPictureCheckDocument(frame: Frame, autoCroppedImage: Boolean) {
        switchMode(DetectorMode.CheckDetectorMode)
        processPictureCheck(frame, autoCroppedImage)
    }

    private fun processPictureCheck(frame: Frame, autoCroppedImage: Boolean) {
        try {
            throwIfStopped()
            val context = listener.context
            val bitmap: Bitmap = BitmapFactory.decodeByteArray(
                frame.data,
                0,
                frame.data.size,
                BitmapFactory.Options(),
            )
            val tempMat = Mat()
            Utils.bitmapToMat(bitmap, tempMat)
            if (tempMat.rows() > tempMat.cols()) {
                Core.rotate(tempMat, tempMat, Core.ROTATE_90_COUNTERCLOCKWISE)
            }
            ExportLogsHelper.appendLog(
                "Image resolution height: ${tempMat.rows()}  width:  ${tempMat.cols()}",
                context,
            )
            cropCheckAndSave(tempMat, autoCroppedImage)
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processPicture: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        } finally {
            postToMainThread {
                listener.imageProcessorBusy = false
            }
        }
    }

    /**
     * When autoCroppedImage is false, fraud results are saved and the whole picture is stored
     * without running the detector.
     */
    private fun cropCheckAndSave(tempMat: Mat, autoCroppedImage: Boolean) {
        val context = listener.context
        if (!autoCroppedImage) {
            saveCheckFraudResults(context)
            saveCroppedDocument(context, tempMat, false)
            return
        }
        val outDetected = Mat()
        val outDetectedTextBox = Mat()
        val outDetectedSignature = Mat()
        val documentsProbs = FloatArray(4)
        val rotationProbs = FloatArray(4)
        EventDurationTracker.startTrackingDurationFor(TimedEvent.inferenceCropTime)
        val numCropped = checkDetector?.cropImage(
            tempMat, outDetected, outDetectedTextBox, outDetectedSignature, documentsProbs,
            rotationProbs,
        ) ?: 0
        EventDurationTracker.stopTrackingDurationFor(TimedEvent.inferenceCropTime)
        // With nothing detected, the full picture is saved without fraud results. This differs
        // from cropDocuments, which saves them in both cases.
        if (numCropped == 0) {
            saveCroppedDocument(context, tempMat, false)
        } else {
            saveCheckFraudResults(context)
            val documentCorners = updateCheckCorners(context, tempMat)
            val cropImages =
                listOf(
                    outDetected,
                    outDetectedTextBox,
                    outDetectedSignature,
                )
            saveDocuments(
                tempMat, numCropped, cropImages,
                documentsProbs, rotationProbs,
                cropped = true,
                documentCorners = documentCorners,
            )
        }
    }

    private fun saveCheckFraudResults(context: Context) {
        if (isFraudDetectionEnabled(context)) {
            ExportLogsHelper.appendLog("ImageProcessor -> saveFraudDetectionResults start", context)
            LogHelper.d("ImageProcessor", "ImageProcessor -> saveFraudDetectionResults start")
            saveFraudResults(context, checkDetector)
            ExportLogsHelper.appendLog(
                "ImageProcessor -> saveFraudDetectionResults finished",
                context,
            )
            LogHelper.d("ImageProcessor", "ImageProcessor -> saveFraudDetectionResults finished")
        }
    }

    /**
     * Shared by the document and check paths through FraudDetectorContract. A null detector still
     * writes an empty object list, empty scores and a single zero-based result to Preferences.
     */
    private fun saveFraudResults(context: Context, fraudDetector: FraudDetectorContract?) {
        val lcdProbabilities = fraudDetector?.getLCDProbabilities()
        val documentProbabilities = Pair(
            doubleArrayOf(
                lcdProbabilities?.first?.let { round(it.last(), 2) } ?: 0.0,
            ),
            doubleArrayOf(
                lcdProbabilities?.second?.let { round(it.last(), 2) } ?: 0.0,
            ),
        )
        val detectedObjects = fraudDetector?.getDetectedObjects() ?: JSONArray()
        val lcdScores = lcdProbabilities?.let { JSONArray(
            documentProbabilities.first,
        ) } ?: JSONArray()
        Preferences(context).detectedObjects = detectedObjects.toString()
        Preferences(context).lcdScores = lcdScores.toString()
        Preferences(context).lcdResults = buildLcdResultsJson(documentProbabilities)
    }

    /**
     * Pairs the LCD and document probability arrays by index into one JSON object each. The second
     * array must be at least as long as the first.
     */
    private fun buildLcdResultsJson(documentProbabilities: Pair<DoubleArray, DoubleArray>?): String {
        if (documentProbabilities == null) {
            return JSONArray().toString()
        }
        val results = JSONArray()
        val lcdValues = documentProbabilities.first
        val documentValues = documentProbabilities.second
        for (i in lcdValues.indices) {
            val lcdValue = lcdValues[i]
            val documentValue = documentValues[i]
            val result = JSONObject()
            val document = JSONObject()
            // The score is always the confidence of the chosen side. A document value of 0.3 gives
            // score 0.7 and value true.
            document.put("score", if (documentValue > 0.5) documentValue else 1.0 - documentValue)
            // The document value is true at 0.5 and below, while the LCD value below is true only
            // above 0.5. A zero result therefore reads as document true and lcd false, both with
            // score 1.0.
            document.put("value", documentValue <= 0.5)
            result.put("document", document)
            val lcd = JSONObject()
            lcd.put("score", if (lcdValue > 0.5) lcdValue else 1.0 - lcdValue)
            lcd.put("value", lcdValue > 0.5)
            result.put("lcd", lcd)
            results.put(result)
        }
        return results.toString()
    }

    /**
     * Corners come from the check detector only when fraud detection is on. Otherwise an empty
     * list is returned and nothing is written to Preferences.
     */
    private fun updateCheckCorners(context: Context, tempMat: Mat): ArrayList<Point> {
        return if (isFraudDetectionEnabled(context) && checkDetector != null) {
            ExportLogsHelper.appendLog("Start - updateChecksCorners", context)
            val startTime = System.currentTimeMillis()
            val outCornersMat = Mat()
            val tempSize = tempMat.size()
            // The check detector's getRect takes the image width and height, which the card and
            // document versions do not pass.
            checkDetector?.getRect(outCornersMat, tempSize.width.toInt(), tempSize.height.toInt())
            val documentCorners = saveCornersAndSize(context, tempMat, outCornersMat)
            val endTime = System.currentTimeMillis()
            ExportLogsHelper.appendLog(
                "End - updateChecksCorners - Time: ${(endTime - startTime) / 1000.0}",
                context,
            )
            documentCorners
        } else {
            arrayListOf()
        }
    }

    /**
     * Same role as updateCheckCorners for cards, without timing logs.
     */
    private fun updateCardCorners(context: Context, tempMat: Mat): ArrayList<Point> {
        return if (isFraudDetectionEnabled(context) && cardDetector != null) {
            val outCornersMat = Mat()
            cardDetector?.getRect(outCornersMat)
            saveCornersAndSize(context, tempMat, outCornersMat)
        } else {
            arrayListOf()
        }
    }

    /**
     * Converts the detector's corner Mat into points and stores both the corners and the image
     * size in Preferences as JSON strings.
     */
    private fun saveCornersAndSize(
        context: Context,
        tempMat: Mat,
        outCornersMat: Mat,
    ): ArrayList<Point> {
        val documentCorners: ArrayList<Point> = arrayListOf()
        // A corner Mat that cannot be read is only logged, so empty corners are still saved
        // together with a valid image size.
        try {
            MatCornersHelper.getCornersFromMat(outCornersMat, documentCorners)
        } catch (e: Exception) {
            LogHelper.d("ImageProcessor", "cornersMat is empty : ${e.message}")
        }

        val imageSize = tempMat.size()

        val stringCorners = DocumentMetaHelper.parseCoords(documentCorners)
        val sizeJsonString = DocumentMetaHelper.parseSize(imageSize)
        Preferences(context).corners = stringCorners.toString()
        Preferences(context).imageSize = sizeJsonString.toString()
        return documentCorners
    }

    /**
     * OCR pictures are processed by the OCR detector directly. Results arrive through the OCR
     * listener callbacks rather than through a save step here.
     */
    private fun processPictureOCR(frame: Frame) {
        try {
            throwIfStopped()
            val context = listener.context
            val bitmap: Bitmap = BitmapFactory.decodeByteArray(
                frame.data,
                0,
                frame.data.size,
                BitmapFactory.Options(),
            )
            val tempMat = Mat()
            Utils.bitmapToMat(bitmap, tempMat)
            // OCR pictures are turned to portrait, the reverse of the document and card paths.
            if (tempMat.cols() > tempMat.rows()) {
                val rotationType = Core.ROTATE_90_CLOCKWISE
                Core.rotate(tempMat, tempMat, rotationType)
            }
            ExportLogsHelper.appendLog(
                "Image resolution height: ${tempMat.rows()}  width:  ${tempMat.cols()}",
                context,
            )
            val ocrBoxWidth = TortavikLensHelper.settings.ocrViewWidth ?: 80
            val ocrBoxHeight = TortavikLensHelper.settings.ocrViewHeight ?: 10
            ocrDetector?.processImage(tempMat, ocrBoxWidth, ocrBoxHeight)
        } catch (e: Exception) {
            LogHelper.e("ImageProcessor", "Error during processPicture: " + e.message)
            postToMainThread {
                listener.onImageProcessingError()
            }
        } finally {
            postToMainThread {
                listener.imageProcessorBusy = false
            }
        }
    }

    /**
     * Runs the document crop and saves either the crops or the full picture. Fraud results are
     * stored in both branches.
     */
    private fun cropDocuments(tempMat: Mat, autoCroppedImage: Boolean) {
        val context = listener.context
        ExportLogsHelper.appendLog(
            "ImageProcessor -> cropDocuments - isCrop: $autoCroppedImage",
            context.applicationContext,
        )
        if (!autoCroppedImage) {
            saveDocumentFraudResults(context)
            saveCroppedDocument(context, tempMat, false)
        } else {
            val outDetected = Mat()
            val outDetectedTextBox = Mat()
            val outDetectedSignature = Mat()
            val documentsProbs = FloatArray(4)
            val rotationProbs = FloatArray(4)
            // Starts at 0 so a missing document detector reads as nothing detected.
            var documentsDetected =
                0
            ExportLogsHelper.appendLog(
                "ImageProcessor -> documentDetector?.cropImage start",
                context,
            )
            LogHelper.d("ImageProcessor", "ImageProcessor -> documentDetector?.cropImage start")
            EventDurationTracker.startTrackingDurationFor(TimedEvent.inferenceCropTime)
            // The trailing true is an extra argument that only the document detector's cropImage
            // takes.
            documentsDetected = documentDetector?.cropImage(
                tempMat,
                outDetected,
                outDetectedTextBox,
                outDetectedSignature,
                documentsProbs,
                rotationProbs,
                true,
            ) ?: 0
            EventDurationTracker.stopTrackingDurationFor(TimedEvent.inferenceCropTime)
            ExportLogsHelper.appendLog(
                "ImageProcessor -> documentDetector?.cropImage finished",
                context,
            )
            LogHelper.d("ImageProcessor", "ImageProcessor -> documentDetector?.cropImage finished")
            ExportLogsHelper.appendLog(
                "ImageProcessor -> cropDocuments - documentsDetected: $documentsDetected",
                context.applicationContext,
            )
            // Saved after cropping because the fraud outputs are read from the detector's latest
            // run.
            saveDocumentFraudResults(context)
            if (documentsDetected == 0) {
                saveCroppedDocument(context, tempMat, false)
            } else {
                // The corners must be read right after cropImage, since getRect reports on that
                // crop.
                val documentCorners = updateDocumentCorners(context, tempMat)
                val cropImages =
                    listOf(
                        outDetected,
                        outDetectedTextBox,
                        outDetectedSignature,
                    )
                saveDocuments(
                    tempMat, documentsDetected, cropImages,
                    documentsProbs, rotationProbs,
                    cropped = true,
                    documentCorners = documentCorners,
                )
            }
        }
    }

    private fun saveDocumentFraudResults(context: Context) {
        if (isFraudDetectionEnabled(context)) {
            ExportLogsHelper.appendLog("ImageProcessor -> saveFraudDetectionResults start", context)
            LogHelper.d("ImageProcessor", "ImageProcessor -> saveFraudDetectionResults start")
            saveFraudResults(context, documentDetector)
            ExportLogsHelper.appendLog(
                "ImageProcessor -> saveFraudDetectionResults finished",
                context,
            )
            LogHelper.d("ImageProcessor", "ImageProcessor -> saveFraudDetectionResults finished")
        }
    }

    /**
     * Same role as updateCheckCorners for the document detector.
     */
    private fun updateDocumentCorners(context: Context, tempMat: Mat): ArrayList<Point> {
        return if (isFraudDetectionEnabled(context) && documentDetector != null) {
            ExportLogsHelper.appendLog("Start - updateDocumentCorners", context)
            val startTime = System.currentTimeMillis()
            val outCornersMat = Mat()
            documentDetector?.getRect(outCornersMat)
            val documentCorners = saveCornersAndSize(context, tempMat, outCornersMat)
            val endTime = System.currentTimeMillis()
            ExportLogsHelper.appendLog(
                "End - updateDocumentCorners - Time: ${(endTime - startTime) / 1000.0}",
                context,
            )
            documentCorners
        } else {
            arrayListOf()
        }
    }

    /**
     * Saves a whole uncropped image. The meta uses the saved size as both the initial and the real
     * size, with no corners.
     */
    private fun saveCroppedDocument(context: Context, tempMat: Mat, cropped: Boolean) {
        ExportLogsHelper.appendLog("Start - saveDocument", listener.context)
        // Equivalent to rotating unless the type is CHECK with forceLandscapeImage set. This turns
        // landscape-rotated camera pictures back clockwise before saving.
        if (params.documentType != DocumentType.CHECK ||
            params.documentType == DocumentType.CHECK && !TortavikLensHelper.settings.forceLandscapeImage
        ) {
            // The rotation changes the caller's Mat in place.
            Core.rotate(tempMat, tempMat, Core.ROTATE_90_CLOCKWISE )
        }
        // The size is read after rotation, so a 3000 by 4000 Mat is recorded as 4000 wide and 3000
        // high in the meta.
        val imageSize = tempMat.size()
        val documentName = MatSaveTask.saveMat(listener.context, tempMat)
        postToMainThread {
            listener.onImageProcessingFinish(
                documentName, Pair(false, 0.0f), cropped,
                false, false,
                buildDocumentMeta(context, imageSize, imageSize, ArrayList()),
            )
        }
    }

    /**
     * Saves crops and reports them in one finish callback. The boolean passed as cropped goes
     * straight to the listener, which also receives the glare flag from the caller.
     */
    private fun saveDocuments(
        tempMat: Mat?,
        documentsDetected: Int,
        cropImages: List<Mat>,
        documentsProbs: FloatArray,
        rotationProbs: FloatArray,
        cropped: Boolean,
        documentCorners: ArrayList<Point>? = null,
        hasGlare: Boolean = false,
    ) {
        val context = listener.context
        ExportLogsHelper.appendLog(
            "ImageProcessor -> Document Probabilities: ${documentsProbs.contentToString()}", context,
        )
        ExportLogsHelper.appendLog(
            "ImageProcessor -> Rotation Probabilities: ${rotationProbs.contentToString()}", context,
        )
        ExportLogsHelper.appendLog("ImageProcessor -> Start - saveDocuments functions", context)
        LogHelper.d("ImageProcessor", "ImageProcessor -> Start - saveDocuments functions")
        var blurrinessScore = Pair(false, 0.0f)
        val processedDocuments = ArrayList<String>()
        val documentsMeta = ArrayList<JSONObject>()
        // A null source Mat, as in the barcode path, makes every meta entry the default meta.
        val metaDocumentSize = tempMat?.size()
        // With multiple pages on, the first documentsDetected crops are all saved. Otherwise only
        // the crop with the most pixels is kept.
        if (TortavikLensHelper.settings.multiplePagesCaptureIsOn) {
            for (i in 0 until documentsDetected) {
                val metaDetectedSize = cropImages[i].size()
                ExportLogsHelper.appendLog(
                    "ImageProcessor -> Start - documentDetector.isBlurred(documents[$i])",
                    context,
                )
                LogHelper.d(
                    "ImageProcessor",
                    "ImageProcessor -> Start - documentDetector.isBlurred(documents[$i])",
                )
                // Each crop overwrites the blurriness result, so the callback carries the score of
                // the last crop. Without a document detector it stays false and 0.
                blurrinessScore = documentDetector?.isBlurred(cropImages[i]) ?: Pair(false, 0.0f)
                ExportLogsHelper.appendLog(
                    "ImageProcessor -> Finish - documentDetector.isBlurred(documents[$i])",
                    context,
                )
                LogHelper.d(
                    "ImageProcessor",
                    "ImageProcessor -> Start - Finish - documentDetector.isBlurred(documents[$i])",
                )
                ExportLogsHelper.appendLog(
                    "ImageProcessor -> Start - SaveMatTaskHelper.saveMat $i",
                    context,
                )
                LogHelper.d("ImageProcessor", "ImageProcessor -> Start - SaveMatTaskHelper.saveMat $i")
                // With forced landscape, portrait check crops are turned counterclockwise. For
                // example, a crop 900 rows by 400 columns becomes 400 by 900.
                if (params.documentType == DocumentType.CHECK &&
                    TortavikLensHelper.settings.forceLandscapeImage && cropImages[i].rows() > cropImages[i].cols()) {
                    Core.rotate(cropImages[i], cropImages[i], Core.ROTATE_90_COUNTERCLOCKWISE )
                }
                val matPath = MatSaveTask.saveMat(context, cropImages[i])
                processedDocuments.add(matPath)
                if (metaDocumentSize != null) {
                    documentsMeta.add(
                        buildDocumentMeta(
                            context, metaDocumentSize, metaDetectedSize,
                            documentCorners,
                        ),
                    )
                } else {
                    documentsMeta.add(defaultMeta)
                }
                ExportLogsHelper.appendLog(
                    "ImageProcessor -> Finished - SaveMatTaskHelper.saveMat $i",
                    context,
                )
                LogHelper.d(
                    "ImageProcessor",
                    "ImageProcessor -> Finished - SaveMatTaskHelper.saveMat $i",
                )
                // Each saved path is also handed to SaveLogsHelper on a new single-thread
                // executor, so it does not block this loop.
                Executors.newSingleThreadExecutor().execute {
                    SaveLogsHelper.saveCroppedImage(
                        context,
                        matPath,
                    )
                }
            }
        } else {
            // total() is the pixel count, so a 0 by 0 output Mat never beats a real crop. maxBy
            // throws on an empty list.
            cropImages.maxBy { it.total() }.let {
                val metaDetectedSize = it.size()
                ExportLogsHelper.appendLog(
                    "ImageProcessor -> Start - documentDetector.isBlurred()",
                    context,
                )
                LogHelper.d("ImageProcessor", "ImageProcessor -> Start - documentDetector.isBlurred(documents()")
                blurrinessScore = documentDetector?.isBlurred(it) ?: Pair(false, 0.0f)
                ExportLogsHelper.appendLog(
                    "ImageProcessor -> Finish - documentDetector.isBlurred()",
                    context,
                )
                LogHelper.d("ImageProcessor", "ImageProcessor -> Finish - documentDetector.isBlurred(documents()")
                ExportLogsHelper.appendLog(
                    "ImageProcessor -> Start - SaveMatTaskHelper.saveMat",
                    context,
                )
                LogHelper.d("ImageProcessor", "ImageProcessor -> Start - SaveMatTaskHelper.saveMat")
                if (params.documentType == DocumentType.CHECK &&
                    TortavikLensHelper.settings.forceLandscapeImage && it.rows() > it.cols()) {
                    Core.rotate(it, it, Core.ROTATE_90_COUNTERCLOCKWISE )
                }
                val matPath = MatSaveTask.saveMat(context, it)
                processedDocuments.add(matPath)
                if (metaDocumentSize != null) {
                    documentsMeta.add(
                        buildDocumentMeta(
                            context, metaDocumentSize, metaDetectedSize,
                            documentCorners,
                        ),
                    )
                } else {
                    documentsMeta.add(defaultMeta)
                }
                ExportLogsHelper.appendLog(
                    "ImageProcessor -> Finish - SaveMatTaskHelper.saveMat",
                    context,
                )
                LogHelper.d("ImageProcessor", "ImageProcessor -> Finish - SaveMatTaskHelper.saveMat")
                Executors.newSingleThreadExecutor().execute {
                    SaveLogsHelper.saveCroppedImage(context, matPath)
                }
            }
        }
        ExportLogsHelper.appendLog("ImageProcessor -> Finish - saveDocuments functions", context)
        LogHelper.d("ImageProcessor", "ImageProcessor -> Finish - saveDocuments functions")
        postToMainThread {
            listener.onImageProcessingFinish(
                processedDocuments, blurrinessScore, hasGlare,
                true, cropped, documentsMeta,
            )
        }
    }

    /**
     * Converts the two OpenCV sizes to whole pixel numbers before DocumentMetaHelper builds the
     * JSON.
     */
    private fun buildDocumentMeta(
        context: Context,
        initialSize: Size,
        realSize: Size,
        documentCorners: ArrayList<Point>?,
    ): JSONObject {
        return DocumentMetaHelper.parseDocumentMeta(initialSize.width.toInt(), initialSize.height.toInt(),
            realSize.width.toInt(), realSize.height.toInt(), documentCorners)
    }

    private fun getDisplayRotation(): Int {
        // A listener without a screen (uploadImages) reads as the natural orientation.
        val rotation = listener.activity?.windowManager?.defaultDisplay?.rotation ?: Surface.ROTATION_0
        // Starts from the screen angle in degrees, for example 90 for ROTATION_90.
        var rotationDeg = rotationLookup[rotation]
        val manager = listener.context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        var cameraId: String? = null

        // Takes the first back-facing camera. If there is none, the method returns 0.
        for (id in manager.cameraIdList) {
            val chars = manager.getCameraCharacteristics(id)
            val lensFacing = chars.get(CameraCharacteristics.LENS_FACING)
            if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                cameraId = id
                break
            }
        }

        if (cameraId == null) return 0


        val rotationZero = manager.getCameraCharacteristics(cameraId).get(
            CameraCharacteristics.SENSOR_ORIENTATION,
        )
        rotationZero?.let {
            // The result is the sensor angle minus the screen angle, wrapped into 0 to 359. Sensor
            // 90 with screen 270 gives (90 - 270 + 360) % 360 = 180. A missing sensor value leaves
            // the screen angle unchanged.
            rotationDeg = (it - rotationDeg + 360) % 360
        }
        return rotationDeg
    }

    /**
     * The crop timer stops in both the success and the failure callback, so inference time covers
     * the whole barcode crop.
     */
    private fun cropBarcodes(tempMat: Mat, bitmap: Bitmap, width: Int, height: Int) {
        EventDurationTracker.startTrackingDurationFor(TimedEvent.inferenceCropTime)
        val context = listener.context
        val rotation = getDisplayRotation()
        barcodeDetector?.crop(bitmap, width, height, rotation, { detectedBarcodes,_,_ ->
            EventDurationTracker.stopTrackingDurationFor(TimedEvent.inferenceCropTime)
            // No barcode found saves the fallback Mat as a whole, uncropped picture.
            if (detectedBarcodes.isEmpty()) {
                saveCroppedDocument(context, tempMat, false)
            } else {
                saveBarcodeCrops(bitmap, detectedBarcodes)
            }
        }, { _ ->
            EventDurationTracker.stopTrackingDurationFor(TimedEvent.inferenceCropTime)
            saveCroppedDocument(context, tempMat, false)
            appendLog("Error cropping barcodes")
        })
    }

    /**
     * Each barcode is masked out of the source bitmap, turned into a Mat, rotated by the display
     * angle, and then all of them are saved as crops.
     */
    private fun saveBarcodeCrops(bitmap: Bitmap, detectedBarcodes: List<Barcode>) {
        val cropImages = mutableListOf<Mat>()
        for (barcode in detectedBarcodes) {
            val outTempMatBarcode = Mat()
            Utils.bitmapToMat(cropPerspectiveBitmap(bitmap, barcode.corners), outTempMatBarcode)

            // The angle is computed again for every barcode; all of them get the same value unless
            // the screen rotates meanwhile.
            val rotation = getDisplayRotation()

            if (rotation != 0) {
                Core.rotate(outTempMatBarcode, outTempMatBarcode, degreesToRotateCode(rotation))
            }
            cropImages.add(outTempMatBarcode)
        }
        // Empty probability arrays are passed because barcode detection has no document or
        // rotation scores. The null source Mat gives each crop the default meta.
        saveDocuments(null, detectedBarcodes.size, cropImages, floatArrayOf(), floatArrayOf(), true, null)
    }

    /**
     * Maps degrees to OpenCV's rotate codes: 0 is ROTATE_90_CLOCKWISE, 1 is ROTATE_180 and 2 is
     * ROTATE_90_COUNTERCLOCKWISE.
     */
    private fun degreesToRotateCode(degrees: Int): Int = when (degrees) {
        90 -> 0
        180 -> 1
        270 -> 2
        else -> -1
    }

    /**
     * Reads the first four corners in the order top left, top right, bottom right, bottom left.
     * Fewer than four corners throw.
     */
    private fun cropPerspectiveBitmap(bitmap: Bitmap, barcodeCorners: Array<android.graphics.Point>): Bitmap {
        return warpBitmapToQuad(
            bitmap,
            barcodeCorners[0],
            barcodeCorners[1],
            barcodeCorners[2],
            barcodeCorners[3],
        )
    }

    /**
     * Does not warp. It returns a bitmap the size of the source that keeps only the pixels inside
     * the quad, with everything outside transparent.
     */
    private fun warpBitmapToQuad(
        src: Bitmap,
        topLeft: android.graphics.Point,
        topRight: android.graphics.Point,
        bottomRight: android.graphics.Point,
        bottomLeft: android.graphics.Point,
    ): Bitmap {
        val output = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val path = Path().apply {
            // Each corner is mapped to (y, height minus x). On an 800 pixel high bitmap, a corner
            // at (100, 50) becomes (50, 700).
            moveTo(topLeft.y.toFloat(), src.height - topLeft.x.toFloat())
            lineTo(topRight.y.toFloat(), src.height - topRight.x.toFloat())
            lineTo(bottomRight.y.toFloat(), src.height - bottomRight.x.toFloat())
            lineTo(bottomLeft.y.toFloat(), src.height - bottomLeft.x.toFloat())
            close()
        }

        val paint = Paint().apply {
            color = android.graphics.Color.GREEN
            style = Paint.Style.FILL
        }
        // The green fill acts only as the mask; its color never appears in the result.
        canvas.drawPath(path, paint)

        // SRC_IN keeps source pixels only where the mask is already drawn, which cuts the source
        // down to the filled quad.
        val paintMask = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
        canvas.drawBitmap(src, 0f, 0f, paintMask)

        return output
    }

    /**
     * For manual OCR capture, the image is saved and the result JSON with its file path is stored.
     * The listener is called here on the handler thread rather than posted, and the server is
     * notified with this object as the reply listener.
     */
    override fun onCaptureOCRDone(score: Double, ocrText: String, ocrImage: Mat) {
        super.onCaptureOCRDone(score, ocrText, ocrImage)
        val context = listener.context
        val ocrImagePath = saveOcrImage(context, ocrImage)
        val ocrResult = OCRDetector.createOCRJSON(
            score, ocrText, FilesHelper.getFileByName(context, ocrImagePath).absolutePath,
        )
        Preferences(context).lastOCRJson = ocrResult.toString()
        listener.onCaptureDone(ocrResult)
        ExportLogsHelper.appendLog("onCaptureOCRDone: ${ocrResult.toString(2)}", context)
        // A successful reply comes back through onSuccessNotifyServer.
        NotifyServerHelper.notifyServerOfOCRReady(ocrResult, this, context)
    }

    override fun onSuccessNotifyServer(response: JSONObject) {
        LogHelper.d("ImageProcessor", "onSuccessNotifyServer ${response.toString(2)}")
        val context = listener.context
        // getString throws if the reply has no ocr_uuid, and then no logs are uploaded.
        val ocrUUID = response.getString("ocr_uuid")
        // Logs are uploaded under the OCR id with the CODE document type value.
        ExportLogsHelper.uploadLogs(context, ocrUUID, DocumentType.CODE.value, ImageProcessorUploadCallback)
    }

    override fun onCaptureOCRProgress(score: Double, ocrText: String) {
        super.onCaptureOCRProgress(score, ocrText)
        val jsonOCR = OCRDetector.createOCRJSON(score, ocrText)
        listener.onCaptureProgress(jsonOCR)
        ExportLogsHelper.appendLog("onCaptureOCRProgress: ${jsonOCR.toString(2)}", listener.context)
    }

    /**
     * Same as manual completion, except the OCR detector is closed and the mode cleared, so the
     * next OCR frame starts a fresh detector.
     */
    override fun onAutoCaptureOCRDone(score: Double, ocrText: String, ocrImage: Mat) {
        super.onAutoCaptureOCRDone(score, ocrText, ocrImage)
        val context = listener.context
        val ocrImagePath = saveOcrImage(context, ocrImage)
        val ocrResult = OCRDetector.createOCRJSON(
            score, ocrText, FilesHelper.getFileByName(context, ocrImagePath).absolutePath,
        )
        Preferences(context).lastOCRJson = ocrResult.toString()
        ocrDetector?.close()
        ocrDetector = null
        detectorMode = null
        listener.onAutoCaptureDone(ocrResult)
        ExportLogsHelper.appendLog("onAutoCaptureOCRDone: ${ocrResult.toString(2)}", context)
        NotifyServerHelper.notifyServerOfOCRReady(ocrResult, this, context)
    }

    /**
     * Saves synchronously because the returned name is needed for the result path. The log copy
     * runs on a separate executor.
     */
    private fun saveOcrImage(context: Context, ocrImage: Mat): String {
        val ocrImagePath = MatSaveTask.saveMat(context, ocrImage)
        Executors.newSingleThreadExecutor().execute {
            SaveLogsHelper.saveCroppedImage(
                context,
                ocrImagePath,
            )
        }
        return ocrImagePath
    }

    override fun onAutoCaptureOCRProgress(score: Double, ocrText: String) {
        super.onAutoCaptureOCRProgress(score, ocrText)
        val jsonOCR = OCRDetector.createOCRJSON(score, ocrText)
        listener.onAutoCaptureProgress(jsonOCR)
        ExportLogsHelper.appendLog(
            "onAutoCaptureOCRProgress: ${jsonOCR.toString(2)}",
            listener.context,
        )
    }

    override fun onAutoCaptureWaiting() {
        super.onAutoCaptureWaiting()
    }

    /**
     * Ends card, check, document and barcode auto-capture sessions, which all report through here.
     */
    fun onAutoCaptureDone() {
        AnalyticsHelper.log(
            AnalyticsEvent.CAMERA_AUTO_CAPTURE_END, listener.context,
            AnalyticsParams.SOURCE, "menu",
        )
        // The active detector and the document detector are released here, since card, check and
        // barcode auto-capture also end here. Clearing the mode forces a rebuild of whichever
        // detector is requested next.
        releaseDetectorForMode()
        documentDetector?.close()
        documentDetector = null
        detectorMode = null
        // Called directly on this handler's thread, not posted to the main thread.
        listener.onAutoCapture()
    }

    /**
     * Handles a finished credit card style auto-capture that arrives as one ready Mat. It saves
     * fraud results, corners and the image, checks for glare, then drops the card detector.
     */
    fun onAutoCaptureCreditCardDone(outMat: Mat) {
        AnalyticsHelper.log(
            AnalyticsEvent.CAMERA_AUTO_CAPTURE_END, listener.context,
            AnalyticsParams.SOURCE, "menu",
        )
        val context = listener.context
        if (isFraudDetectionEnabled(context)) saveCardFraudResults(context)
        // Only the Preferences side effect matters here, because the callback below uses the
        // default meta instead of these corners.
        updateCardCorners(context, outMat)
        val matPath = MatSaveTask.saveMat(context, outMat)
        val hasGlare = GlareDetector.hasGlare(outMat)
        // Clearing both the detector and the mode makes the next card frame build a new detector.
        cardDetector?.close()
        cardDetector = null
        detectorMode = null
        postToMainThread {
            listener.onImageProcessingFinish(
                listOf(matPath),
                Pair(false, 0.0f),
                hasGlare,
                true,
                true,
                listOf(defaultMeta),
            )
        }
    }

    fun onAutoCaptureProgress(progress: Float) {
        listener.onUpdateAutoCaptureProgress(progress)
    }

    /**
     * A new main-looper Handler per call. Runnables posted from this thread still run in the order
     * they were posted.
     */
    private fun postToMainThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    /**
     * Clears any drawn box and releases the busy flag so the next frame can be sent.
     */
    fun onDocumentDetectorError(message: String) {
        listener.box.clear()
        postToMainThread { listener.onRefreshBoxView() }
        listener.imageProcessorBusy = false
    }

    fun onStitchingError(message: String) {
        appendLog(message)
        listener.imageProcessorBusy = false
    }

    private fun appendLog(log: String) {
        val context = listener.context
        ExportLogsHelper.appendLog(log, context)
    }

    /**
     * The native side gathers log text into ExportLogsCpp. It is copied and then cleared so each
     * piece is appended once.
     */
    private fun flushCppLogs() {
        if (ExportLogsCpp.logsCpp.isNotEmpty()) {
            ExportLogsHelper.appendLog(ExportLogsCpp.logsCpp)
            ExportLogsCpp.cleanLogs()
        }
    }

    /**
     * Only a check detector that already exists receives the value.
     */
    fun setOrientation(type: Orientation) {
        checkDetector?.setOrientation(type.value)
        orientation = type
    }

    /**
     * Clears previous boxes, then draws either every detected quad or only the largest one,
     * depending on the multiple pages setting.
     */
    fun drawGreenBox(cornersMat: Mat, width: Int, height: Int) {
        listener.box.clear()
        postToMainThread { listener.onRefreshBoxView() }

        val corners: ArrayList<Point> = arrayListOf()
        MatCornersHelper.getCornersFromMat(cornersMat, corners)

        // Corners are grouped in fours, and a trailing incomplete group is dropped. For example, 9
        // points give 2 quads.
        val points = corners.windowed(4, 4, false)

        val drawBox = { subCorners: List<Point> ->
            val orderCorners = MatCornersHelper.sortPoints(subCorners.toTypedArray())
            BoxDrawer.drawDocumentBox(orderCorners, width, height, listener, detectorMode)
        }

        // In single page mode the quad with the largest area, as measured by quadArea after
        // sorting, is the only one drawn. No quads means nothing is drawn.
        if (TortavikLensHelper.settings.multiplePagesCaptureIsOn) {
            points.forEach(drawBox)
        } else {
            val maxArea = points.maxByOrNull { subCorners ->
                val orderCorners = MatCornersHelper.sortPoints(subCorners.toTypedArray())
                quadArea(orderCorners)
            }
            maxArea?.let(drawBox)
        }
    }

    /**
     * Treats indexes 0 and 2 as opposite corners and multiplies their x and y distances. Corners
     * (10, 20) and (110, 220) give 100 times 200, which is 20000. A null corner gives 0.
     */
    private fun quadArea(points: Array<out Point?>): Double {
        val topLeft = points[0]
        val bottomRight = points[2]
        if (topLeft == null || bottomRight == null) return 0.0
        val sortedW = abs(topLeft.x - bottomRight.x)
        val sortedH = abs(topLeft.y - bottomRight.y)
        return sortedW * sortedH
    }

    /**
     * Turns a merged stitching preview into a Bitmap for the UI and clears the busy flag.
     */
    fun updatePreviewStitching(stitchedPreviewMat: Mat) {
        // Converts the passed Mat in place, so the caller's preview Mat is RGB afterwards.
        Imgproc.cvtColor(stitchedPreviewMat, stitchedPreviewMat, Imgproc.COLOR_BGR2RGB)
        val resolutionFrameBitmap = Bitmap.createBitmap(
            stitchedPreviewMat.cols(),
            stitchedPreviewMat.rows(), Bitmap.Config.ARGB_8888,
        )
        Utils.matToBitmap(stitchedPreviewMat, resolutionFrameBitmap)
        ExportLogsHelper.appendLog(
            "Merged frame preview resolution height: ${stitchedPreviewMat.height()} width: ${stitchedPreviewMat.width()}",
            listener.context,
        )
        postToMainThread {
            listener.onUpdatePreviewStitching(resolutionFrameBitmap)
        }
        listener.imageProcessorBusy = false
    }

    /**
     * Marks the GPU as tested before starting the check, so repeated error messages trigger it at
     * most once.
     */
    private fun checkGpuSupport(context: Context) {
        if (!Preferences(context).isGPUTested) {
            Preferences(context).isGPUTested = true
            GPUHelper.checkGPUSupport(
                context, Preferences(context).cropModelKey, GpuSupportCallback(context),
            )
        }
    }

    /**
     * The first corners result after an untested GPU only runs the support check and is never
     * drawn. If the GPU fails, the detector is dropped and detectorMode cleared, so the next frame
     * rebuilds it without GPU (on the reference frame, initDocumentDetector rebuilds it at once).
     */
    private fun checkGpuOnFirstFrame(screenMat: Mat, width: Int, height: Int, context: Context) {
        if (!Preferences(context).isGPUTested) {
            Preferences(context).isGPUTested = true
            // The check runs on the first corner Mat the detector produced, not on a separate test
            // input.
            val isGpuSupported = GPUHelper.isGpuSupported(screenMat, context)
            if (!isGpuSupported) {
                TortavikLensHelper.isGPUSupported = false
                Preferences(context).isGPUSupported = false
                // Dropping the detector and clearing the mode makes the next switchMode call
                // rebuild it. The stored preference then keeps the GPU off.
                closeDocumentDetector()
                detectorMode = null
                ExportLogsHelper.appendLog("Testing GPU -> GPU NOT SUPPORTED")
                LogHelper.d("ImageProcessor", "Testing GPU -> GPU NOT SUPPORTED")
            }
            ExportLogsHelper.appendLog("Testing GPU -> finish isGpuSupported: $isGpuSupported")
            LogHelper.d("ImageProcessor", "Testing GPU -> finish isGpuSupported: $isGpuSupported")
        } else {
            drawGreenBox(screenMat, width, height)
        }
    }

    /**
     * The thrown Exception carries no message; the caller's catch turns it into the error
     * callback.
     */
    private fun throwIfStopped() {
        if (stopped) throw Exception()
    }

    private fun logStitchStart() {
        appendLog("stitchStart")
    }

    private fun clearGreenBoxes() {
        listener.box.clear()
        postToMainThread { listener.onRefreshBoxView() }
    }

    private fun drawBarcodeBoxes(barcodes: List<Barcode>, width: Int, height: Int) {
        clearGreenBoxes()
        barcodes.forEach { barcode ->
            BoxDrawer.drawBarcodeBox(barcode.corners, listener, width, height)
        }
    }

    /**
     * Logs the camera frame size once per ImageProcessor instance, from the first message that
     * carries a frame.
     */
    private fun logFrameResolutionOnce(frame: Frame) {
        if (frameSizeLogged) return
        val context = listener.context
        val text = "Camera frame resolution ${frame.width}x${frame.height}"
        LogHelper.d("ImageProcessor", text)
        ExportLogsHelper.appendLog(text, context)
        frameSizeLogged = true
    }

    /**
     * Closes and drops every detector regardless of the current mode.
     */
    fun closeAll() {
        documentDetector?.close()
        cardDetector?.close()
        checkDetector?.close()
        ocrDetector?.close()
        stitchingDetector?.close()
        barcodeDetector?.close()
        documentDetector = null
        cardDetector = null
        checkDetector = null
        ocrDetector = null
        stitchingDetector = null
        barcodeDetector = null
    }
}
