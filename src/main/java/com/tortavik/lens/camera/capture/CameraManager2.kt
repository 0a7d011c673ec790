/*
 * Drives a CameraX session for a capture fragment. It binds preview, frame analysis and still
 * capture to the fragment's lifecycle, and turns both live frames and taken photos into messages
 * for the fragment's image processor. startCamera posts to the preview view, fetches the camera
 * provider on a background thread and binds on the main thread; a failing back camera falls back
 * to the front one. Each analyzed frame may switch the torch on in low light, then is routed by
 * the selected document kind unless a photo is in progress or the processor is busy. takePhoto
 * freezes the preview, sets takingPhoto and hands the shot to PhotoCaptureCallback, which calls
 * back into processCapturedImage.
 */
package com.tortavik.lens.camera.capture

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraUnavailableException
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.InitializationException
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.tortavik.lens.R
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.helpers.DeviceAngleHelper
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.EmulatorHelper
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.Frame
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.ScreenHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.events.LensWombatErrorEvent
import com.tortavik.lens.helpers.format
import com.tortavik.lens.helpers.models.EventDurationTracker
import com.tortavik.lens.helpers.models.TimedEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Most methods read or write the fragment's binding, preferences or image processor, and one
 * instance keeps the bound camera, zoom and capture state across restarts.
 */
class CameraManager2(private val captureFragment: CaptureFragment) {

    private lateinit var cameraPreview: Preview
    /**
     * Both use cases are assigned anew on each bindUseCases; reading either before the first bind
     * throws UninitializedPropertyAccessException, so takePhoto and the streaming observer need a
     * bound camera.
     */
    private lateinit var imageCapture: ImageCapture
    /**
     * Created per real photo in processRealPhoto and read by PhotoCaptureCallback when the shot
     * arrives, so that callback relies on processRealPhoto having run first.
     */
    internal lateinit var deviceAngleHelper: DeviceAngleHelper

    /**
     * Changes only through torchMode, and only when the bound camera reports a flash unit.
     */
    var isTorchOn = false
        private set
    /**
     * Null until a bind succeeds; every camera control call goes through a safe call, so calls
     * made before that do nothing.
     */
    private var camera: Camera? = null
    /**
     * Flipped only by switchCamera.
     */
    private var useFrontCamera = false
    /**
     * True from takePhoto until PhotoCaptureCallback's onError or the next startCamera; while true
     * the analyzer skips frame dispatch, though the low-light torch check still runs.
     */
    internal var takingPhoto = false
    /**
     * Set by the stream-state observer; in hands-free mode frames are dispatched only while this
     * is true.
     */
    private var previewStreaming = false
    /**
     * Remembered so a rebind, for example after switching cameras, reapplies the last requested
     * zoom.
     */
    private var zoomRatio = 1f

    /**
     * Requests a one-shot autofocus at the view center: a 1x1 factory makes (0.5, 0.5) the
     * midpoint in normalized coordinates, and the request lapses by itself after three seconds.
     */
    private fun focusAtCenter() {
        val factory = SurfaceOrientedMeteringPointFactory(1f, 1f)
        val point = factory.createPoint(0.5f, 0.5f)
        try {
            val action = FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF).run {
                setAutoCancelDuration(3, TimeUnit.SECONDS)
                build()
            }
            camera?.cameraControl?.startFocusAndMetering(action)
        } catch (e: CameraInfoUnavailableException) {
            LogHelper.e("TRACK_CAMERA", "Can't do auto focus", e)
        }
    }

    /**
     * Registers an observer tied to the fragment's view lifecycle; each call adds another
     * observer, so call it once per view. Every state change first clears previewStreaming, so
     * only STREAMING leaves it true.
     */
    internal fun handleCameraStreamStates() {
        captureFragment.binding.cameraPreview.previewStreamState.observe(captureFragment.viewLifecycleOwner) { state ->
            previewStreaming = false
            LogHelper.d("TRACK_CAMERA", "CameraX -> state: $state")
            // Compares the enum name as a string, so only the STREAMING constant matches; IDLE or
            // any other state leaves previewStreaming false.
            if (state.name == "STREAMING") {
                previewStreaming = true
                // Hides the flashlight button only when the camera is known and reports no flash;
                // a null camera leaves it visible.
                if (camera?.cameraInfo?.hasFlashUnit() == false) captureFragment.binding.flFlashlight.visibility = View.GONE
                AnimationsHelper.startFadeOutAnimation(captureFragment.binding.loadingStub, 150, true)
                // Focus and touch handling are set up again on each transition to STREAMING, which
                // replaces any earlier touch listener.
                focusAtCenter()
                setupTouchFocus()
                // attachedSurfaceResolution is null while capture has no attached surface, and
                // then the log reads 0x0.
                val resolution = imageCapture.attachedSurfaceResolution ?: Size(0, 0)
                ExportLogsHelper.appendLog("Camera capture resolution ${resolution.width}x${resolution.height}", captureFragment.context)
            }
        }
    }

    /**
     * Maps the raw touch position to a metering point with a factory sized in view pixels; for
     * example a tap at (540, 960) on a 1080x1920 preview meters the center. Auto-cancel is
     * disabled, so the tapped focus holds until another focus request.
     */
    private fun setupTouchFocus() {
        captureFragment.binding.cameraPreview.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val meteringPointFactory = SurfaceOrientedMeteringPointFactory(captureFragment.binding.cameraPreview.width.toFloat(), captureFragment.binding.cameraPreview.height.toFloat())
                val point = meteringPointFactory.createPoint(event.x, event.y)
                try {
                    camera?.cameraControl?.startFocusAndMetering(FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF).disableAutoCancel().build())
                } catch (e: CameraInfoUnavailableException) {
                    LogHelper.e("TRACK_CAMERA", "Can't do manual focus", e)
                }
            }
            // Every touch event, not only ACTION_DOWN, is passed on as a click, and the listener
            // returns performClick's result as whether it handled the event.
            captureFragment.binding.cameraPreview.performClick()
        }
    }

    /**
     * Builds fresh use cases on every call and unbinds everything first, so a restart or camera
     * switch replaces the old session instead of adding to it. The stored zoomRatio is reapplied
     * after binding, and any binding failure goes to handleCameraError, which may retry with the
     * front camera.
     */
    private fun bindUseCases(provider: ProcessCameraProvider, cameraSelector: CameraSelector) {
        cameraPreview = createPreview()
        imageCapture = createImageCapture()
        val imageAnalysis = createImageAnalysis()
        val useCaseGroup = buildUseCaseGroup(imageAnalysis)
        try {
            provider.unbindAll()
            camera = provider.bindToLifecycle(captureFragment, cameraSelector, useCaseGroup)
            zoomCamera(zoomRatio)
        } catch (exception: Exception) {
            handleCameraError(exception, cameraSelector)
        }
    }

    private fun createPreview(): Preview {
        return Preview.Builder().setTargetAspectRatio(getTargetAspectRatio()).setTargetRotation(Surface.ROTATION_0).build().apply { setSurfaceProvider(captureFragment.binding.cameraPreview.surfaceProvider) }
    }

    /**
     * Picks the CameraX ratio nearest to the screen's long-to-short side ratio; a tie goes to 4:3
     * and a fragment without an activity gets 16:9. Example: 1080x2340 gives 2.167, which is 0.389
     * from 16:9 and 0.833 from 4:3, so RATIO_16_9; 1536x2048 gives exactly 1.333, so RATIO_4_3.
     */
    private fun getTargetAspectRatio(): Int {
        val activity = captureFragment.activity ?: return AspectRatio.RATIO_16_9
        val width = ScreenHelper.getScreenWidth(activity)
        val height = ScreenHelper.getScreenHeight(activity)
        val preview = max(width, height).toDouble() / min(width, height)
        return if (abs(preview - RATIO_4_3_VALUE) <= abs(preview - RATIO_16_9_VALUE)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * Capture targets ROTATION_90 while preview and analysis target ROTATION_0, so still images
     * and live frames carry different rotation metadata.
     */
    private fun createImageCapture(): ImageCapture {
        return ImageCapture.Builder().setTargetRotation(Surface.ROTATION_90).build()
    }

    /**
     * The analyzer runs on the fragment's cameraExecutor and receives each frame through
     * FrameAnalyzer as bytes plus width and height.
     */
    private fun createImageAnalysis(): ImageAnalysis {
        return ImageAnalysis.Builder().setTargetAspectRatio(getTargetAspectRatio()).setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888).setTargetRotation(Surface.ROTATION_0).build().also {
            it.setAnalyzer(captureFragment.cameraExecutor, FrameAnalyzer { frame, width, height ->
                if (captureFragment.preferences.autoLightDetection && frame.sumOf { byte -> byte.toInt() and 0xff } / frame.size < 105) captureFragment.activity?.runOnUiThread { torchMode(true) }
                // Frame dispatch is skipped while takingPhoto is set.
                if (!takingPhoto) processFrameIfReady(frame, width, height)
            })
        }
    }

    /**
     * When the preview view already has a viewport, all three use cases share it so they crop to
     * the same visible region; before layout it is null and the group is built without one.
     */
    private fun buildUseCaseGroup(imageAnalysis: ImageAnalysis): UseCaseGroup {
        val viewPort = captureFragment.binding.cameraPreview.viewPort
        val builder = UseCaseGroup.Builder().addUseCase(cameraPreview).addUseCase(imageAnalysis).addUseCase(imageCapture)
        return if (viewPort != null) {
            LogHelper.d("TRACK_CAMERA", "CameraX -> setViewPort as cameraPreview.viewPort")
            builder.setViewPort(viewPort).build()
        } else {
            LogHelper.d("TRACK_CAMERA", "CameraX -> setViewPort as empty")
            builder.build()
        }
    }

    /**
     * Any failure on the back camera restarts with the front camera. A front-camera failure shows
     * a dialog only when its cause is an InitializationException wrapping
     * CameraUnavailableException; other front failures are only logged. This can run on the
     * provider's background thread, so the dialog is posted to the main looper.
     */
    private fun handleCameraError(exception: Exception, cameraSelector: CameraSelector) {
        Log.e("CameraManager", "Camera failed: ${exception.message}", exception)
        ExportLogsHelper.appendLog("Camera failed: ${exception.message}")
        if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            Log.d("CameraManager", "Camera failed, trying with front camera")
            startCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
        } else if (exception.cause is InitializationException) {
            val cause = (exception.cause as InitializationException).cause
            if (cause is CameraUnavailableException) {
                val error = JSONObject().apply { put("package_id", ""); put("status", "failed"); put("error", "camera_unavailable") }
                Handler(Looper.getMainLooper()).post { showCameraErrorDialog(error, exception) }
            }
        }
    }

    /**
     * Broadcasts the error on the default EventBus before showing the alert; the message prefers
     * the cause two levels down and falls back to the exception's own. requireContext throws if
     * the fragment is no longer attached by then.
     */
    private fun showCameraErrorDialog(error: JSONObject, exception: Exception) {
        EventBus.getDefault().post(LensWombatErrorEvent(error))
        DialogsHelper.showAlert(
            captureFragment.requireContext(),
            captureFragment.getString(R.string.tortavik_lens_no_camera_found),
            exception.cause?.cause?.localizedMessage ?: exception.localizedMessage
        )
    }

    /**
     * Clears takingPhoto, then defers the start through the preview view's post so it runs on the
     * UI thread once the view can handle it; the companion then fetches the provider off the main
     * thread.
     */
    internal fun startCamera(cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA) {
        LogHelper.d("TRACK_CAMERA", "CameraX -> startCamera")
        ExportLogsHelper.appendLog("CameraX -> startCamera")
        takingPhoto = false
        captureFragment.binding.cameraPreview.post { startCameraInBackground(this, cameraSelector) }
    }

    /**
     * Does nothing when no camera is bound or it has no flash unit; isTorchOn is set right away,
     * without waiting for enableTorch's future.
     */
    fun torchMode(enable: Boolean) {
        camera?.let { camera ->
            if (camera.cameraInfo.hasFlashUnit()) {
                camera.cameraControl.enableTorch(enable)
                isTorchOn = enable
            }
        }
    }

    /**
     * Stores the ratio first so bindUseCases can reapply it even when no camera is bound yet.
     */
    fun zoomCamera(zoomRatio: Float) {
        this.zoomRatio = zoomRatio
        camera?.cameraControl?.setZoomRatio(zoomRatio)
    }

    /**
     * Toggles the remembered side and restarts, which rebinds all use cases to the chosen camera.
     */
    internal fun switchCamera() {
        useFrontCamera = !useFrontCamera
        startCamera(if (useFrontCamera) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA)
    }

    /**
     * Blocks live frame dispatch, freezes the screen by showing the current preview bitmap over
     * the live view, starts timing and shows progress, then takes the shot from the preview bitmap
     * on an emulator or through ImageCapture otherwise.
     */
    internal fun takePhoto() {
        takingPhoto = true
        captureFragment.binding.cameraPreviewBitmap.setImageBitmap(captureFragment.binding.cameraPreview.bitmap)
        captureFragment.binding.cameraPreviewBitmap.visibility = View.VISIBLE
        EventDurationTracker.startTrackingDurationFor(TimedEvent.deviceProcessingTime)
        captureFragment.holderActivity?.showProgress()
        if (EmulatorHelper.isProbablyRunningOnEmulator()) processEmulatorPhoto() else processRealPhoto()
    }

    /**
     * Emulator path: encodes the current preview bitmap as a quality-100 JPEG and processes it
     * directly with the bitmap's dimensions; when the preview has no bitmap nothing further
     * happens.
     */
    private fun processEmulatorPhoto() {
        val stream = ByteArrayOutputStream()
        val bitmap = captureFragment.binding.cameraPreview.bitmap
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            logProcessingFinished()
            processCapturedImage(stream.toByteArray(), bitmap.width, bitmap.height)
        }
    }

    /**
     * Starts the angle listener before takePicture so PhotoCaptureCallback can read the angle when
     * the image arrives; the callback runs on the main executor. Without a context no picture is
     * taken.
     */
    private fun processRealPhoto() {
        captureFragment.context?.let { context ->
            val capture = imageCapture
            val callback = PhotoCaptureCallback(captureFragment, this, context)
            deviceAngleHelper = DeviceAngleHelper(context)
            deviceAngleHelper.startListening()
            capture.takePicture(ContextCompat.getMainExecutor(context), callback)
        }
    }

    /**
     * Drops every pending callback and message on the fragment's image processor handler, since a
     * null token matches all of them; work already running is not interrupted.
     */
    internal fun pauseCameraAndImageProcessor() {
        captureFragment.imageProcessor?.removeCallbacksAndMessages(null)
    }

    /**
     * Marks the processor busy before routing, which blocks further frames in processFrameIfReady.
     * Several card-like kinds share the business-card path, LONG_RECEIPT goes to stitching, and
     * ANY_DOCUMENT follows the global camera processing mode; kinds with no branch send nothing.
     */
    private fun dispatchFrameByDocumentType(frame: ByteArray, width: Int, height: Int) {
        captureFragment.imageProcessorBusy = true
        when (captureFragment.documentTypeSelected) {
            CaptureFragment.DocumentKind.RECEIPT -> sendDocumentFrame(frame, width, height, DocumentType.RECEIPT)
            CaptureFragment.DocumentKind.BILL -> sendDocumentFrame(frame, width, height, DocumentType.BILL)
            CaptureFragment.DocumentKind.OTHER -> sendDocumentFrame(frame, width, height, DocumentType.OTHER)
            CaptureFragment.DocumentKind.LONG_RECEIPT -> sendStitchingFrame(frame, width, height)
            CaptureFragment.DocumentKind.BARCODES -> sendBarcodesFrame(frame, width, height)
            CaptureFragment.DocumentKind.CREDIT_CARD -> sendCreditCardFrame(frame, width, height)
            CaptureFragment.DocumentKind.CHECK -> sendCheckFrame(frame, width, height)
            CaptureFragment.DocumentKind.BUSINESS_CARD, CaptureFragment.DocumentKind.INSURANCE_CARD, CaptureFragment.DocumentKind.PASSPORT,
            CaptureFragment.DocumentKind.DRIVER_LICENSE, CaptureFragment.DocumentKind.NUTRITION_FACTS, CaptureFragment.DocumentKind.SHIPPING_LABEL -> sendBusinessCardFrame(frame, width, height)
            CaptureFragment.DocumentKind.CODE -> sendCodeFrame(frame, width, height)
            CaptureFragment.DocumentKind.W2 -> sendW2Frame(frame, width, height)
            CaptureFragment.DocumentKind.W9 -> sendW9Frame(frame, width, height)
            CaptureFragment.DocumentKind.BANK_STATEMENTS -> sendBankStatementFrame(frame, width, height)
            CaptureFragment.DocumentKind.ANY_DOCUMENT -> when (TortavikLensHelper.getSettings().cameraProcessingMode) {
                TortavikLensSettings.CameraProcessingMode.Document -> sendDocumentFrame(frame, width, height, DocumentType.ANY_DOCUMENT)
                TortavikLensSettings.CameraProcessingMode.Card -> sendBusinessCardFrame(frame, width, height)
                else -> Unit
            }
            else -> Unit
        }
    }

    /**
     * Dispatches only when the processor is idle, the HUD is visible, automatic detect-and-crop is
     * enabled and, in hands-free mode, the preview is streaming; outside hands-free mode the
     * streaming state is not checked.
     */
    private fun processFrameIfReady(frame: ByteArray, width: Int, height: Int) {
        if (!captureFragment.imageProcessorBusy && captureFragment.binding.hud.visibility == View.VISIBLE && captureFragment.preferences.autoDocumentDetectCrop && (!captureFragment.preferences.handsFreeDocumentCapture || previewStreaming)) {
            dispatchFrameByDocumentType(frame, width, height)
        }
    }

    /**
     * OTHER reads autoCaptureOtherIsOn and every other type autoCaptureIsOn. Live frames pass
     * autoDocumentDetectCrop as false, unlike the captured-image senders, which pass the user
     * preference.
     */
    private fun sendDocumentFrame(frame: ByteArray, width: Int, height: Int, documentType: DocumentType) {
        val autoCapture = TortavikLensHelper.getSettings().let { if (documentType == DocumentType.OTHER) it.autoCaptureOtherIsOn else it.autoCaptureIsOn }
        captureFragment.sendImageProcessorMessage(1, Frame(frame, width, height, 60), documentType = documentType, autoDocumentDetectCrop = false, autoCapture = autoCapture)
    }

    /**
     * isStitching is a nullable Boolean: false sends the frame with the stitching preview's
     * current width, true sends a plain frame under a different message code, and null sends
     * nothing.
     */
    private fun sendStitchingFrame(frame: ByteArray, width: Int, height: Int) {
        if (captureFragment.isStitching == false) {
            val messageFrame = Frame(frame, width, height, 60).apply { stitchPreviewWidth = captureFragment.lyStitchingBinding.previewImage.width }
            captureFragment.sendImageProcessorMessage(7, messageFrame)
        } else if (captureFragment.isStitching == true) {
            captureFragment.sendImageProcessorMessage(8, Frame(frame, width, height, 60))
        }
    }

    /**
     * Each of these live senders wraps the frame and posts it under its own fixed message code
     * with the matching document type, leaving the other message options at their defaults.
     */
    private fun sendBarcodesFrame(frame: ByteArray, width: Int, height: Int) {
        captureFragment.sendImageProcessorMessage(20, Frame(frame, width, height, 60), documentType = DocumentType.BARCODES)
    }

    private fun sendW2Frame(frame: ByteArray, width: Int, height: Int) {
        captureFragment.sendImageProcessorMessage(15, Frame(frame, width, height, 60), documentType = DocumentType.W2)
    }

    private fun sendW9Frame(frame: ByteArray, width: Int, height: Int) {
        captureFragment.sendImageProcessorMessage(17, Frame(frame, width, height, 60), documentType = DocumentType.W9)
    }

    private fun sendCodeFrame(frame: ByteArray, width: Int, height: Int) {
        captureFragment.sendImageProcessorMessage(13, Frame(frame, width, height, 60), documentType = DocumentType.CODE)
    }

    private fun sendBusinessCardFrame(frame: ByteArray, width: Int, height: Int) {
        captureFragment.sendImageProcessorMessage(19, Frame(frame, width, height, 60), documentType = DocumentType.BUSINESS_CARD)
    }

    private fun sendCreditCardFrame(frame: ByteArray, width: Int, height: Int) {
        captureFragment.sendImageProcessorMessage(4, Frame(frame, width, height, 60), documentType = DocumentType.CREDIT_CARD)
    }

    private fun sendCheckFrame(frame: ByteArray, width: Int, height: Int) {
        captureFragment.sendImageProcessorMessage(11, Frame(frame, width, height, 60), documentType = DocumentType.CHECK)
    }

    private fun sendBankStatementFrame(frame: ByteArray, width: Int, height: Int) {
        captureFragment.sendImageProcessorMessage(23, Frame(frame, width, height, 60), documentType = DocumentType.BANK_STATEMENTS)
    }

    /**
     * Handles a finished photo from either capture path and returns early once the fragment has no
     * activity. Kinds without their own branch, including RECEIPT, BILL, OTHER, LONG_RECEIPT,
     * ANY_DOCUMENT, INSURANCE_CARD, PASSPORT and DRIVER_LICENSE, go through the receipt sender as
     * RECEIPT.
     */
    internal fun processCapturedImage(capturedFrame: ByteArray, width: Int, height: Int) {
        captureFragment.activity ?: return
        when (captureFragment.documentTypeSelected) {
            CaptureFragment.DocumentKind.CREDIT_CARD -> sendCreditCardFrameCropped(capturedFrame, width, height)
            CaptureFragment.DocumentKind.CHECK -> sendCheckFrameCropped(capturedFrame, width, height)
            CaptureFragment.DocumentKind.W2 -> sendW2FrameCropped(capturedFrame, width, height)
            CaptureFragment.DocumentKind.W9 -> sendW9FrameCropped(capturedFrame, width, height)
            CaptureFragment.DocumentKind.CODE -> sendCodeFrameCropped(capturedFrame, width, height)
            CaptureFragment.DocumentKind.BANK_STATEMENTS -> sendBankStatementFrameCropped(capturedFrame, width, height)
            CaptureFragment.DocumentKind.BUSINESS_CARD -> sendBusinessCardFrameCropped(capturedFrame, width, height)
            CaptureFragment.DocumentKind.BARCODES -> sendBarcodesFrameCropped(capturedFrame, width, height)
            else -> sendReceiptFrameCropped(capturedFrame, width, height)
        }
    }

    /**
     * Captured-image senders differ from the live ones by passing the user's
     * autoDocumentDetectCrop preference through instead of false.
     */
    private fun sendReceiptFrameCropped(frame: ByteArray, width: Int, height: Int) {
        val croppedFrame = Frame(frame, width, height, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(2, croppedFrame, documentType = DocumentType.RECEIPT, autoDocumentDetectCrop = autoCrop)
    }

    private fun sendW2FrameCropped(frame: ByteArray, width: Int, height: Int) {
        val croppedFrame = Frame(frame, width, height, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(16, croppedFrame, documentType = DocumentType.W2, autoDocumentDetectCrop = autoCrop)
    }

    private fun sendW9FrameCropped(frame: ByteArray, width: Int, height: Int) {
        val croppedFrame = Frame(frame, width, height, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(18, croppedFrame, documentType = DocumentType.W9, autoDocumentDetectCrop = autoCrop)
    }

    private fun sendCodeFrameCropped(frame: ByteArray, width: Int, height: Int) {
        val croppedFrame = Frame(frame, width, height, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(14, croppedFrame, documentType = DocumentType.CODE, autoDocumentDetectCrop = autoCrop)
    }

    private fun sendCreditCardFrameCropped(frame: ByteArray, width: Int, height: Int) {
        val croppedFrame = Frame(frame, width, height, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(5, croppedFrame, documentType = DocumentType.CREDIT_CARD, autoDocumentDetectCrop = autoCrop)
    }

    /**
     * Shares message code 5 with the credit-card sender and differs from it only in document type.
     */
    private fun sendBusinessCardFrameCropped(frame: ByteArray, width: Int, height: Int) {
        val croppedFrame = Frame(frame, width, height, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(5, croppedFrame, documentType = DocumentType.BUSINESS_CARD, autoDocumentDetectCrop = autoCrop)
    }

    private fun sendCheckFrameCropped(frame: ByteArray, width: Int, height: Int) {
        val croppedFrame = Frame(frame, width, height, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(12, croppedFrame, documentType = DocumentType.CHECK, autoDocumentDetectCrop = autoCrop)
    }

    private fun sendBankStatementFrameCropped(frame: ByteArray, width: Int, height: Int) {
        val croppedFrame = Frame(frame, width, height, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(24, croppedFrame, documentType = DocumentType.BANK_STATEMENTS, autoDocumentDetectCrop = autoCrop)
    }

    private fun sendBarcodesFrameCropped(frame: ByteArray, width: Int, height: Int) {
        val croppedFrame = Frame(frame, width, height, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(21, croppedFrame, documentType = DocumentType.BARCODES, autoDocumentDetectCrop = autoCrop)
    }

    /**
     * Copies the remaining bytes of the first plane only, which for ImageCapture's default JPEG
     * output holds the whole encoded image. Reading advances the buffer position, so a second call
     * on the same proxy returns an empty array.
     */
    internal fun imageProxyToBytes(imageProxy: ImageProxy): ByteArray {
        val buffer = imageProxy.planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        return bytes
    }

    /**
     * Measures from the fragment's startTimeForProcess and then resets it to now, so successive
     * calls time consecutive stages; for example a 2350 ms gap gives 2.35 seconds, which is passed
     * to format with 1.
     */
    internal fun logProcessingFinished() {
        val elapsedSeconds = (System.currentTimeMillis() - captureFragment.startTimeForProcess).toDouble() / 1_000
        captureFragment.startTimeForProcess = System.currentTimeMillis()
        val message = "Taking a photo to process - Finished, time in seconds: ${format(elapsedSeconds, 1)}"
        ExportLogsHelper.appendLog(message, captureFragment.holderActivity?.application)
        LogHelper.d("PHOTO_PROCESS", message)
    }

    companion object {
        /**
         * Long-side over short-side values that getTargetAspectRatio compares the screen shape
         * against.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0

        /**
         * Each start creates a new single-thread executor so the blocking provider lookup stays
         * off the UI thread.
         */
        private fun startCameraInBackground(cameraManager: CameraManager2, cameraSelector: CameraSelector) {
            Executors.newSingleThreadExecutor().execute { obtainCameraProvider(cameraManager, cameraSelector) }
        }

        /**
         * get() blocks until the process-wide provider is ready; binding is then posted to the
         * main looper because CameraX binds use cases on the main thread. A failure here reaches
         * handleCameraError on this background thread.
         */
        private fun obtainCameraProvider(cameraManager: CameraManager2, cameraSelector: CameraSelector) {
            try {
                val provider = ProcessCameraProvider.getInstance(cameraManager.captureFragment.requireContext()).get()
                Handler(Looper.getMainLooper()).post { bindCameraOnMainThread(cameraManager, provider, cameraSelector) }
            } catch (exception: Exception) {
                cameraManager.handleCameraError(exception, cameraSelector)
            }
        }

        private fun bindCameraOnMainThread(cameraManager: CameraManager2, provider: ProcessCameraProvider, cameraSelector: CameraSelector) {
            cameraManager.bindUseCases(provider, cameraSelector)
        }
    }
}
