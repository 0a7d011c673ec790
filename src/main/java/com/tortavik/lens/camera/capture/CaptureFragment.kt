/*
 * Runs the document capture screen: a camera preview, the photo button, and imports from the
 * gallery picker and the PDF document browser. Camera photos, picked images and rendered PDF pages
 * are sent as `Message`s to an `ImageProcessor` that runs on its own `HandlerThread`. When a
 * processing result comes back, `showWarningsOrSubmit` queues warning dialogs and shows them one
 * at a time; the dialog callbacks either move to the next warning or drop the new images. The last
 * step submits directly or opens `SubmitActivity`. Lifecycle order matters: `onCreate` sets up the
 * host and picker, `onCreateView` builds `preferences`, the managers, the sensor and the worker
 * thread, and `onViewCreated` ensures a session exists. Flags such as `imageProcessorBusy`,
 * `importingFromBrowser` and `skipNextResume` carry state between these paths.
 */
package com.tortavik.lens.camera.capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.pdf.PdfRenderer
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Bundle
import android.os.HandlerThread
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.tortavik.lens.R
import com.tortavik.lens.camera.dialogs.BackCheckDialog
import com.tortavik.lens.camera.dialogs.BlurAlertDialog
import com.tortavik.lens.camera.dialogs.DocumentDetectedDialogFragment
import com.tortavik.lens.camera.dialogs.GlareDetectedDialogFragment
import com.tortavik.lens.camera.dialogs.LcdDetectedDialog
import com.tortavik.lens.camera.extensions.isImage
import com.tortavik.lens.camera.listener.DocumentProcessingListener
import com.tortavik.lens.camera.views.CaptureActivity
import com.tortavik.lens.camera.views.SubmitActivity
import com.tortavik.lens.databinding.FragmentCaptureLensBinding
import com.tortavik.lens.databinding.StitchingPreviewBinding
import com.tortavik.lens.extrahelpers.GalleryHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.DocumentHelper
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.Frame
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.PDFHelper
import com.tortavik.lens.helpers.PartnerHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.events.LensWombatErrorEvent
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.opencv.ImageProcessor
import com.tortavik.lens.opencv.ImageProcessorParams
import com.tortavik.lens.settings.settings.SettingsContract
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import unnamed.FontHelper
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs

/**
 * Implements each dialog's listener interface, so the warning dialogs it shows call back into this
 * fragment to continue, retry or capture a check's back side.
 */
class CaptureFragment : Fragment(), SettingsContract, SensorEventListener,
    LcdDetectedDialog.LcdDetectedListener, DocumentDetectedDialogFragment.DocumentDetectedListener,
    BlurAlertDialog.BlurDetectionListener, GlareDetectedDialogFragment.GlareDetectedListener, BackCheckDialog.BackCheckListener {

    companion object {
        /**
         * Creates a session only when none exists. `onViewCreated` calls it, so a fragment made by
         * `startNewSession` gets a fresh session after the old one was dropped.
         */
        private fun ensureSession() {
            if (!SessionHelper.hasSession()) {
                SessionHelper.startNewSession()
            }
        }

        /**
         * Drops the current session at once. No new session is started here; `ensureSession`
         * creates it later in `onViewCreated`.
         */
        fun startNewSession(): CaptureFragment {
            SessionHelper.dropSession()
            return CaptureFragment()
        }
    }

    /**
     * Every constant name must also exist in `DocumentType`, because `sendImageProcessorMessage`
     * converts by name with `valueOf`, and `valueOf` throws `IllegalArgumentException` for a name
     * that is missing.
     */
    enum class DocumentKind {
        LONG_RECEIPT,
        RECEIPT,
        BILL,
        OTHER,
        ANY_DOCUMENT,
        CREDIT_CARD,
        BUSINESS_CARD,
        CHECK,
        CODE,
        W2,
        W9,
        BARCODES,
        BANK_STATEMENTS,
        INSURANCE_CARD,
        PASSPORT,
        DRIVER_LICENSE,
        NUTRITION_FACTS,
        SHIPPING_LABEL
    }

    /**
     * Not set in this file; both times are only forwarded to `SubmitActivity` as the extras
     * `start_process_time` and `start_overall_time`.
     */
    var startTimeForProcess: Long = 0
    var startTimeForOverallProcess: Long = 0
    /**
     * Set in `onCreate` only when the host is a `CaptureActivity`. Under any other host it stays
     * null, and every progress call here does nothing.
     */
    internal var holderActivity: CaptureActivity? = null
        private set
    internal lateinit var preferences: Preferences
    internal lateinit var cameraManager: CameraManager2
    internal lateinit var captureFragmentUIManager: CaptureFragmentUIManager
    internal lateinit var binding: FragmentCaptureLensBinding
    internal lateinit var lyStitchingBinding: StitchingPreviewBinding
    internal lateinit var lytLinearGreenBox: LinearLayout
    /**
     * Set true before a photo or an import is handed to the processor. In this file it is cleared
     * only by the try-again path, the back-check path and the encrypted PDF abort.
     */
    var imageProcessorBusy = false
    internal var imageProcessor: ImageProcessor? = null
        private set
    /**
     * Toggled by `checkStitching`; a null value makes `checkStitching` do nothing.
     */
    internal var isStitching: Boolean? = false
        private set
    /**
     * Entry 0 decides whether the check UI is shown. The list must hold at least one entry before
     * `updateOrientationUi` or `animateCheckLabel` runs, because both read index 0.
     */
    internal val documentTypesList: ArrayList<String> = ArrayList()
    internal var documentTypeSelected: DocumentKind = DocumentKind.RECEIPT
    internal var documentTypeSelectedString: String? = null
    /**
     * Created with the fragment and handed to the `ImageProcessor` in `startWorkerThread`, so it
     * exists before any processor does.
     */
    internal val imageProcessorListener = CaptureProcessorListener(this)
    private var workerThread: HandlerThread? = null
    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    private var deviceOrientation: Orientation? = null
    /**
     * True for browser and gallery imports. While it is false, a processing result is tagged
     * "camera". `onViewCreated` resets it.
     */
    private var importingFromBrowser = false
    /**
     * Set when a picker is cancelled or an encrypted PDF aborts an import. The next `onResume`
     * then skips resetting `takingPhoto` and the UI manager's resume, and clears the flag.
     */
    private var skipNextResume = false
    /**
     * Each entry shows one dialog. Order of insertion is order of display, and
     * `showNextWarningOrSubmit` takes entries from the front.
     */
    private val pendingWarnings = ArrayDeque<() -> Unit>()
    /**
     * Runs once, after the warning queue empties. `tryAgainAfterWarning` and `onCaptureBackCheck`
     * discard it.
     */
    private var pendingSubmit: (() -> Unit)? = null
    /**
     * How many images the last result added. Try again removes that many from the end of the
     * session.
     */
    private var imagesToDropOnTryAgain = 0
    /**
     * Created in `onCreate`, so it cannot be used before the fragment is created.
     */
    internal lateinit var cameraExecutor: ExecutorService

    /**
     * Registered in `onCreate`; the picked URIs go to `handleGalleryUris`.
     */
    internal var pickMediaResultLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null
        private set

    /**
     * Animates the four controls to an absolute angle, so 0 undoes any earlier rotation.
     */
    private fun rotateControls(degrees: Float) {
        binding.options.animate().rotation(degrees).start()
        binding.cancel.animate().rotation(degrees).start()
        binding.chkFlashlight.animate().rotation(degrees).start()
        binding.imageCircleGallery.animate().rotation(degrees).start()
    }

    /**
     * Runs in `onCreate`. When auto-tagging is on, it strips any earlier "camera", "gallery" or
     * "browser" tag from the shared settings so the new scan starts without a source tag;
     * `addAutoTag` adds one back later.
     */
    private fun removeSourceTags() {
        if (TortavikLensHelper.getSettings().autoTagSource && TortavikLensHelper.getSettings().tags != null) {
            TortavikLensHelper.getSettings().tags?.removeAll { source ->
                when (source) {
                    "camera", "gallery", "browser" -> true
                    else -> false
                }
            }
        }
    }

    private fun logScreenShow() {
        AnalyticsHelper.log(AnalyticsEvent.SCREEN_SHOW, context, AnalyticsParams.TYPE, "camera")
        AnalyticsHelper.log(AnalyticsEvent.CAMERA_SHOW, context)
    }

    /**
     * Ignored while `takingPhoto` is true, so a second tap cannot start a second photo. The PDF
     * flag, image count and "camera" source are reset before the photo is taken, and the busy flag
     * is set first.
     */
    fun captureDocument() {
        if (!cameraManager.takingPhoto) {
            captureFragmentUIManager.checkSelectedDocumentType()
            preferences.setPDFBrowse(false)
            preferences.setImagesCount(0)
            preferences.setScanInternalSource("camera")
            imageProcessorBusy = true
            cameraManager.takePhoto()
            LogHelper.d("TRACK_CAMERA", "CameraX -> Picture taken")
        }
    }

    /**
     * `indexOf` gives -1 when the selected string is null or not in the list; then no scroll
     * happens.
     */
    private fun scrollToSelectedType() {
        if (isAdded) {
            try {
                val index = documentTypesList.indexOf(documentTypeSelectedString)
                if (index != -1) {
                    binding.recycleViewDocumentTypePicker.smoothScrollToPosition(index)
                }
            } catch (e: NullPointerException) {
                LogHelper.e("TRACK_CAMERA", "setUpDefaultValues ${e.message}", e)
            }
        }
    }

    /**
     * Runs only in portrait, upside-down portrait, or before any sensor event (orientation still
     * null), and only when the first type is the check label.
     */
    private fun animateCheckLabel() {
        if (deviceOrientation == null || deviceOrientation == Orientation.PORTRAIT || deviceOrientation == Orientation.PORTRAIT_UPSIDE_DOWN) {
            if (documentTypesList[0] == getString(R.string.tortavik_lens_check_label)) {
                val animRotate = AnimationUtils.loadAnimation(context, R.anim.tortavik_lens_rotate_and_reverse)
                binding.rotateIcon.startAnimation(animRotate)
            }
        }
    }

    /**
     * The processor is bound to this thread's looper, so its messages are handled off the main
     * thread. Priority is raised before `start`. Until the thread is alive,
     * `sendImageProcessorMessage` drops messages.
     */
    private fun startWorkerThread() {
        workerThread = HandlerThread("Worker Thread").apply {
            priority = Thread.MAX_PRIORITY
            start()
            imageProcessor = ImageProcessor(looper, imageProcessorListener)
        }
    }

    /**
     * Called only from `checkStitching`; the analytics event is logged before the message is sent.
     */
    private fun sendLongReceiptStart() {
        AnalyticsHelper.log(AnalyticsEvent.LONG_RECEIPT_START, context)
        // long receipt stitching starts
        sendImageProcessorMessage(what = 9)
    }

    private fun sendLongReceiptEnd() {
        AnalyticsHelper.log(AnalyticsEvent.LONG_RECEIPT_END, context)
        // long receipt stitching ends
        sendImageProcessorMessage(what = 10)
    }

    /**
     * Passes the orientation to the processor first, then rotates the controls. It stores
     * "landscape" or "portrait" in preferences for either landscape side or either portrait side.
     */
    private fun updateOrientationUi() {
        deviceOrientation?.let { imageProcessor?.setOrientation(it) }

        when (deviceOrientation) {
            Orientation.LANDSCAPE_LEFT -> {
                rotateControls(90f)
                binding.checkSideLabel.rotation = -90f
                binding.snackbar.visibility = View.GONE
                binding.rotateCardView.visibility = View.GONE
                preferences.setOrientation("landscape")
            }
            Orientation.LANDSCAPE_RIGHT -> {
                rotateControls(-90f)
                binding.checkSideLabel.rotation = 90f
                binding.snackbar.visibility = View.GONE
                binding.rotateCardView.visibility = View.GONE
                preferences.setOrientation("landscape")
            }
            Orientation.PORTRAIT_UPSIDE_DOWN -> {
                // Upside down shows the rotate card only for a check, but leaves the side label to
                // the rule below.
                binding.rotateCardView.visibility = if (documentTypesList[0] == getString(R.string.tortavik_lens_check_label)) View.VISIBLE else View.GONE
                rotateControls(180f)
                preferences.setOrientation("portrait")
            }
            else -> {
                if (documentTypesList[0] == getString(R.string.tortavik_lens_check_label)) {
                    binding.rotateCardView.visibility = View.VISIBLE
                    binding.checkSideLabel.visibility = View.VISIBLE
                } else {
                    binding.rotateCardView.visibility = View.GONE
                    binding.checkSideLabel.visibility = View.GONE
                }
                rotateControls(0f)
                preferences.setOrientation("portrait")
            }
        }

        // Overrides the visibility set in the branches above. Example: check is first in the list
        // but check sequence mode is off, so the portrait branch shows the label and this line
        // hides it again.
        binding.checkSideLabel.visibility = if (documentTypesList[0] == getString(R.string.tortavik_lens_check_label) && TortavikLensHelper.getSettings().checkSequenceMode) View.VISIBLE else View.GONE

        // The label reads "front" when the session has no images or already has a back side,
        // otherwise "back". Example: sessionSize 1 with no back side gives the back side label.
        // `first()` needs a non-empty list whenever a list is returned.
        if ((SessionHelper.getSessionDocuments()?.first()?.sessionSize == 0)
            || SessionHelper.getSessionDocuments()?.first()?.hasCheckBackSide == true) {
            binding.checkSideLabel.text = getString(R.string.tortavik_lens_check_front_side)
        } else {
            binding.checkSideLabel.text = getString(R.string.tortavik_lens_check_back_side)
        }
    }

    /**
     * Fills an `ImageProcessorParams` with the frame, bitmaps and options. By default the document
     * type comes from the selected kind and auto capture from the settings.
     */
    fun sendImageProcessorMessage(
        what: Int,
        frame: Frame? = null,
        bitmap: Bitmap? = null,
        bitmaps: List<Bitmap>? = null,
        documentType: DocumentType = DocumentType.valueOf(documentTypeSelected.name),
        autoDocumentDetectCrop: Boolean = false,
        autoCapture: Boolean = TortavikLensHelper.getSettings().autoCaptureIsOn,
    ) {
        // Removes queued messages with the same code, so only the newest request of each kind
        // waits. Example: a second message of one code sent before the first is handled replaces
        // it.
        imageProcessor?.removeMessages(what)
        val msg = imageProcessor?.obtainMessage()
        msg?.apply {
            this.what = what
            obj = ImageProcessorParams(frame, bitmap, bitmaps, documentType, autoDocumentDetectCrop, autoCapture)
        }

        // Nothing is sent when no processor exists or the worker thread has stopped; the request
        // is simply lost.
        if (msg != null && workerThread?.isAlive == true) {
            imageProcessor?.sendMessage(msg)
        }
    }

    /**
     * Final step after all warnings are passed. A credit card always submits directly, whatever
     * the auto-submit setting. Other types open `SubmitActivity` with the detection results unless
     * auto submit is on.
     */
    fun checkAutoSubmitDocumentOnCapture(
        isBlurred: Pair<Boolean, Float>,
        isGlareDetected: Boolean,
        isCropped: Boolean,
        isDocumentDetected: Boolean,
    ) {
        if (!importingFromBrowser) {
            addAutoTag("camera")
        }

        // Check if auto submit is enabled
        if (documentTypeSelected == DocumentKind.CREDIT_CARD
            || TortavikLensHelper.getSettings().autoSubmitDocumentOnCapture
        ) {
            // The host activity must implement `DocumentProcessingListener`, or the cast throws
            // `ClassCastException`.
            if (activity != null) {
                LogHelper.d("TRACK_CAMERA", "(activity as DocumentProcessingListener).onSaveDocument()")
                (activity as DocumentProcessingListener).onSaveDocument()
            }
        } else {
            context?.let {
                val intent = Intent(it, SubmitActivity::class.java).apply {
                    putExtra("blur_detected", isBlurred.first)
                    putExtra("blur_score", isBlurred.second)
                    putExtra("glare_detected", isGlareDetected)
                    putExtra("is_cropped", isCropped)
                    putExtra("document_detected", isDocumentDetected)
                    putExtra("start_overall_time", startTimeForOverallProcess)
                    putExtra("start_process_time", startTimeForProcess)
                }

                // request code of the submit screen
                activity?.startActivityForResult(
                    intent,
                    321456
                )
            }
        }
    }

    /**
     * Shows, one after the other, the warnings that the settings and this processing result call
     * for: screen (LCD), no document found, blur, glare, then the back of a check in check
     * sequence mode. "Continue" on one goes to the next and the last one submits as before;
     * "try again" drops the images just added and goes back to the camera.
     */
    internal fun showWarningsOrSubmit(
        isBlurred: Pair<Boolean, Float>,
        isGlareDetected: Boolean,
        isCropped: Boolean,
        isDocumentDetected: Boolean,
        addedImages: Int,
    ) {
        val settings = TortavikLensHelper.getSettings()
        val session = SessionHelper.getSessionDocuments()?.first()
        // True only for the check type with check sequence mode on; this flag gates both the
        // back-side marking and the back-check dialog.
        val isCheckSequence = documentTypeSelected == DocumentKind.CHECK && settings.checkSequenceMode
        // In check sequence mode the image taken after the front is the back of the check.
        if (isCheckSequence && session != null && session.sessionSize > 1) {
            session.hasCheckBackSide = true
        }
        // Remembered before any dialog shows, so a later try again knows how many images to
        // remove.
        imagesToDropOnTryAgain = addedImages
        // Clears warnings left over from an earlier result so they cannot appear with this one.
        pendingWarnings.clear()
        // The order of these checks fixes the display order: LCD, no document, blur, glare, back
        // check.
        if (settings.showLCDIsNotAllowed && isLcdDetected()) {
            pendingWarnings.add { LcdDetectedDialog().show(requireContext(), childFragmentManager, "lcd_detected", this) }
        }
        // This warning is added only when auto detect-and-crop is on; without cropping, a missing
        // document is not reported.
        if (settings.showNoDocumentDetectedWarning && preferences.autoDocumentDetectCrop && !isDocumentDetected) {
            pendingWarnings.add {
                DocumentDetectedDialogFragment().apply { setAllowSubmitUndetectedDocsIsOn(settings.allowSubmitUndetectedDocsIsOn) }
                    .show(requireContext(), childFragmentManager, "document_detected", this)
            }
        }
        if (preferences.blurDetection && isBlurred.first) {
            pendingWarnings.add {
                BlurAlertDialog().apply { setAllowSubmitUndetectedDocsIsOn(settings.allowSubmitUndetectedDocsIsOn) }
                    .show(requireContext(), childFragmentManager, "blur_detected", this)
            }
        }
        if (preferences.glareDetection && isGlareDetected) {
            pendingWarnings.add {
                GlareDetectedDialogFragment().apply { setAllowSubmitUndetectedDocsIsOn(settings.allowSubmitUndetectedDocsIsOn) }
                    .show(requireContext(), childFragmentManager, "glare_detected", this)
            }
        }
        // Example: first image of a check, sessionSize 1, so the back side is not marked and this
        // dialog is queued last. On the second image sessionSize is 2, the back side is marked
        // above, and it is skipped.
        if (isCheckSequence && session?.hasCheckBackSide == false) {
            pendingWarnings.add { BackCheckDialog().show(requireContext(), childFragmentManager, "back_check", this) }
        }
        // Keeps the detection flags for the submit that runs after the last dialog.
        pendingSubmit = { checkAutoSubmitDocumentOnCapture(isBlurred, isGlareDetected, isCropped, isDocumentDetected) }
        showNextWarningOrSubmit()
    }

    /**
     * The entry is removed before it is invoked, so a dialog callback that re-enters here moves on
     * instead of showing the same dialog again. `pendingSubmit` is nulled after it runs, so it
     * runs at most once per result.
     */
    private fun showNextWarningOrSubmit() {
        if (pendingWarnings.isNotEmpty()) {
            pendingWarnings.removeFirst().invoke()
        } else {
            pendingSubmit?.invoke()
            pendingSubmit = null
        }
    }

    /**
     * The screen detector's last answer, as ImageProcessor stores it: a list of
     * {"lcd": {"value": …}} results.
     */
    private fun isLcdDetected(): Boolean {
        // A null preference counts as an empty list, and unparseable text gives false. Example:
        // [{"lcd":{"value":false}},{"lcd":{"value":true}}] returns true because one entry is true.
        val results = runCatching { JSONArray(preferences.lcdResults ?: "[]") }.getOrNull() ?: return false
        return (0 until results.length()).any { results.optJSONObject(it)?.optJSONObject("lcd")?.optBoolean("value") == true }
    }

    /**
     * Returns true to the dialog callbacks after showing the next warning or submitting.
     */
    private fun continueAfterWarning(): Boolean {
        showNextWarningOrSubmit()
        return true
    }

    /**
     * Drops the images of this result and goes back to the camera.
     */
    private fun tryAgainAfterWarning(): Boolean {
        // Clearing the queue and the submit first makes sure nothing from this result is shown or
        // submitted afterwards.
        pendingWarnings.clear()
        pendingSubmit = null
        val session = SessionHelper.getSessionDocuments()?.first()
        // `sessionSize` is read again on each pass, so the last index is removed each time.
        // Example: size 3 and 2 to drop removes index 2, then index 1.
        repeat(imagesToDropOnTryAgain) { session?.let { SessionHelper.removeFromSession(it.sessionSize - 1) } }
        imagesToDropOnTryAgain = 0
        holderActivity?.hideProgress()
        binding.cameraPreviewBitmap.visibility = View.GONE
        // Clears the busy flag and restarts the camera so a new photo can be taken.
        imageProcessorBusy = false
        cameraManager.startCamera()
        return true
    }

    /**
     * Each "try again" callback drops the new images, and each "OK" callback moves on to the next
     * warning or the submit.
     */
    override fun onTryAgainLCDDetectionClicked(): Boolean = tryAgainAfterWarning()

    override fun onOkDocumentDetectionClicked(): Boolean = continueAfterWarning()

    override fun onTryAgainDocumentDetectionClicked(): Boolean = tryAgainAfterWarning()

    override fun onOkBlurDetectionClicked(): Boolean = continueAfterWarning()

    override fun onTryAgainBlurDetectionClicked(): Boolean = tryAgainAfterWarning()

    override fun onOkGlareDetectionClicked(): Boolean = continueAfterWarning()

    override fun onTryAgainGlareDetectionClicked(): Boolean = tryAgainAfterWarning()

    /**
     * The front stays in the session and the camera takes the back next.
     */
    override fun onCaptureBackCheck(): Boolean {
        // Unlike try again, no images are removed; only the queue and the submit are discarded.
        // `updateOrientationUi` then switches the side label from front to back, because the
        // session now holds one image without a back side.
        pendingWarnings.clear()
        pendingSubmit = null
        imagesToDropOnTryAgain = 0
        holderActivity?.hideProgress()
        binding.cameraPreviewBitmap.visibility = View.GONE
        imageProcessorBusy = false
        cameraManager.startCamera()
        updateOrientationUi()
        return true
    }

    /**
     * Declining the back side continues as "OK", so the remaining warnings or the submit follow.
     */
    override fun onCancelBackCheck(): Boolean = continueAfterWarning()

    /**
     * Posts the failure on the default `EventBus` when the PDF is encrypted. The result is
     * returned so the caller chooses the UI: an alert and abort in `onActivityResult`, or
     * finishing the activity in `handlePdfUri`.
     */
    fun checkPdfIsEncrypted(uri: Uri): Boolean {
        val isEncrypted = PDFHelper.isPdfEncrypted(uri, requireContext())

        if (isEncrypted) {
            val json = JSONObject().apply {
                put("package_id", "")  // Empty value for package_id
                put("status", "failed")  // "failed" status
                put("error", "invalid_pdf_file")  // "invalid_pdf_file" error
            }

            EventBus.getDefault().post(LensWombatErrorEvent(json))
        }

        return isEncrypted
    }

    /**
     * true ends stitching: it restores the type picker, sends the end message and shows progress.
     * false starts stitching: it hides the types and clears the green box first.
     */
    internal fun checkStitching() {
        when (isStitching) {
            true -> {
                captureFragmentUIManager.hideStitchButton()
                captureFragmentUIManager.showDocumentTypesLayout()
                sendLongReceiptEnd()
                holderActivity?.showProgress()
                isStitching = false
            }
            false -> {
                captureFragmentUIManager.showStitchButton()
                captureFragmentUIManager.hideDocumentTypesLayout()
                captureFragmentUIManager.clearGreenBox()
                sendLongReceiptStart()
                isStitching = true
            }
            else -> Unit
        }
    }

    /**
     * Exhaustive over `DocumentKind`, so a new constant does not compile until it has a branch
     * here. BILL maps to "invoice"; every other kind maps to its lowercased name.
     */
    fun getDocumentType(): String {
        return when (documentTypeSelected) {
            DocumentKind.LONG_RECEIPT -> "long_receipt"
            DocumentKind.RECEIPT -> "receipt"
            DocumentKind.BILL -> "invoice"
            DocumentKind.OTHER -> "other"
            DocumentKind.ANY_DOCUMENT -> "any_document"
            DocumentKind.CREDIT_CARD -> "credit_card"
            DocumentKind.BUSINESS_CARD -> "business_card"
            DocumentKind.CHECK -> "check"
            DocumentKind.CODE -> "code"
            DocumentKind.W2 -> "w2"
            DocumentKind.W9 -> "w9"
            DocumentKind.BARCODES -> "barcodes"
            DocumentKind.BANK_STATEMENTS -> "bank_statements"
            DocumentKind.INSURANCE_CARD -> "insurance_card"
            DocumentKind.PASSPORT -> "passport"
            DocumentKind.DRIVER_LICENSE -> "driver_license"
            DocumentKind.NUTRITION_FACTS -> "nutrition_facts"
            DocumentKind.SHIPPING_LABEL -> "shipping_label"
        }
    }

    /**
     * True only while the lifecycle is at least RESUMED, so it is false during pause, stop and
     * creation.
     */
    fun isFragmentReady(): Boolean {
        return lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!isAdded || context == null) return

        binding.btnGallery.isEnabled = true
        binding.btnCircleGallery.isEnabled = true
        if (data != null) {
            preferences.setImagesCount(0)
            // 3 is the request code of the PDF browser
            if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                // With PDF preview off, the single chosen URI is handed whole to
                // `processFileSelected`. With it on, the file is decoded here into bitmaps.
                if (!TortavikLensHelper.getSettings().pdfPreviewIsOn) {
                    data.data?.let { uri ->
                        processFileSelected(uri)
                    }
                } else {

                    val uris = mutableListOf<Uri>()

                    data.data?.let {
                        val file = readFileInfo(it)

                        // Size is compared in bytes. Example: pdfMaxSizeInMB 10 allows 10,485,760
                        // bytes; a 12,000,000-byte file shows the alert, leaves `uris` empty, and
                        // so also reaches the "No image data found" error below.
                        if (file.size > TortavikLensHelper.getSettings().pdfMaxSizeInMB * 1024 * 1024) {
                            DialogsHelper.showAlert(
                                requireContext(),
                                getString(R.string.tortavik_lens_file_max_size_title),
                                getString(
                                    R.string.tortavik_lens_file_max_size_message,
                                    file.name,
                                    TortavikLensHelper.getSettings().pdfMaxSizeInMB.toString()
                                )
                            )
                        } else {
                            uris.add(it)
                        }
                    }

                    if (uris.isNotEmpty()) {
                        AnalyticsHelper.log(AnalyticsEvent.GALLERY_IMPORT_IMAGE, context)
                        holderActivity?.showProgress()
                        captureFragmentUIManager.checkSelectedDocumentType()
                        importingFromBrowser = true
                        imageProcessorBusy = true
                        addAutoTag("browser")
                        preferences.setScanInternalSource("browser")

                        val bitmapList = mutableListOf<Bitmap>()

                        // Each URI is first tried as an image; only when decoding fails is it
                        // treated as a PDF.
                        for (uri in uris) {
                            val bitmap = loadBitmapFromDescriptor(requireContext(), uri)

                            if (bitmap != null) {
                                preferences.setPDFBrowse(false)
                                bitmapList.add(bitmap)
                            } else {
                                preferences.setPDFBrowse(true)

                                // The early return aborts the whole import, including the
                                // BROWSER_CLOSE analytics event below. `skipNextResume` keeps the
                                // next resume from resetting the camera state.
                                if (checkPdfIsEncrypted(uri)) {
                                    DialogsHelper.showAlert(
                                        requireContext(),
                                        getString(R.string.tortavik_lens_pdf_encrypted_title),
                                        getString(R.string.tortavik_lens_pdf_encrypted_message)
                                    )

                                    skipNextResume = true
                                    imageProcessorBusy = false
                                    holderActivity?.hideProgress()

                                    return
                                }

                                // A null result means too many pages or a render failure; the
                                // toast is shown and the loop goes on with the next URI.
                                val pdfBitmaps = renderPdfPages(requireContext(), uri)
                                if (pdfBitmaps != null) {
                                    bitmapList.addAll(pdfBitmaps)
                                } else {
                                    showError("Failed to load image or PDF")
                                }
                            }
                        }

                        // `packageMaxScans` must be non-null here, or `!!` throws. Example: a
                        // limit of 5 with 6 bitmaps shows the alert and sends nothing.
                        if (bitmapList.size > TortavikLensHelper.getSettings().packageMaxScans!!) {
                            DialogsHelper.showAlert(
                                requireContext(),
                                getString(R.string.tortavik_lens_package_max_title),
                                getString(
                                    R.string.tortavik_lens_package_max_message,
                                    TortavikLensHelper.getSettings().packageMaxScans.toString()
                                )
                            ) {
                                holderActivity?.hideProgress()
                            }
                        } else if (bitmapList.isNotEmpty()) {
                            // The image count is stored before the batch is sent with message code
                            // 3, the same code the gallery path uses.
                            preferences.setImagesCount(bitmapList.size)
                            sendImageProcessorMessage(
                                what = 3,
                                bitmaps = bitmapList
                            )
                        } else {
                            showError("No valid image or PDF data found")
                        }
                    } else {
                        showError("No image data found")
                    }
                }

            }

            // Logged for every browser result that carries data, whatever the result code.
            if (requestCode == 3) {
                AnalyticsHelper.log(AnalyticsEvent.BROWSER_CLOSE, context)
            }
        } else if (requestCode in listOf(2, 3)
            && resultCode == Activity.RESULT_CANCELED
        ) {
            // A cancelled picker returns no data; `skipNextResume` makes the next `onResume` leave
            // the camera state as it is.
            skipNextResume = true
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Tied to this fragment's lifecycle, so back presses reach the UI manager's close only
        // while the fragment is active.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                captureFragmentUIManager.closeCaptureFragment()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * Runs before `onCreateView`, so the executor, host and picker launcher exist before any view
     * or camera setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogHelper.d("TRACK_CAMERA", "CaptureFragment onCreate()")
        ExportLogsHelper.appendLog("CaptureFragment onCreate()")
        cameraExecutor = Executors.newSingleThreadExecutor()

        removeSourceTags()

        validatePartnerClient()

        // A fragment without an activity throws. A host other than `CaptureActivity` is accepted
        // but leaves `holderActivity` null.
        val hostActivity = activity
            ?: throw RuntimeException("Can be used only by CaptureActivity")
        if (hostActivity is CaptureActivity) {
            holderActivity = hostActivity
        }

        pickMediaResultLauncher = GalleryHelper.createImagePickerLauncher(this) { uris ->
            handleGalleryUris(uris)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        LogHelper.d("TRACK_CAMERA", "CaptureFragment onCreateView()")
        ExportLogsHelper.appendLog("CaptureFragment onCreateView()")

        // Preferences exist only when a context is present; the UI manager below receives them, so
        // this must come first.
        this.context?.let {
            preferences = Preferences(it)
        }

        // The cache is filled on a separate thread, so reads during the rest of this method may
        // run before it is filled.
        Executors.newSingleThreadExecutor().execute {
            preferences.fillPreferencesCache()
        }

        binding = FragmentCaptureLensBinding.inflate(inflater, container, false)
        lyStitchingBinding = binding.lyStitching
        lytLinearGreenBox = binding.lytLinearGreenBox

        cameraManager = CameraManager2(this)

        captureFragmentUIManager = CaptureFragmentUIManager(this@CaptureFragment, preferences)

        cameraManager.handleCameraStreamStates()

        // The accelerometer is only looked up here; it is registered in `onResume` and only for a
        // single check or credit card list.
        sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        cameraManager.startCamera()

        // The worker thread starts after the camera, so messages sent before it is alive are
        // dropped by `sendImageProcessorMessage`.
        startWorkerThread()

        ExportLogsHelper.appendLog("CaptureFragment onCreateView() finished")
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // `quitSafely` lets messages that are already due finish. `join` waits for the thread to
        // end before `closeAll`, so the processor is not closed while it is handling a message.
        workerThread?.quitSafely()
        workerThread?.join()
        workerThread = null
        imageProcessor?.closeAll()
        LogHelper.d("TRACK_CAMERA", "CaptureFragment->onDestroy()")
        LogHelper.d("TRACK_CAMERA", "Camera shutdown")
    }

    override fun onPause() {
        super.onPause()
        LogHelper.d("TRACK_CAMERA", "CaptureFragment -> onPause()")
        ExportLogsHelper.appendLog("CaptureFragment -> onPause()")

        // Unregisters under the same condition `onResume` registers, so the two stay paired.
        if (isSingleCheckOrCreditCard()) {
            sensorManager?.unregisterListener(this)
        }
        cameraManager.pauseCameraAndImageProcessor()
        LogHelper.d("TRACK_CAMERA", "cameraManager.pauseImageProcessor()")
    }

    private fun isSingleCheckOrCreditCard(): Boolean {
        // True only when the list has exactly one entry and that entry is the check or the credit
        // card label.
        return (
                documentTypesList.size == 1 && (
                        documentTypesList[0] == getString(R.string.tortavik_lens_check_label) ||
                                documentTypesList[0] == getString(R.string.tortavik_lens_credit_card_label)
                        )
                )
    }

    override fun onResume() {
        super.onResume()
        LogHelper.d("TRACK_CAMERA", "CaptureFragment -> onResume()")
        ExportLogsHelper.appendLog("CaptureFragment -> onResume()")
        // The flag is used up by one resume. The orientation and sensor steps below still run
        // either way.
        if (skipNextResume) {
            skipNextResume = false
        } else {
            cameraManager.takingPhoto = false
            captureFragmentUIManager.onResume()
        }

        if (isSingleCheckOrCreditCard()) {
            animateCheckLabel()
            sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
        }
        updateOrientationUi()
        ExportLogsHelper.appendLog("CaptureFragment -> onResume() finished")
    }

    /**
     * The axis with the larger reading wins. Example: [0.5, 9.6] gives PORTRAIT; [-9.5, 0.3] gives
     * LANDSCAPE_LEFT because x is not above 1. A y of 0.8 that beats x gives PORTRAIT_UPSIDE_DOWN.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        val newOrientation = if (event != null && event.sensor == sensor) {
            when {
                abs(event.values[1]) > abs(event.values[0]) -> {
                    if (event.values[1] > 1) Orientation.PORTRAIT else Orientation.PORTRAIT_UPSIDE_DOWN
                }
                else -> {
                    if (event.values[0] > 1) Orientation.LANDSCAPE_RIGHT else Orientation.LANDSCAPE_LEFT
                }
            }
        } else {
            return
        }

        // The UI is updated only on the first reading or a change, and is posted to the UI thread
        // because it touches views.
        if (deviceOrientation == null || newOrientation != deviceOrientation) {
            deviceOrientation = newOrientation
            activity?.runOnUiThread { updateOrientationUi() }
        }
    }

    /**
     * Accuracy changes are ignored; only `onSensorChanged` sets the orientation.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        LogHelper.d("TRACK_CAMERA", "CaptureFragment onViewCreated()")
        ExportLogsHelper.appendLog("CaptureFragment onViewCreated()")

        // The session is ensured here, after `onCreateView`, so anything that reads it during view
        // creation may still see the old or missing session.
        ensureSession()
        captureFragmentUIManager.onViewCreated()
        logScreenShow()
        scrollToSelectedType()

        // Hidden until `updateOrientationUi` runs in `onResume` and decides whether a check needs
        // it.
        binding.rotateCardView.visibility = View.GONE

        importingFromBrowser = false
        binding.checkSideLabel.typeface = FontHelper.getTitleTypeface()
        ExportLogsHelper.appendLog("CaptureFragment onViewCreated() finished")
    }

    /**
     * Limited to PDFs and started on the fragment with code 3, so the result reaches this
     * fragment's `onActivityResult`.
     */
    fun openBrowserOption() {
        AnalyticsHelper.log(AnalyticsEvent.BROWSER_OPEN, context)

        val pdfIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "application/pdf"
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        startActivityForResult(
            Intent.createChooser(
                pdfIntent,
                context?.getString(R.string.tortavik_lens_gallery_helper_title)
            ), 3
        )
    }

    /**
     * Tags the scan as "browser", then sends image URIs to detection and anything else to the PDF
     * path.
     */
    fun processFileSelected(uri: Uri) {
        AnalyticsHelper.log(AnalyticsEvent.BROWSE_IMPORT_DOCUMENT, context)
        importingFromBrowser = true
        addAutoTag("browser")

        if (uri.isImage(requireContext())) {
            handleImageUri(uri)
        } else {
            handlePdfUri(uri)
        }
    }

    /**
     * An encrypted PDF ends the host activity after the error event is posted. Otherwise the file
     * is copied to the cache, its path is added to the session with empty metadata, and the host
     * saves it as a PDF.
     */
    private fun handlePdfUri(uri: Uri) {

        if (checkPdfIsEncrypted(uri)) {
            activity?.finish()
        } else {
            val tmp = copyUriToTempFile(uri)
            if (tmp.isNotBlank()) {
                preferences.setPDFBrowse(true)
                SessionHelper.addToSession(
                    fileName = tmp,
                    meta = DocumentHelper.getEmptyMeta()
                )
                (activity as DocumentProcessingListener).onSavePDFDocument()
            }
        }
    }

    /**
     * The validation result is only logged; the capture screen carries on whether or not the
     * client is valid.
     */
    private fun validatePartnerClient() {
        ExportLogsHelper.appendLog("checkPartner -> calling API partner/validate-client/")
        activity?.run {
            val appContext = this.application?.applicationContext
            if (appContext != null) {
                val isPartner = HeaderHelper.isPartner()
                PartnerHelper.validateClientId(this, appContext, isPartner) { isValid ->
                    ExportLogsHelper.appendLog("checkPartner -> response $isValid")
                }
            }
        }
    }


    /**
     * Decodes through a content stream. When decoding yields null, nothing is shown and the busy
     * flag is not set.
     */
    private fun handleImageUri(uri: Uri) {
        val options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }

        val bitmap = decodeImageStream(uri, requireContext())
        if (bitmap != null) {
            imageProcessorBusy = true
            holderActivity?.showProgress()
            // imported image detection
            sendImageProcessorMessage(
                what = 22,
                bitmap = bitmap
            )
        }
    }


    /**
     * Returns null when the provider gives no row or no display name column; the cursor is closed
     * by `use` in every case.
     */
    private fun getDisplayName(context: Context, uri: Uri): String? {
        val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index != -1) {
                    return it.getString(index)
                }
            }
        }
        return null
    }

    /**
     * Used for results from the gallery picker. The gallery buttons are re-enabled and the image
     * count is reset before the URIs are checked.
     */
    private fun handleGalleryUris(uris: List<Uri>?) {
        if (!isAdded || context == null) return

        binding.btnGallery.isEnabled = true
        binding.btnCircleGallery.isEnabled = true
        preferences.setImagesCount(0)
        AnalyticsHelper.log(AnalyticsEvent.GALLERY_CLOSE, context)

        if (!uris.isNullOrEmpty()) {
           // Example: a limit of 10 with 12 picked shows the alert and processes none of them.
           if (uris.size > TortavikLensHelper.getSettings().packageMaxScans!!) {
               DialogsHelper.showAlert(
                   requireContext(),
                   getString(R.string.tortavik_lens_package_max_title),
                   getString(
                       R.string.tortavik_lens_package_max_message,
                       TortavikLensHelper.getSettings().packageMaxScans.toString()
                   )
               ) {
                   holderActivity?.hideProgress()
               }
           } else {

               AnalyticsHelper.log(AnalyticsEvent.GALLERY_IMPORT_IMAGE, context)
               holderActivity?.showProgress()
               preferences.setPDFBrowse(false)
               importingFromBrowser = true
               captureFragmentUIManager.checkSelectedDocumentType()
               imageProcessorBusy = true
               addAutoTag("gallery")
               preferences.setScanInternalSource("gallery")

               val bitmaps: MutableList<Bitmap> = mutableListOf()

               // A URI that fails shows its own toast while the others go on. If every one fails,
               // an empty list is still counted and sent.
               uris.forEach { localUri ->
                   val bitmap = loadBitmapFromDescriptor(requireContext(), localUri)
                   if (bitmap != null) {
                       bitmaps.add(bitmap)
                   } else {
                       showError("Failed to load image")
                   }
               }

               preferences.setImagesCount(bitmaps.size)

               sendImageProcessorMessage(
                   what = 3,
                   bitmaps = bitmaps
               )
           }
        } else {
            showError("No image data found")
        }
    }

    /**
     * Returns null on a decode failure or any exception; the browser path reads that null as "not
     * an image" and falls back to PDF rendering.
     */
    private fun loadBitmapFromDescriptor(context: Context, localUri: Uri): Bitmap? {
        return try {
            val descriptor: ParcelFileDescriptor? = context.contentResolver.openFileDescriptor(localUri, "r")
            val bitmap: Bitmap? = BitmapFactory.decodeFileDescriptor(descriptor?.fileDescriptor)
            descriptor?.close()
            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Hides progress before the toast, and logs the same text as an internal error event.
     */
    private fun showError(error: String) {
        holderActivity?.hideProgress()
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
        AnalyticsHelper.log(AnalyticsEvent.NOTIFICATION_INTERNAL_ERROR, context, AnalyticsParams.VALUE, error)
    }

    /**
     * Returns null when the stream cannot be opened or the data does not decode; `use` closes the
     * stream.
     */
    private fun decodeImageStream(uri: Uri, context: Context): Bitmap? {
        return context.contentResolver.openInputStream(uri)?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream)
        }
    }

    private fun copyUriToTempFile(uri: Uri): String {
        // Falls back to a fixed name when the provider gives none; the name's extension becomes
        // the temp file suffix, e.g. "bill.pdf" gives a prefix "bill_tortavik" and suffix ".pdf".
        val displayName = getDisplayName(requireContext(), uri) ?: "tortavik-temp-file.pdf"
        // `File.createTempFile` requires a prefix of at least three characters, which the
        // "_tortavik" ending always meets. A name without a dot, such as "scan", gives the prefix
        // "scan_tortavik" and the suffix ".".
        val outputFile = File.createTempFile(
            displayName.substringBeforeLast('.', displayName) + "_tortavik",
            "." + displayName.substringAfterLast('.', ""),
            requireContext().cacheDir
        )
        // Both streams are closed by `use`. When the input cannot be opened, the empty temp file's
        // path is still returned.
        requireContext().contentResolver.openInputStream(uri)?.use { inputStream ->
            outputFile.outputStream().use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
        return outputFile.absolutePath
    }

    /**
     * Falls back to size 0 and the name "Unknown" when there is no cursor or the name is null.
     */
    private fun readFileInfo(uri: Uri): FileInfo {
        val cursor: Cursor? =
            context?.contentResolver?.query(uri, null, null, null, null)
        val sizeIndex: Int? = cursor?.getColumnIndex(OpenableColumns.SIZE)
        val nameIndex: Int? = cursor?.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        cursor?.moveToFirst()
        val size: Long = if ((cursor != null) && (sizeIndex != null)) {
            cursor.getLong(sizeIndex)
        } else {
            0L
        }
        val name: String = if ((cursor != null) && (nameIndex != null)) {
            cursor.getString(nameIndex) ?: "Unknown"
        } else {
            "Unknown"
        }
        cursor?.close()

        return FileInfo(size, name)
    }

    /**
     * Returns null when the page count is above `packageMaxScans` or on any exception, so the
     * caller never gets part of a document.
     */
    private fun renderPdfPages(context: Context, pdfUri: Uri): List<Bitmap>? {
        val bitmapList = mutableListOf<Bitmap>()

        try {
            val fileDescriptor = context.contentResolver.openFileDescriptor(pdfUri, "r")

            fileDescriptor?.let { fd ->
                val pdfRenderer = PdfRenderer(fd)

                if (pdfRenderer.pageCount > TortavikLensHelper.getSettings().packageMaxScans!!) {
                    return null
                }

                for (pageIndex in 0 until pdfRenderer.pageCount) {
                    // Each page is closed before the next opens, since `PdfRenderer` allows only
                    // one open page at a time. The bitmap takes the page's size with a white
                    // background.
                    val page = pdfRenderer.openPage(pageIndex)

                    val bitmap = Bitmap.createBitmap(
                        page.width,
                        page.height,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bitmap)
                    canvas.drawColor(android.graphics.Color.WHITE)
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                    bitmapList.add(bitmap)

                    page.close()
                }

                pdfRenderer.close()
                fd.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return bitmapList
    }

    /**
     * Size in bytes and display name as read by `readFileInfo`.
     */
    private data class FileInfo(val size: Long, val name: String)

    /**
     * Add an auto tag
     */
    private fun addAutoTag(tag: String) {
        /**
         * With auto-tagging off, only the scan source is recorded.
         */
        if (TortavikLensHelper.getSettings().autoTagSource) {
            // The tag list is created on first use so the add below has a list to add to.
            if (TortavikLensHelper.getSettings().tags == null) {
                TortavikLensHelper.getSettings().tags = arrayListOf()
            }

            TortavikLensHelper.getSettings().tags?.let {
                // A duplicate is not added again. Example: tags ["camera"] with "camera" stays one
                // entry, and the source is still recorded.
                if (it.contains(tag)) {
                    preferences.setScanInternalSource(tag)
                    return
                }
                TortavikLensHelper.getSettings().tags?.add(tag)
            }
        }

        preferences.setScanInternalSource(tag)
    }
}
