/*
 * Turns upload lifecycle events and document results into JSONObject payloads and posts them on
 * the default EventBus, wrapped as update, end or error events. Every payload carries package_id
 * and a status such as start, inprogress, done, removed, failed, error or exception. In-progress
 * payloads also carry a msg naming what their data holds. sendBroadcastGeneric routes each upload
 * event by type and hands NEW to handleNewEvent, while the other public methods post document
 * results directly. No state is kept between calls, and the device id and stitched-PDF setting are
 * read from TortavikLensHelper each time.
 */
package com.tortavik.lens.helpers

import android.content.Context
import com.tortavik.lens.helpers.PackageUploadEvent.UploadEventType
import com.tortavik.lens.helpers.events.LensWombatEndEvent
import com.tortavik.lens.helpers.events.LensWombatErrorEvent
import com.tortavik.lens.helpers.events.LensWombatUpdateEvent
import com.tortavik.lens.helpers.models.DocumentInformation
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object BroadcastHelper {

    const val TAG = "BroadcastHelper"
    private const val DOCUMENT_TYPE_RECEIPT = "receipt"
    private const val MSG_RESULTS = "results"
    private const val STATUS_REMOVED = "removed"
    private const val STATUS_ERROR = "error"
    private const val STATUS_EXCEPTION = "exception"
    private const val LOG_IMAGE_PATH = "image path "
    private const val LOG_TORTAVIK_WOMBAT_UPDATE = "TORTAVIK_WOMBAT_UPDATE: "
    private const val LOG_TORTAVIK_WOMBAT_END = "TORTAVIK_WOMBAT_END: "
    private const val LOG_TORTAVIK_LENS_ERROR = "TORTAVIK_WOMBAT_ERROR: "

    /**
     * Builds one payload per call, chosen by event.eventType; a type matched by no branch falls
     * into the empty else and posts nothing.
     */
    fun sendBroadcastGeneric(event: PackageUploadEvent, applicationContext: Context) {
        when (event.eventType) {
            UploadEventType.NEW -> handleNewEvent(event, applicationContext)
            UploadEventType.PROGRESS -> {
                val statusJson = JSONObject()
                // A null uploadId becomes an empty string because JSONObject.put with a null value
                // removes the key, which would leave package_id out of the payload.
                statusJson.put("package_id", event.uploadId ?: "")
                statusJson.put("status", "inprogress")
                statusJson.put("msg", "progress")
                statusJson.put("data", event.progress)
                EventBus.getDefault().post(LensWombatUpdateEvent(statusJson))
                LogHelper.d(TAG, LOG_TORTAVIK_WOMBAT_UPDATE + event.progress)
            }
            // An UPDATE event is reported with status failed, posted as an error event rather than
            // an update, and logged under the error prefix.
            UploadEventType.UPDATE -> {
                val statusJson = JSONObject()
                statusJson.put("package_id", event.uploadId ?: "")
                statusJson.put("status", "failed")
                EventBus.getDefault().post(LensWombatErrorEvent(statusJson))
                LogHelper.d(TAG, LOG_TORTAVIK_LENS_ERROR + "UPDATE")
            }
            UploadEventType.SUCCESS -> {
                val resultsJson = JSONObject()
                resultsJson.put("package_id", event.uploadId ?: "")
                resultsJson.put("status", "done")
                resultsJson.put("device_id", TortavikLensHelper.preferences.uuid)
                // A null response is sent as an empty string, so the data key is always present.
                resultsJson.put("data", event.response ?: "")
                EventBus.getDefault().post(LensWombatEndEvent(resultsJson))
                LogHelper.d(TAG, LOG_TORTAVIK_WOMBAT_END + event.response)
            }
            UploadEventType.REMOVED -> {
                val statusJson = JSONObject()
                statusJson.put("package_id", event.uploadId ?: "")
                statusJson.put("status", STATUS_REMOVED)
                statusJson.put("msg", "clear_package")
                EventBus.getDefault().post(LensWombatUpdateEvent(statusJson))
                LogHelper.d(TAG, LOG_TORTAVIK_WOMBAT_UPDATE + "REMOVED")
            }
            UploadEventType.EXCEPTION -> {
                val statusJson = JSONObject()
                statusJson.put("package_id", event.uploadId ?: "")
                statusJson.put("status", STATUS_EXCEPTION)
                // Connectivity is checked when the event is handled, so it reflects the network
                // state at posting time.
                statusJson.put(
                    "connectivity",
                    if (!ConnectivityHelper.isConnected(applicationContext)) "offline" else "online"
                )
                // With no exception on the event, the ?. call yields null and put drops the key,
                // so the payload has no exception field; this branch also writes no log.
                statusJson.put("exception", event.exception?.stackTraceToString())
                EventBus.getDefault().post(LensWombatErrorEvent(statusJson))
            }
            UploadEventType.ERROR -> {
                val statusJson = JSONObject()
                statusJson.put("package_id", event.uploadId ?: "")
                statusJson.put("status", STATUS_ERROR)
                statusJson.put(
                    "connectivity",
                    if (!ConnectivityHelper.isConnected(applicationContext)) "offline" else "online"
                )
                statusJson.put("error", event.error ?: "")
                EventBus.getDefault().post(LensWombatErrorEvent(statusJson))
                LogHelper.d(TAG, LOG_TORTAVIK_LENS_ERROR + event.error)
            }
            else -> {

            }
        }
    }

    /**
     * Posts up to four update events in a fixed order: start, thumbnail path, original path and,
     * when enabled, a stitched PDF, so listeners see start before any path for the same package.
     */
    private fun handleNewEvent(event: PackageUploadEvent, context: Context) {
        val imgJson = JSONObject()
        imgJson.put("package_id", event.uploadId ?: "")
        imgJson.put("status", "start")
        EventBus.getDefault().post(LensWombatUpdateEvent(imgJson))
        val thumbnailJson = JSONObject()
        thumbnailJson.put("status", "inprogress")
        thumbnailJson.put("package_id", event.uploadId ?: "")
        thumbnailJson.put("msg", "img_thumbnail_path")
        // A PDF is passed on by its path; for images only the first file path is used, and
        // ThumbnailHelper's and BitmapHelper's results become the data.
        if (event.isPDF) {
            thumbnailJson.put("data", event.filePath)
        } else {
            thumbnailJson.put(
                "data",
                ThumbnailHelper.createThumbnail(event.getFirstFilePath(context), context)
            )
        }
        EventBus.getDefault().post(LensWombatUpdateEvent(thumbnailJson))
        val imgOriginalJson = JSONObject()
        imgOriginalJson.put("status", "inprogress")
        imgOriginalJson.put("package_id", event.uploadId ?: "")
        // Only the original-path message carries document_type, which defaults to receipt when the
        // event has none.
        imgOriginalJson.put("document_type", event.documentType ?: DOCUMENT_TYPE_RECEIPT)
        imgOriginalJson.put("msg", "img_original_path")
        if (event.isPDF) {
            imgOriginalJson.put("data", event.filePath)
        } else {
            imgOriginalJson.put(
                "data",
                BitmapHelper.createImage(event.getFirstFilePath(context), context)
            )
        }
        EventBus.getDefault().post(LensWombatUpdateEvent(imgOriginalJson))
        LogHelper.d(TAG, LOG_TORTAVIK_WOMBAT_UPDATE + " " + LOG_IMAGE_PATH + event.filePath)
        // Needs the setting on and more than one file: three pages yield a stitched PDF plus their
        // original image paths, while a single page skips this message.
        if (TortavikLensHelper.settings.returnStitchedPDF && event.files != null && event.files!!.size > 1) {
            val imgPdfJson = JSONObject()
            imgPdfJson.put("status", "inprogress")
            imgPdfJson.put("package_id", event.uploadId)
            imgPdfJson.put("msg", "img_stitched_pdf_path")
            imgPdfJson.put("data", PDFHelper.stitchFiles(event.files, context))
            imgPdfJson.put("img_original_paths", PDFHelper.getJsonImagePaths(event.files!!, context))
            EventBus.getDefault().post(LensWombatUpdateEvent(imgPdfJson))
        }
    }

    fun sendBroadcastDocumentReady(uploadId: String, applicationContext: Context) {
        val resultsJson = JSONObject()
        resultsJson.put("package_id", uploadId)
        resultsJson.put("status", "done")
        resultsJson.put("device_id", TortavikLensHelper.preferences.uuid)
        resultsJson.put("data", "")
        resultsJson.put("msg", MSG_RESULTS)
        EventBus.getDefault().post(LensWombatEndEvent(resultsJson))
    }

    /**
     * Like sendBroadcastDocumentReady, but data holds the given JSON text as a plain string, so
     * listeners must parse it themselves.
     */
    fun sendBroadcastDocumentReadyJsonString(
        uploadId: String,
        jsonString: String,
        applicationContext: Context
    ) {
        val resultsJson = JSONObject()
        resultsJson.put("package_id", uploadId)
        resultsJson.put("status", "done")
        resultsJson.put("device_id", TortavikLensHelper.preferences.uuid)
        resultsJson.put("data", jsonString)
        resultsJson.put("msg", MSG_RESULTS)
        EventBus.getDefault().post(LensWombatEndEvent(resultsJson))
    }

    /**
     * Posted as an in-progress update, not an end event; detectedObjects, lcdScores, lcdResults,
     * imageSize and corners are converted with toString(), so listeners get text rather than
     * nested JSON.
     */
    fun sendBroadcastDocumentInformation(
        uploadId: String,
        documentInformation: DocumentInformation,
        applicationContext: Context
    ) {
        val documentJson = JSONObject()
        documentJson.put("status", "inprogress")
        documentJson.put("msg", "document_information")
        documentJson.put("package_id", uploadId)
        documentJson.put("document_type", documentInformation.documentType)
        documentJson.put("source", documentInformation.source)
        documentJson.put("device_id", TortavikLensHelper.preferences.uuid)
        documentJson.put("device_user_uuid", documentInformation.deviceUserUuid)
        documentJson.put("document_detected", documentInformation.documentDetected)
        documentJson.put("blur_detected", documentInformation.blurDetected)
        documentJson.put("is_emulator", documentInformation.isEmulator)
        documentJson.put("device_angle", documentInformation.deviceAngle)
        documentJson.put("detected_objects", documentInformation.detectedObjects.toString())
        documentJson.put("lcd_scores", documentInformation.lcdScores.toString())
        documentJson.put("lcd_result", documentInformation.lcdResults.toString())
        documentJson.put("image_size", documentInformation.imageSize.toString())
        documentJson.put("corners", documentInformation.corners.toString())

        EventBus.getDefault().post(LensWombatUpdateEvent(documentJson))
    }

}
