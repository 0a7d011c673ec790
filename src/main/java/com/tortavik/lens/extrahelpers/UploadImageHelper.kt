/*
 * Takes images either decoded from given file paths or from one fixed captured picture file, sends
 * each to an ImageProcessor on a background HandlerThread, adds the processed files to the
 * session, and starts a foreground upload service once every expected image has finished.
 * uploadImages must run first: it sets the transaction flag, resets the session and the counter,
 * starts the worker thread and asks for the processor to be built. The listener then counts
 * finished images against lastPath and picks a single-document upload or a per-file split upload.
 * The object's fields and SessionHelper hold the state these steps share.
 */
package com.tortavik.lens.extrahelpers

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.HandlerThread
import androidx.fragment.app.FragmentActivity
import com.tortavik.lens.helpers.BoxCanvasView
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.ImageProcessorListener
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.models.DocumentUploadModel
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.opencv.ImageProcessor
import com.tortavik.lens.opencv.ImageProcessorParams
import com.tortavik.lens.service.UploadDocumentsService
import java.util.UUID
import kotlin.properties.Delegates
import org.json.JSONObject

object UploadImageHelper {

    /**
     * Created by the first uploadImages call and reused by every later call.
     */
    private var workerThread: HandlerThread? = null

    private var imageProcessor: ImageProcessor? = null

    /**
     * Counts finish callbacks since the last uploadImages call; compared with lastPath to know
     * when the batch is complete.
     */
    private var processedCount = 0

    /**
     * Both use notNull delegates, so reading them before uploadImages or LoadCapturedImageAction
     * assigns them throws IllegalStateException.
     */
    private var isSameTransaction by Delegates.notNull<Boolean>()
    private var lastPath by Delegates.notNull<Int>()

    private fun initImageProcessor() {
        TortavikLensHelper.runIfApplicationIsInitialized(InitImageProcessorAction)
    }

    internal fun uploadSessionDocuments() {
        TortavikLensHelper.runIfApplicationIsInitialized(UploadAllDocumentsAction)
    }

    internal fun startUpload() {
        TortavikLensHelper.runIfApplicationIsInitialized(UploadSessionDocumentAction)
    }

    private fun processCapturedImage() {
        TortavikLensHelper.runIfApplicationIsInitialized(LoadCapturedImageAction)
    }

    fun uploadImages(imagePaths: Array<String>?, isSameTransaction: Boolean) {
        this.isSameTransaction = isSameTransaction
        SessionHelper.dropSession()
        SessionHelper.startNewSession()
        processedCount = 0
        // The thread must be running before initImageProcessor, because InitImageProcessorAction
        // takes its looper and builds no processor while workerThread is null.
        if (workerThread == null) {
            workerThread = HandlerThread("Worker Thread")
            workerThread!!.start()
        }
        // InitImageProcessorAction replaces any earlier processor and listener with new ones on
        // each call.
        initImageProcessor()
        if (imagePaths != null) {
            // The count covers only images that decode, and it is set before any image is queued,
            // so empty paths and unreadable files do not hold back the upload.
            val bitmaps = ArrayList<Bitmap>()
            imagePaths.forEach { path ->
                if (path.isNotEmpty()) {
                    val bitmap = BitmapFactory.decodeFile(path)
                    if (bitmap != null) {
                        bitmaps.add(bitmap)
                    }
                }
            }
            // Example: paths "a.jpg", "" and an unreadable "b.jpg" give lastPath 1, so the first
            // finish callback starts the upload.
            lastPath = bitmaps.size
            bitmaps.forEach { sendImageProcessorMessage(it) }
        } else {
            // With no paths, the fixed captured image is used instead, and that action sets
            // lastPath to 1.
            processCapturedImage()
        }
    }

    private fun sendImageProcessorMessage(bitmap: Bitmap) {
        // With no processor built, obtainMessage yields null and the bitmap is dropped, so its
        // finish callback never arrives and the count never reaches lastPath.
        val message = imageProcessor?.obtainMessage()
        if (message != null) {
            // Message code 3 with arg1 0 is the request the ImageProcessor handler takes for a
            // list of bitmaps, here a list of one.
            message.what = 3
            message.arg1 = 0
            message.obj = ImageProcessorParams(bitmaps = listOf(bitmap))
            imageProcessor?.sendMessage(message)
        }
    }

    object InitImageProcessorAction : (Application) -> Unit {
        override fun invoke(application: Application) {
            val worker = workerThread
            if (null != worker) {
                val listener = ImageProcessorListenerImpl(application)
                // Messages sent to this processor are queued on the worker thread's looper.
                imageProcessor = ImageProcessor(worker.looper, listener)
            }
        }

        class ImageProcessorListenerImpl(private val application: Application) :
            ImageProcessorListener {

            // Images uploaded by path have no screen.
            override val activity: FragmentActivity? get() = null

            /**
             * A new BoxCanvasView is built on every read, so onRefreshBoxView invalidates a fresh
             * view each time.
             */
            override val box: BoxCanvasView get() {
                return BoxCanvasView(application)
            }

            override val context: Context get() {
                return application
            }

            override fun onRefreshBoxView() {
                box.invalidate()
            }

            /**
             * Always reads false and ignores writes.
             */
            override var imageProcessorBusy: Boolean get() = false; set(isBusy) {
            }

            override fun onImageProcessingError() {
                LogHelper.d("TRACK_UPLOAD_IMAGE", "onPhotoProcessingError")
            }

            override fun onImageProcessingFinish(
                filePaths: List<String>,
                isBlurred: Pair<Boolean, Float>,
                chromAberrationDetected: Boolean,
                glaresDetected: Boolean,
                documentDetected: Boolean,
                listMeta: List<JSONObject>
            ) {
                ExportLogsHelper.appendLog(
                    "onPhotoProcessingFinish UploadImageHelper",
                    application
                )
                LogHelper.d("TRACK_UPLOAD_IMAGE", "onPhotoProcessingFinish")
                // Each finished image overwrites these values, so after a batch they hold the last
                // image's results; each line builds a new Preferences object.
                Preferences(application).blurDetected = isBlurred.first
                Preferences(application).blurScore = isBlurred.second
                Preferences(application).documentDetected = documentDetected
                // Add to session
                filePaths.forEachIndexed { i, filePath -> SessionHelper.addToSession(filePath, listMeta[i]) }
                // Upload
                val sessionDocument = SessionHelper.getSessionDocuments()?.first()
                // first() throws NoSuchElementException on an empty session list; the safe call
                // only covers a null list.
                sessionDocument?.documentType = "receipt"

                // Example: with lastPath 3 the first two callbacks only count, and the third
                // starts the upload, as one document when isSameTransaction is true or split per
                // file when false.
                processedCount++
                if (lastPath == processedCount) {
                    if (isSameTransaction) {
                        startUpload()
                    } else {
                        uploadSessionDocuments()
                    }
                }
            }
        }
    }

    object UploadAllDocumentsAction : (Application) -> Unit {
        override fun invoke(application: Application) {
            // Splits the first session document into one document per file, each carrying the
            // file's meta entry at the same index. Example: a document with 3 files becomes 3
            // documents of 1 file each.
            val document = SessionHelper.getSessionDocuments()?.first()
            // The list is cleared before the split copies are added, so the original document is
            // not uploaded alongside them.
            SessionHelper.setSessionDocuments(ArrayList())
            if (null != document && null != document.files) {
                val files = document.files
                // Each id is a random UUID with dashes removed, cut to its first 16 hex
                // characters.
                files.indices.forEach { i ->
                    val sessionId = UUID.randomUUID().toString()
                        .replace("-", "").substring(0, 16)
                    val doc = DocumentUploadModel(sessionId).also {
                        it.documentType = document.documentType
                        it.files = ArrayList()
                        it.meta = ArrayList()
                        it.files.add(document.files[i])
                        it.meta.add(document.meta[i])
                    }
                    SessionHelper.getSessionDocuments()?.add(doc)
                }
            }

            // The service starts whenever the session list exists, even if no documents were added
            // to it.
            if (SessionHelper.getSessionDocuments() != null) {
                val intent = UploadDocumentsService.createMultiUploadIntent(
                    application,
                    SessionHelper.getSessionDocuments()!!
                )
                application.startForegroundService(intent)
            }
        }
    }

    object UploadSessionDocumentAction : (Application) -> Unit {
        override fun invoke(application: Application) {
            val document = SessionHelper.getSessionDocuments()?.first()
            // Nothing is uploaded and nothing is reported when the first document lacks a session
            // id or has no files.
            if (document != null && document.sessionId != null && document.files.isNotEmpty()) {
                val intent = UploadDocumentsService.createUploadIntent(
                    application,
                    document,
                    false
                )
                application.startForegroundService(intent)
            }
        }
    }

    object LoadCapturedImageAction : (Application) -> Unit {
        override fun invoke(application: Application) {
            // Set before decoding, so a single finish callback triggers the upload; if the file
            // fails to decode, nothing is sent and no upload starts.
            lastPath = 1
            val filePath = FilesHelper.getDirectoryPictures(application) + "/image.jpg"
            val bitmap = BitmapFactory.decodeFile(filePath)
            if (bitmap != null) {
                sendImageProcessorMessage(bitmap)
            }
        }
    }
}
