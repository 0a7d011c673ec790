/*
 * Lets the user pick images, decodes them to bitmaps and hands them to an ImageProcessor that runs
 * its messages on a background HandlerThread. The picker callback is registered in onAttach, while
 * the worker thread and processor are built in onResume and released in onDestroy. Results come
 * back through GalleryProcessorListener, which adds each processed file to the session and opens
 * ConfirmCropFragment. The companion factory decides, from a preference, whether earlier session
 * pages are kept.
 */
package com.tortavik.lens.camera.views

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.HandlerThread
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.fragment.app.FragmentActivity
import com.tortavik.lens.R
import com.tortavik.lens.customviews.contentFragment.ContentFragment
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.extrahelpers.GalleryHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.BoxCanvasView
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.ImageProcessorListener
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.PartnerHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.opencv.ImageProcessor
import com.tortavik.lens.opencv.ImageProcessorParams
import org.json.JSONObject

class GalleryFragment : ContentFragment() {

    private var imageProcessor: ImageProcessor? = null
    private var workerThread: HandlerThread? = null
    private var galleryLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val galleryHelper = GalleryHelper
        // Picked URIs go to importGalleryImages, where a null or empty list leads straight to back
        // navigation.
        galleryLauncher = galleryHelper.createImagePickerLauncher(this) { uris: List<Uri>? ->
            importGalleryImages(uris)
        }
        galleryHelper.requestGallery(this, galleryLauncher)
        logScreenShown()
    }

    override fun onResume() {
        super.onResume()
        ensureSession()
        validateClientId()
        // The thread is created once and reused across later onResume calls, so repeated resumes
        // do not start extra threads.
        if (workerThread == null) {
            workerThread = HandlerThread("Worker Thread")
            workerThread?.start()
        }
        workerThread?.let { worker ->
            context?.let { context ->
                if (imageProcessor == null) {
                    // The processor is bound to the worker's looper, so processing runs off the
                    // main thread; it is built only when a context is available.
                    imageProcessor = ImageProcessor(worker.looper, GalleryProcessorListener(context, this))
                }
            }
        }
    }

    override fun onDestroy() {
        // quitSafely lets messages already due finish before the looper stops. The processor is
        // dropped along with the thread because its looper no longer runs.
        workerThread?.quitSafely()
        workerThread = null
        imageProcessor = null
        super.onDestroy()
    }

    private fun ensureSession() {
        // An existing session is kept, so pages already in it are not lost when the screen
        // resumes.
        if (!SessionHelper.hasSession()) SessionHelper.startNewSession()
    }

    private fun importGalleryImages(uris: List<Uri>?) {
        // The picker result can arrive after the fragment is detached; without this guard the
        // later requireContext and getString calls would throw.
        if (!isAdded || context == null) return
        if (uris?.isNotEmpty() == true) {
            // With packageMaxScans at 10, picking 12 images shows the alert and nothing is
            // processed; dismissing it hides progress and navigates back.
            if (uris.size > TortavikLensHelper.settings.packageMaxScans!!) {
                DialogsHelper.showAlert(requireContext(), getString(R.string.tortavik_lens_package_max_title), getString(R.string.tortavik_lens_package_max_message, TortavikLensHelper.settings.packageMaxScans.toString())) {
                    hideProgress()
                    activity?.onBackPressed()
                }
            } else {
                AnalyticsHelper.log(AnalyticsEvent.GALLERY_IMPORT_IMAGE, context)
                showProgress()
                val bitmaps = arrayListOf<Bitmap>()
                // A URI whose bitmap comes back null is skipped, so the list can be shorter than
                // the selection, or empty, and is still sent.
                uris.forEach { uri ->
                    GalleryHelper.getBitmap(requireContext(), uri)?.let { bitmaps.add(it) }
                }
                sendToProcessor(3, bitmaps)
            }
        } else activity?.onBackPressed()
    }

    private fun sendToProcessor(resource: Int, bitmaps: List<Bitmap>) {
        // When imageProcessor has not been created yet, no message is built and nothing is sent.
        imageProcessor?.obtainMessage()?.also { message ->
            message.what = resource
            // Only the bitmap list is filled; the first two parameters are left null.
            message.obj = ImageProcessorParams(null, null, bitmaps)
        }?.let { imageProcessor?.sendMessage(it) }
    }

    private fun validateClientId() {
        activity?.let { activity ->
            application?.let { application ->
                PartnerHelper.validateClientId(activity, application.applicationContext, HeaderHelper.isPartner()) { _: Boolean? -> }
            }
        }
    }

    class GalleryProcessorListener(private val ctx: Context, private val fragment: GalleryFragment) : ImageProcessorListener {
        /**
         * A new BoxCanvasView is built on every read of box, including the read in
         * onRefreshBoxView.
         */
        override val box: BoxCanvasView get() = BoxCanvasView(ctx)
        override val context: Context get() = ctx
        override val activity: FragmentActivity get() = fragment.requireActivity()

        override fun onImageProcessingFinish(
            filePath: String,
            isBlurred: Pair<Boolean, Float>,
            isAutoSnap: Boolean,
            labelsDetectionReady: Boolean,
            autoModeEnabled: Boolean,
            meta: JSONObject
        ) {
            // A single result is wrapped into one-element lists and handled by the list overload.
            onImageProcessingFinish(listOf(filePath), isBlurred, isAutoSnap, labelsDetectionReady, autoModeEnabled, listOf(meta))
        }

        override fun onImageProcessingFinish(
            filePaths: List<String>,
            isBlurred: Pair<Boolean, Float>,
            isAutoSnap: Boolean,
            labelsDetectionReady: Boolean,
            autoModeEnabled: Boolean,
            listMeta: List<JSONObject>
        ) {
            ExportLogsHelper.appendLog("onPhotoProcessingFinish GalleryFragment", context)
            LogHelper.d("TRACK_CAMERA", "onPhotoProcessingFinish")
            fragment.hideProgress()
            // Paths and metadata are paired by index, so listMeta must have at least as many
            // entries as filePaths.
            for (i in filePaths.indices) {
                SessionHelper.addToSession(filePaths[i], listMeta[i])
            }
            // One blur flag and score from isBlurred are passed for the whole batch, along with a
            // fixed index of -1.
            fragment.startFragment(ConfirmCropFragment.createConfirmCropFragment(-1, isBlurred.first, isBlurred.second, isCroppedAutomatically = labelsDetectionReady, documentDetectionMoves = autoModeEnabled), AnimationsHelper.APPEAR_FROM_RIGHT)
        }

        override fun onImageProcessingError() {
            fragment.hideProgress()
            LogHelper.d("TRACK_CAMERA", "onPhotoProcessingError")
        }

        override fun onRefreshBoxView() {
            box.invalidate()
        }

        /**
         * This listener always reports not busy and ignores assignments.
         */
        override var imageProcessorBusy: Boolean get() = false; set(isBusy) {}
    }

    private fun logScreenShown() = AnalyticsHelper.log(AnalyticsEvent.SCREEN_SHOW, context, AnalyticsParams.TYPE, "gallery")

    companion object {

        // Unless stitchGallery is set, the current session is dropped first, so new imports begin
        // a fresh session instead of being appended.
        fun startNewSession(): GalleryFragment {
            TortavikLensHelper.runIfPreferencesAreInitialized { preferences: Preferences ->
                if (!TortavikLensHelper.preferences.stitchGallery) SessionHelper.dropSession()
            }
            return GalleryFragment()
        }

    }

}
