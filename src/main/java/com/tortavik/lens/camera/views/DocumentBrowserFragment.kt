/*
 * Opens the system picker for an image or PDF as soon as the fragment attaches, then handles the
 * chosen item. An image is decoded to a bitmap and posted to an ImageProcessor whose looper
 * belongs to a background HandlerThread. Any other file is checked for PDF encryption, copied into
 * the cache directory and added to the session, and then the host activity is told to save it.
 * When processing finishes, ImageProcessingCallback stores each output path with its metadata in
 * SessionHelper and opens a confirm-crop fragment. onResume builds the thread and processor, and
 * onDestroy tears them down; while the processor is null, sendToProcessor drops its bitmaps.
 */
package com.tortavik.lens.camera.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.HandlerThread
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.tortavik.lens.camera.extensions.isImage
import com.tortavik.lens.camera.listener.DocumentProcessingListener
import com.tortavik.lens.customviews.contentFragment.ContentFragment
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.extrahelpers.GalleryHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.BoxCanvasView
import com.tortavik.lens.helpers.DocumentHelper
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.ImageProcessorListener
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.PDFHelper
import com.tortavik.lens.helpers.PartnerHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.events.LensWombatErrorEvent
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.opencv.ImageProcessor
import com.tortavik.lens.opencv.ImageProcessorParams
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class DocumentBrowserFragment : ContentFragment() {

    /**
     * Created in onResume and quit in onDestroy; its looper drives imageProcessor, so image
     * processing runs off the main thread.
     */
    private var workerThread: HandlerThread? = null
    /**
     * Stays null until onResume has both a worker thread and a context.
     */
    private var imageProcessor: ImageProcessor? = null

    /**
     * Carries ImageProcessor results back to the fragment: it hides the progress indicator, fills
     * the session and opens the confirm-crop screen, using the held fragment for requireActivity
     * and startFragment.
     */
    class ImageProcessingCallback(
        override val context: Context,
        private val fragment: DocumentBrowserFragment
    ): ImageProcessorListener {

        override val activity: FragmentActivity
            get() = fragment.requireActivity()

        /**
         * Each read builds a new BoxCanvasView, so onRefreshBoxView invalidates a fresh instance
         * rather than a shared one.
         */
        override val box: BoxCanvasView
            get() = BoxCanvasView(context)

        override fun onRefreshBoxView() {
            box.invalidate()
        }

        override fun onImageProcessingError() {
            fragment.hideProgress()
            LogHelper.d("TRACK_CAMERA", "onPhotoProcessingError")
        }

        override fun onImageProcessingFinish(
            filePath: String,
            isBlurred: Pair<Boolean, Float>,
            isManualCapture: Boolean,
            isAutoCapture: Boolean,
            documentDetectionMoves: Boolean,
            meta: JSONObject
        ) {
            // Wraps the single path and single meta in one-element lists, so both overloads share
            // the list handling below.
            onImageProcessingFinish(
                listOf(filePath), isBlurred, isManualCapture,  isAutoCapture, documentDetectionMoves, listOf(meta)
            )
        }

        override fun onImageProcessingFinish(
            filePaths: List<String>,
            isBlurred: Pair<Boolean, Float>,
            isManualCapture: Boolean,
            isAutoCapture: Boolean,
            documentDetectionMoves: Boolean,
            listMeta: List<JSONObject>
        )
        {
            ExportLogsHelper.appendLog("onPhotoProcessingFinish DocumentBrowserFragment", context)
            LogHelper.d("TRACK_CAMERA", "onPhotoProcessingFinish")
            fragment.hideProgress()
            // Pairs paths with metadata by index, so listMeta needs at least as many entries as
            // filePaths or indexing throws.
            for (i in filePaths.indices) {
                SessionHelper.addToSession(filePaths[i], listMeta[i])
            }
            // The blur flag and level come from the pair's first and second values, and the
            // auto-capture flag becomes isCroppedAutomatically.
            val confirm = ConfirmCropFragmentFactory.createConfirmCropFragment(
                requestCode = -1,
                isImageBlurry = isBlurred.first,
                blurLevel = isBlurred.second,
                isCroppedAutomatically = isAutoCapture,
                documentDetectionMoves = documentDetectionMoves
            )
            fragment.startFragment(
                confirm, AnimationsHelper.APPEAR_FROM_RIGHT
            )
        }

        /**
         * Always reports not busy and ignores writes, so no busy state is kept here.
         */
        override var imageProcessorBusy: Boolean get() = false; set(state) { }
    }

    companion object {
        /**
         * Drops any existing session first; ensureSession in onResume then starts a fresh one.
         */
        fun startNewSession(): DocumentBrowserFragment {
            SessionHelper.dropSession()
            return DocumentBrowserFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The picker opens on every attach, and a screen-show event with type "gallery" is logged.
        launchFilePicker()
        logScreenShow()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val activity = activity ?: return

        if (requestCode == 2) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val imagePath: Uri?
                    if (data != null) {
                        imagePath = data.data
                        if (GalleryHelper.getPath(activity, imagePath) != null) {
                            val bitmap = MediaStore.Images.Media.getBitmap(
                                activity.contentResolver, imagePath
                            )
                            showProgress()
                            sendToProcessor(3, listOf(bitmap))
                        } else {
                            activity.onBackPressed()
                        }
                    }
                }

                Activity.RESULT_CANCELED -> {
                    activity.onBackPressed()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Makes sure a session exists and revalidates the partner client before the processor is
        // set up.
        ensureSession()
        validatePartner()

        // Kept across pauses and cleared only in onDestroy, so resuming does not start a second
        // thread.
        if (workerThread == null) {
            workerThread = HandlerThread("Worker Thread").also { it.start() }
        }

        // The processor is built once and bound to the worker looper. If context is null at this
        // point, no processor is created on this resume.
        workerThread?.let {
            context?.let { context ->
                if (imageProcessor == null) {
                    imageProcessor = ImageProcessor(
                        it.looper,
                        ImageProcessingCallback(context, this)
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // quitSafely lets messages already due finish before the looper stops.
        workerThread?.quitSafely()
        workerThread = null
        imageProcessor = null
    }

    private fun logScreenShow() {
        AnalyticsHelper.log(AnalyticsEvent.SCREEN_SHOW, context,
            AnalyticsParams.TYPE, "gallery"
        )
    }

    @Suppress("DEPRECATION")
    private fun launchFilePicker() {
        // Registers the contract and launches it at once; the result comes back through
        // checkFileSelected.
        val fileChooserContract = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            checkFileSelected(result)
        }
        // The wildcard type plus EXTRA_MIME_TYPES limits choices to images and PDFs, and
        // CATEGORY_OPENABLE asks for items that openInputStream can read.
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            val mimetypes = arrayOf("image/*", "application/pdf")
            putExtra(Intent.EXTRA_MIME_TYPES, mimetypes)
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        fileChooserContract.launch(intent)
    }

    private fun checkFileSelected(result: ActivityResult?) {
        result?.let {
            // A cancelled pick navigates back. Any other result code besides OK falls through
            // without any message or navigation.
            if (result.resultCode == FragmentActivity.RESULT_OK) {
                val data: Intent? = result.data
                val uri: Uri? = data?.data
                // A RESULT_OK with no Uri shows a toast and stays on screen.
                if (uri != null) {
                    handleSelectedUri(uri)
                } else {
                    Toast.makeText(context, "File not valid", Toast.LENGTH_LONG).show()
                }
            } else if (result.resultCode == FragmentActivity.RESULT_CANCELED) {
                activity?.onBackPressed()
            }
        }
    }

    private fun handleSelectedUri(uri: Uri) {
        // Falls back to requireContext, which throws when the fragment is detached.
        val context = context ?: requireContext()
        val isImage = uri.isImage(context)

        // Anything that isImage does not report as an image takes the PDF route, with no further
        // type check.
        if (isImage) {
            handleImageUri(uri)
        } else {
            handleDocumentUri(uri)
        }
    }

    private fun handleImageUri(uri: Uri) {
        var bitmap: Bitmap?
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        val context = context ?: requireContext()

        // This is null when the stream cannot be opened or decoding fails; then no progress is
        // shown and nothing is sent.
        bitmap = readBitmap(uri, context)

        bitmap?.let {
            showProgress()
            // Posted as message code 3, the same code the legacy result path uses.
            sendToProcessor(3, listOf(it))
        }
    }

    private fun readBitmap(uri: Uri, context: Context): Bitmap? {
        // use closes the stream once decoding returns.
        return context.contentResolver
            .openInputStream(uri)
            ?.use { BitmapFactory.decodeStream(it) }
    }

    private fun handleDocumentUri(uri: Uri) {
        // For an encrypted PDF, checkPdfIsEncrypted has already posted an error event, and the
        // whole activity finishes.
        val isEncrypted = checkPdfIsEncrypted(uri)

        if (isEncrypted) {
            activity?.finish()
        } else {
            val filePath = copyUriToTempFile(uri)

            // An empty path means the copy failed; then nothing is stored and the activity is not
            // notified.
            if (filePath.isNotBlank()) {
                val context = context ?: requireContext()
                // Flags that a PDF was browsed, stores the path with empty metadata, and casts the
                // host to DocumentProcessingListener, which it must implement.
                Preferences(context).setPDFBrowse(true)
                SessionHelper.addToSession(filePath, DocumentHelper.getEmptyMeta())
                (activity as DocumentProcessingListener).onSavePDFDocument()
            }
        }
    }

    private fun copyUriToTempFile(uri: Uri): String {
        val context = context ?: requireContext()
        // File.createTempFile needs a prefix of at least three characters
        val prefix = queryDisplayName(context, uri)?.substringBeforeLast('.', "tortavik-temp-file")
            ?.takeIf { path -> path.length >= 3 }
            ?: "tortavik-temp-file"
        // The display name is queried a second time for the extension. For "scan.v2.pdf", the
        // prefix is "scan.v2" and the suffix ".pdf". For "report" with no dot, the prefix is
        // "tortavik-temp-file" and the suffix ".pdf". For "ab.pdf", the prefix "ab" is too short,
        // so the default prefix is used.
        val suffix = ".${queryDisplayName(context, uri)?.substringAfterLast('.', "pdf")}"

        return try {
            // createTempFile adds a generated part between prefix and suffix, so repeated picks of
            // the same name do not collide in cacheDir.
            val tempFile = File.createTempFile(prefix, suffix, context.cacheDir)

            // If the provider returns no stream, the empty temp file's path is still returned.
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                }
            }

            tempFile.absolutePath
        } catch (e: IOException) {
            LogHelper.d("DocumentBrowserFragment", "Failed to create temporary file")

            ""
        }
    }

    private fun queryDisplayName(context: Context, sourceUri: Uri): String? {
        // Reads DISPLAY_NAME from the first row. It returns null when there is no cursor, no row
        // or no such column, and use closes the cursor even on the early return.
        context.contentResolver.query(sourceUri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)

                if (nameIndex != -1) {
                    return cursor.getString(nameIndex)
                }
            }
        }

        return null
    }

    private fun ensureSession() {
        // A session filled earlier by processing or a PDF pick is kept across resumes.
        if (!SessionHelper.hasSession()) {
            SessionHelper.startNewSession()
        }
    }

    private fun sendToProcessor(what: Int, bitmaps: List<Bitmap>) {
        // Takes a message from the processor's pool; the params carry only the bitmaps, and their
        // first two fields are null.
        imageProcessor?.obtainMessage()?.let { msg ->
            msg.what = what
            msg.obj = ImageProcessorParams(null, null, bitmaps)

            imageProcessor?.sendMessage(msg)
        }
    }

    fun checkPdfIsEncrypted(uri: Uri): Boolean {
        // apply returns the boolean unchanged. When it is true, it first posts an event with
        // status failed and error invalid_pdf_file on the default EventBus.
        return PDFHelper.isPdfEncrypted(uri, requireContext()).apply {
            if (this) {
                val json = JSONObject().apply {
                    put("package_id", "")
                    put("status", "failed")
                    put("error", "invalid_pdf_file")
                }
                EventBus.getDefault().post(LensWombatErrorEvent(json))
            }
        }
    }

    private fun validatePartner() {
        // Runs only when both the activity and the application context exist; the completion
        // callback is empty, so the result is not acted on here.
        activity?.let { activity ->
            application?.applicationContext?.let { context ->
                PartnerHelper.validateClientId(
                    activity,
                    context,
                    HeaderHelper.isPartner()
                ) { }
            }
        }
    }
}
