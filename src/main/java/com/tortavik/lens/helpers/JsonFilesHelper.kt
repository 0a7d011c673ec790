/*
 * Prepares an upload batch on disk. For each captured image, it writes capture details into the
 * image's EXIF maker note and user comment, builds a JSON description for that frame, and writes
 * both as serverN.json and imageN.jpg in the pictures directory. createJsonFiles drives the loop
 * and reuses one DocumentInformation for every frame. It overwrites that object's per-frame fields
 * before JsonObjectHelper serialises it. Any exception stops the whole batch, is logged and
 * reported to analytics, and makes the method return an empty list rather than a partial one.
 */
package com.tortavik.lens.helpers

import android.content.Context
import androidx.exifinterface.media.ExifInterface
import com.tortavik.lens.helpers.models.DocumentInformation
import java.io.File
import java.io.FileWriter
import org.json.JSONObject

object JsonFilesHelper {
    const val TAG = "JsonFilesHelper"
    private const val LOG_JSON_FILE_HELPER = "JsonFilesHelper:"
    private const val LOG_UPLOAD_ID = "UploadID:"
    private const val LOG_SESSION = "Session:"
    private const val LOG_FILE = "File:"

    private const val ORIGINAL_MAKER_NOTE = "original_maker_note"
    private const val ORIGINAL_USER_COMMENT = "original_user_comment"

    private const val EXCEPTION_UNIT_TEST = "Unit test"

    /**
     * When true, createJsonFiles throws at once and goes through its catch path, so the caller
     * gets an empty list and an analytics report.
     */
    var testEnabled = false

    /**
     * Returns the file names to upload as a pair per frame, JSON first and then image. For two
     * inputs the result is server0.json, image0.jpg, server1.json, image1.jpg. files, isOcrOk and
     * meta are read at the same index, so isOcrOk needs at least as many entries as files. If it
     * has fewer, the index error ends the batch with an empty list.
     */
    fun createJsonFiles(
        context: Context,
        files: List<String>,
        uploadId: String,
        documentInformation: DocumentInformation,
        isOcrOk: MutableList<Boolean>,
        meta: List<JSONObject>? = null
    ): List<String> {
        val filesToSend = arrayListOf<String>()
        try {
            if (testEnabled) throw Exception(EXCEPTION_UNIT_TEST)
            files.indices.forEach { i ->
                val image = FilesHelper.getFileByName(context, files[i])
                // Rewrites the source image's EXIF before its length is read below, so image_bytes
                // counts the file with the new tags. The EXIF block takes imageBytes from
                // documentInformation before that field is updated for this frame.
                checkExitInformation(image, documentInformation)
                // Frames are numbered downwards. With three files, index 0 gets uploadId-2-3 and
                // index 2 gets uploadId-0-3.
                val sessionId = "$uploadId-${files.size - i - 1}-${files.size}"
                LogHelper.d(
                    TAG,
                    "$LOG_UPLOAD_ID $uploadId $LOG_SESSION $sessionId $LOG_FILE ${files[i]}"
                )
                documentInformation.sessionId = sessionId
                // The Long length is narrowed to Int, so a length above Int.MAX_VALUE would wrap
                // to a wrong value.
                documentInformation.imageBytes = image.length().toInt()
                documentInformation.framesCount = files.size
                documentInformation.isOcrOk = isOcrOk[i]
                // If meta is null or shorter than files, this frame gets an empty meta instead of
                // failing the batch.
                val newMeta = try {
                    meta!![i]
                } catch (e: Exception) {
                    DocumentHelper.getEmptyMeta()
                }
                documentInformation.meta = newMeta
                val json = JsonObjectHelper.getJsonObject(documentInformation, i)
                // Removes every backslash from the serialised text, so an escaped slash written as
                // \/ comes out as a plain /.
                val jsonStr = json.toString().replace("\\", "")
                val fileNameServer = "server$i.json"
                // The name depends only on the index, so a later batch overwrites the JSON and
                // image files an earlier batch wrote at the same index.
                val jsonFile = File("${FilesHelper.getDirectoryPictures(context)}/$fileNameServer")
                jsonFile.createNewFile()
                val fileWriter = FileWriter(jsonFile)
                fileWriter.write(jsonStr)
                fileWriter.close()
                val fileNameImage = "image$i.jpg"
                val imageFile = File(FilesHelper.getDirectoryPictures(context), fileNameImage)
                imageFile.createNewFile()
                // Overwrites any existing copy. The name returned to the caller refers to this
                // copy, not to the source file.
                image.copyTo(imageFile, true)

                filesToSend.add(fileNameServer)
                filesToSend.add(fileNameImage)
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "$LOG_JSON_FILE_HELPER $e")
            AnalyticsTortavikHelper.sendAnalytics(
                context,
                AnalyticsData(
                    "",
                    e.message ?: "",
                    AnalyticsTortavikHelper.getAndroidInfo(),
                    TAG,
                    "0",
                    uploadId
                )
            ) {}
            // Files already written for earlier frames stay on disk; only the returned list is
            // emptied.
            filesToSend.clear()
        }
        return filesToSend
    }

    /**
     * Replaces both the maker note and the user comment with the same JSON string and saves the
     * image in place. Any previous values are kept inside that JSON under original_maker_note and
     * original_user_comment; a tag that was missing is left out.
     */
    private fun checkExitInformation(imageFile: File, documentInformation: DocumentInformation) {
        val ei = ExifInterface(imageFile.absolutePath)
        val make = ei.getAttribute(ExifInterface.TAG_MAKER_NOTE)
        val model = ei.getAttribute(ExifInterface.TAG_USER_COMMENT)
        val comments = JSONObject()
        make?.let { comments.put(ORIGINAL_MAKER_NOTE, it) }
        model?.let { comments.put(ORIGINAL_USER_COMMENT, it) }
        comments.put("package_id", documentInformation.packageId)
        comments.put("uuid", documentInformation.uuid)
        comments.put("device_oem_id", documentInformation.deviceId)
        comments.put("device_host", documentInformation.deviceHost)
        comments.put("device_model", documentInformation.devicePlatform)
        comments.put("device_model", documentInformation.deviceInformation)
        comments.put("app_ver", documentInformation.appVer)
        comments.put("system_ver", documentInformation.systemVersion)
        comments.put("carrier_name", documentInformation.carrierName)
        comments.put("country", documentInformation.country)
        comments.put("created", documentInformation.created)
        comments.put("document_type", documentInformation.documentType)
        comments.put("gps_latitude", documentInformation.gpsLatitude)
        comments.put("gps_longitude", documentInformation.gpsLongitude)
        comments.put("gps_signal_quality", documentInformation.gpsSignalQuality)
        comments.put("gps_accuracy", documentInformation.gpsAccuracy)
        comments.put("image_bytes", documentInformation.imageBytes)
        comments.put("image_compression", documentInformation.imageCompression)
        comments.put("orientation_direction", documentInformation.orientationDirection)
        comments.put("source", documentInformation.source)
        comments.put("timezone", documentInformation.timezone)
        comments.put("timezone_offset", documentInformation.timezoneOffset)
        comments.put("torch_mode", documentInformation.torchMode)
        comments.put("auto_cropped", documentInformation.autoCropped)
        comments.put("blur_detected", documentInformation.blurDetected)
        comments.put("document_detected", documentInformation.documentDetected)
        comments.put("device_angle", documentInformation.deviceAngle)
        val makeModel = comments.toString()
        ei.setAttribute(ExifInterface.TAG_MAKER_NOTE, makeModel)
        ei.setAttribute(ExifInterface.TAG_USER_COMMENT, makeModel)
        ei.saveAttributes()
    }
}
