/*
 * Keeps a size-capped, timestamped debug log in app storage and collects it with a logcat dump and
 * capture images or video for sharing or upload. startNewLogSession clears logcat, deletes every
 * artifact and writes a device and settings header to a fresh log, which appendLog then extends.
 * shareDeveloperMultipleLogs turns the files into FileProvider URIs for email. uploadLogs chains
 * per-artifact uploads, each gated by a flag in the stored upload-regions JSON. The shared
 * testEnabled switch makes each guarded try block throw IOException so the catch paths run.
 */
package com.tortavik.lens.helpers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.tortavik.lens.helpers.preferences.Preferences
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.lang.reflect.Modifier
import org.json.JSONObject

object ExportLogsHelper {
    /**
     * Keys read from the upload-regions JSON; each holds true/false or 1/0 and decides whether the
     * matching artifact is uploaded.
     */
    private const val IS_LOG_CONSOLE_ON = "is_log_console_on"
    private const val IS_LOG_VIDEO_ON = "is_log_video_on"
    private const val IS_LOG_DEBUG_ON = "is_log_debug_on"
    private const val IS_LOG_IMAGE_ORIGINAL_ON = "is_log_image_original_on"
    private const val IS_LOG_IMAGE_CROPPED_ON = "is_log_image_cropped_on"
    private const val IS_LOG_IMAGE_STITCHED_ON = "is_log_image_stitched_on"

    /**
     * Cap on the log file, in megabytes, checked before each write in appendLog; a file over it is
     * deleted and restarted, not trimmed.
     */
    private const val MAX_SIZE = 0.5 // megabytes
    private const val FILE_NAME = "logs.txt"
    /**
     * Name of the copy of the log written into the pictures directory for upload; it is deleted
     * after upload.
     */
    private const val FILE_COPY_NAME = "tortavik_logs_debug.txt"
    /**
     * Artifact names, resolved through FilesHelper.getFileByName; deleteLogs removes each of them
     * at session start.
     */
    const val VIDEO_NAME = "tortavik_logs_video.avi"
    const val IMAGE_ORIGINAL_NAME = "tortavik_logs_original.jpeg"
    const val IMAGE_STITCHED_NAME = "tortavik_logs_stitched.jpeg"
    const val IMAGE_CROPPED_NAME = "tortavik_logs_cropped.jpeg"

    /**
     * Logcat is dumped to LOGCAT_NAME in app storage and copied to LOGCAT_COPY_NAME in the
     * pictures directory for upload.
     */
    private const val LOGCAT_NAME = "logcat.txt"
    private const val LOGCAT_COPY_NAME = "tortavik_logs_console.txt"
    const val TAG = "LogHelper"

    /**
     * When true, each guarded try block throws IOException after doing its work (getStringLogs
     * throws before reading, so it returns ""), so the error paths can be exercised.
     */
    var testEnabled = false

    /**
     * Variant without a context: it runs only through
     * TortavikLensHelper.runIfApplicationIsInitialized and forwards the application context, so it
     * does nothing when that context is null.
     */
    @JvmStatic
    fun appendLog(text: String) = TortavikLensHelper.runIfApplicationIsInitialized {
        if (it.applicationContext != null) {
            appendLog(text, it.applicationContext)
        }
    }

    @JvmStatic
    fun appendLog(text: String, context: Context?) {
        // Logging is off unless the saveLogsIsOn setting is set, and a null context also makes
        // this a no-op.
        if (!TortavikLensHelper.settings.saveLogsIsOn) return
        context ?: return
        try {
            val logFile = FilesHelper.getFileByName(context, FILE_NAME)
            // checks if the file exists
            if (!logFile.exists()) {
                logFile.createNewFile()
            } else {
                // Bytes to megabytes: 600,000 bytes gives about 0.572, which is over 0.5, so the
                // file is restarted. The check runs before writing, so the file can end up
                // slightly over the cap by one entry.
                val fileSize = logFile.length().toDouble() / 1048576
                if (fileSize > MAX_SIZE) {
                    // Delete the file and create a new empty one
                    if (logFile.delete()) {
                        logFile.createNewFile()
                    }
                }
            }

            // Opened in append mode (true), so earlier entries stay; the writer is closed after
            // each entry.
            val buf = BufferedWriter(
                FileWriter(logFile, true)
            )
            // The leading "\n" and the trailing newLine leave a blank line between entries; each
            // entry starts with the server-format date from DateHelper.
            buf.append("\n" + DateHelper.getTodayServerFormat() + " " + text)
            buf.newLine()
            buf.close()
            if (testEnabled) throw IOException()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the log, logcat dump, both copies and all image and video artifacts; a failed delete
     * is only logged through LogHelper, and the method goes on to the next file.
     */
    private fun deleteLogs(context: Context) {
        val fileLogs = FilesHelper.getFileByName(context, FILE_NAME)
        if (fileLogs.exists() && !fileLogs.delete())
            logFileNoDeleted(FILE_NAME)

        val fileLogcat = FilesHelper.getFileByName(context, LOGCAT_NAME)
        if (fileLogcat.exists() && !fileLogcat.delete())
            logFileNoDeleted(LOGCAT_NAME)

        deleteCopyFiles(context)

        val imageFile = FilesHelper.getFileByName(context, IMAGE_ORIGINAL_NAME)
        if (imageFile.exists() && !imageFile.delete())
            logFileNoDeleted(IMAGE_ORIGINAL_NAME)

        val videoFile = FilesHelper.getFileByName(context, VIDEO_NAME)
        if (videoFile.exists() && !videoFile.delete())
            logFileNoDeleted(VIDEO_NAME)

        val imageCroppedFile = FilesHelper.getFileByName(context, IMAGE_CROPPED_NAME)
        if (imageCroppedFile.exists() && !imageCroppedFile.delete())
            logFileNoDeleted(IMAGE_CROPPED_NAME)

        val imageStitchedFile = FilesHelper.getFileByName(context, IMAGE_STITCHED_NAME)
        if (imageStitchedFile.exists() && !imageStitchedFile.delete())
            logFileNoDeleted(IMAGE_STITCHED_NAME)
    }

    /**
     * Deletes the upload copies in the pictures directory, the same files uploadLogDebug and
     * uploadLogConsole delete after sending.
     */
    private fun deleteCopyFiles(context: Context) {
        val fileLogs = FilesHelper.getFileByName(context, FILE_COPY_NAME)
        if (fileLogs.exists() && !fileLogs.delete())
            logFileNoDeleted(FILE_COPY_NAME)

        val fileLogcat = FilesHelper.getFileByName(context, LOGCAT_COPY_NAME)
        if (fileLogcat.exists() && !fileLogcat.delete())
            logFileNoDeleted(LOGCAT_COPY_NAME)
    }

    private fun logFileNoDeleted(fileName: String) {
        LogHelper.d(TAG, "File $fileName was not deleted")
    }

    fun getFileLogs(context: Context): File {
        return FilesHelper.getFileByName(context, FILE_NAME)
    }

    /**
     * Copies the current log into the pictures directory under FILE_COPY_NAME, overwriting any
     * earlier copy. On any exception it returns a new empty temp file whose name starts with
     * FILE_COPY_NAME, so callers always get a File, though it may hold no log text.
     */
    fun getCopyFileLogs(context: Context): File {
        return try {
            val path = FilesHelper.getDirectoryPictures(context)
            val fileLogs = FilesHelper.getFileByName(context, FILE_NAME)
            val fileLogsDebug = File(path, FILE_COPY_NAME)
            fileLogsDebug.createNewFile()
            fileLogs.copyTo(fileLogsDebug, overwrite = true)
            fileLogsDebug

        } catch (e: Exception) {
            File.createTempFile(FILE_COPY_NAME, "")
        }
    }

    /**
     * Same as getCopyFileLogs but for a fresh logcat dump, which getLogCat produces first.
     */
    private fun getCopyFileLogcat(context: Context): File {
        return try {
            val path = FilesHelper.getDirectoryPictures(context)
            val fileLogcat = getLogCat(context)
            val fileLogsDebug = File(path, LOGCAT_COPY_NAME)
            fileLogsDebug.createNewFile()
            fileLogcat.copyTo(fileLogsDebug, overwrite = true)
            fileLogsDebug

        } catch (e: Exception) {
            File.createTempFile(LOGCAT_COPY_NAME, "")
        }
    }

    fun getVideoFile(context: Context): File {
        return FilesHelper.getFileByName(context, VIDEO_NAME)
    }

    fun getImageFile(context: Context): File {
        return FilesHelper.getFileByName(context, IMAGE_ORIGINAL_NAME)
    }

    fun getImageCroppedFile(context: Context): File {
        return FilesHelper.getFileByName(context, IMAGE_CROPPED_NAME)
    }

    fun getImageStitchedFile(context: Context): File {
        return FilesHelper.getFileByName(context, IMAGE_STITCHED_NAME)
    }

    /**
     * Makes sure logcat.txt exists, then runs "logcat -d -f <path>", which dumps the current log
     * buffer to that file and exits. A failure to start the command is printed, and the file is
     * returned either way.
     */
    private fun getLogCat(context: Context): File {
        val fileLogcat = FilesHelper.getFileByName(context, LOGCAT_NAME)
        if (!fileLogcat.exists()) {
            fileLogcat.createNewFile()
        }

        try {
            Runtime.getRuntime().exec("logcat -d -f " + fileLogcat.absolutePath)
            if (testEnabled) throw IOException()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return fileLogcat
    }

    /**
     * Returns the whole log file as text, or "" when reading fails for any reason, including a
     * missing file; the exception is logged through LogHelper.
     */
    fun getStringLogs(context: Context): String {
        try {
            val fileLogs = FilesHelper.getFileByName(context, FILE_NAME)
            if (testEnabled) throw IOException()
            return fileLogs.inputStream().bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            LogHelper.d(TAG, e.stackTraceToString())
        }
        return ""
    }

    /**
     * Shares the artifacts through EmailHelper. The log and logcat URIs are always sent, since
     * getLogCat creates its file, while the images and video are added only if their files exist.
     */
    fun shareDeveloperMultipleLogs(activity: Activity?, context: Context) {
        val fileLogs = getFileLogs(context)
        val imageFile = getImageFile(context)
        val videoFile = getVideoFile(context)
        val fileLogcat = getLogCat(context)
        val imageStitchedFile = getImageStitchedFile(context)
        val imageCroppedFile = getImageCroppedFile(context)
        // The authority packageName + ".provider" must match the FileProvider declared for the
        // app. getUriForFile throws IllegalArgumentException for a file outside its configured
        // paths, and these URIs are built before any existence check.
        val uriLogs = FileProvider.getUriForFile(context, context.packageName + ".provider", fileLogs)
        val uriImageFile = FileProvider.getUriForFile(context, context.packageName + ".provider", imageFile)
        val uriVideoFile = FileProvider.getUriForFile(context, context.packageName + ".provider", videoFile)
        val uriLogcat = FileProvider.getUriForFile(context, context.packageName + ".provider", fileLogcat)
        val uriImageStitchedFile = FileProvider.getUriForFile(context, context.packageName + ".provider", imageStitchedFile)
        val uriImageCroppedFile = FileProvider.getUriForFile(context, context.packageName + ".provider", imageCroppedFile)
        val uris = arrayListOf(uriLogs, uriLogcat)
        if (imageFile.exists())
            uris.add(uriImageFile)
        if (videoFile.exists())
            uris.add(uriVideoFile)
        if (imageStitchedFile.exists())
            uris.add(uriImageStitchedFile)
        if (imageCroppedFile.exists())
            uris.add(uriImageCroppedFile)
        EmailHelper.sendMultipleFile(activity, uris)
    }

    /**
     * "logcat -c" clears the device log buffer, so a later dump from getLogCat holds only output
     * from after the session started.
     */
    private fun cleanLogCat() {
        try {
            ProcessBuilder()
                .command("logcat", "-c")
                .redirectErrorStream(true)
                .start()
            if (testEnabled) throw IOException()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Order matters: logcat is cleared and old files deleted first, so the header lines below open
     * a fresh log. The header is written only when saveLogsIsOn is set, because appendLog checks
     * it.
     */
    fun startNewLogSession(context: Context, tortavikLensSettings: TortavikLensSettings) {
        cleanLogCat()
        deleteLogs(context)
        appendLog("Lens version: " + TortavikLensHelper.versionName + " " + TortavikLensHelper.versionCode, context)
        appendLog("Android OS version: " + Build.VERSION.SDK_INT, context)
        // Lists every static field of android.os.Build by reflection, one "Build.NAME = value"
        // line each. Field.get ignores its argument for static fields, so passing the name string
        // works.
        appendLog(Build::class.java.fields.filter { Modifier.isStatic(it.modifiers) }.joinToString("\n") { "Build.${it.name} = ${it[it.name]}" }, context)
        appendLog("Username: " + HeaderHelper.username, context)
        appendLog("Client id: " + HeaderHelper.clientId, context)
        appendLog("Android id: " + getAndroidId(context), context)
        // Uses the overload without a context, which goes through the application context.
        appendLog("Network: " + NetworkStatus.getNetwork(context))
        appendLog("Url: " + HeaderHelper.getUrl(TortavikLensHelper.settings), context)
        // toString(2) pretty-prints the settings JSON with two-space indents.
        appendLog("TortavikLensSettings: \n" + tortavikLensSettings.toJSONObject().toString(2), context)
    }

    @SuppressLint("HardwareIds")
    private fun getAndroidId(context: Context) = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Uploads run one after another, each started from the previous one's callback: debug log,
     * then console log, then by document type. LONG_RECEIPT adds video and stitched image,
     * CREDIT_CARD adds nothing, and any other type adds original and cropped images. Each step's
     * boolean is ignored, so the chain goes on after a skipped or failed step, and the final
     * callback always receives true.
     */
    fun uploadLogs(context: Context, uploadId: String, documentType: String, callback: (isUploaded: Boolean) -> Unit) {
        uploadLogDebug(context, uploadId) {
            uploadLogConsole(context, uploadId) {
                if (documentType == DocumentType.LONG_RECEIPT.value) {
                    uploadLogVideo(context, uploadId) {
                        uploadImageStitched(context, uploadId) {
                            callback(true)
                        }
                    }
                } else if (documentType == DocumentType.CREDIT_CARD.value) {
                    callback(true)
                } else {
                    uploadImageOriginal(context, uploadId) {
                        uploadImageCropped(context, uploadId) {
                            callback(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads a copy of the debug log when is_log_debug_on is set. With no JSON, no key or a false
     * flag, the callback gets false at once. Otherwise it is called only from the upload listener,
     * which isUpload ensures, so it never fires twice.
     */
    fun uploadLogDebug(context: Context, uploadId: String, callback: (isUploaded: Boolean) -> Unit) {
        var isUpload = false
        val helper = AWSHelper(context, null)
        val prefs = Preferences(context)
        val logs = prefs.getUploadRegionsJson()
        logs?.let {
            // A malformed JSON string makes JSONObject throw JSONException, and that is not caught
            // here.
            val jsonLogs = JSONObject(it)
            if (jsonLogs.has(IS_LOG_DEBUG_ON)) {
                // getBoolean accepts true/false or the strings "true"/"false". For
                // {"is_log_debug_on":1} it throws, and the fallback getInt gives 1 == 1, so the
                // flag is on. A value that is neither boolean nor int throws out of the method.
                val isLogOn = try {
                    jsonLogs.getBoolean(IS_LOG_DEBUG_ON)
                } catch (e: Exception) {
                    jsonLogs.getInt(IS_LOG_DEBUG_ON) == 1
                }
                if (isLogOn) {
                    isUpload = true
                    helper.uploadLogFile(getCopyFileLogs(context), uploadId, HeaderHelper.clientId, HeaderHelper.username, object : UploadDocumentListener {
                        override fun onSuccessUploaded(file: File, pathPrefix: String) {
                            LogHelper.d(TAG, "uploadLogDebug onSuccessUploaded")
                            // The uploaded copy is removed once it has been sent; a failed delete
                            // is only logged.
                            if (!file.delete()) {
                                logFileNoDeleted(file.name)
                            }
                            callback(true)
                        }
                        override fun onErrorUploading(error: String) {
                            LogHelper.d(TAG, "uploadLogDebug onErrorUploading $error")
                            // Calls getCopyFileLogs again, which re-copies the log to the same
                            // pictures path, and deletes the file it returns.
                            if (!getCopyFileLogs(context).delete()) {
                                logFileNoDeleted(FILE_COPY_NAME)
                            }
                            callback(false)
                        }
                    })
                }
            }
        }
        if (!isUpload)
            callback(false)
    }

    /**
     * Same gate and callback rules as uploadLogDebug, keyed by is_log_console_on, sending a fresh
     * logcat copy.
     */
    fun uploadLogConsole(context: Context, uploadId: String, callback: (isUploaded: Boolean) -> Unit) {
        var isUpload = false
        val helper = AWSHelper(context, null)
        val prefs = Preferences(context)
        val logs = prefs.getUploadRegionsJson()
        logs?.let {
            val jsonLogs = JSONObject(it)
            if (jsonLogs.has(IS_LOG_CONSOLE_ON)) {
                val isLogOn = try {
                    jsonLogs.getBoolean(IS_LOG_CONSOLE_ON)
                } catch (e: Exception) {
                    jsonLogs.getInt(IS_LOG_CONSOLE_ON) == 1
                }
                if (isLogOn) {
                    isUpload = true
                    helper.uploadLogFile(getCopyFileLogcat(context), uploadId, HeaderHelper.clientId, HeaderHelper.username, object : UploadDocumentListener {
                        override fun onSuccessUploaded(file: File, pathPrefix: String) {
                            LogHelper.d(TAG, "uploadLogConsole onSuccessUploaded")
                            if (!file.delete()) {
                                logFileNoDeleted(file.name)
                            }
                            callback(true)
                        }
                        override fun onErrorUploading(error: String) {
                            LogHelper.d(TAG, "uploadLogConsole onErrorUploading $error")
                            if (!getCopyFileLogcat(context).delete()) {
                                logFileNoDeleted(LOGCAT_COPY_NAME)
                            }
                            callback(false)
                        }
                    })
                }
            }
        }
        if (!isUpload)
            callback(false)
    }
    /**
     * Uploads the capture video when is_log_video_on is set. Unlike the log copies, the source
     * file is not deleted after upload.
     */
    fun uploadLogVideo(context: Context, uploadId: String, callback: (isUploaded: Boolean) -> Unit) {
        var isUpload = false
        val helper = AWSHelper(context, null)
        val prefs = Preferences(context)
        val logs = prefs.getUploadRegionsJson()
        logs?.let {
            val jsonLogs = JSONObject(it)
            if (jsonLogs.has(IS_LOG_VIDEO_ON)) {
                val isLogOn = try {
                    jsonLogs.getBoolean(IS_LOG_VIDEO_ON)
                } catch (e: Exception) {
                    jsonLogs.getInt(IS_LOG_VIDEO_ON) == 1
                }
                if (isLogOn) {
                    isUpload = true
                    helper.uploadLogFile(getVideoFile(context), uploadId, HeaderHelper.clientId, HeaderHelper.username, object : UploadDocumentListener {
                        override fun onSuccessUploaded(file: File, pathPrefix: String) {
                            LogHelper.d(TAG, "uploadLogVideo onSuccessUploaded")
                            callback(true)
                        }
                        override fun onErrorUploading(error: String) {
                            LogHelper.d(TAG, "uploadLogVideo onErrorUploading $error")
                            callback(false)
                        }
                    })
                }
            }
        }
        if (!isUpload)
            callback(false)
    }

    /**
     * Uploads the stitched image under the is_log_image_stitched_on flag; the file stays in place
     * after upload.
     */
    fun uploadImageStitched(context: Context, uploadId: String, callback: (isUploaded: Boolean) -> Unit) {
        var isUpload = false
        val helper = AWSHelper(context, null)
        val prefs = Preferences(context)
        val logs = prefs.getUploadRegionsJson()
        logs?.let {
            val jsonLogs = JSONObject(it)
            if (jsonLogs.has(IS_LOG_IMAGE_STITCHED_ON)) {
                val isLogOn = try {
                    jsonLogs.getBoolean(IS_LOG_IMAGE_STITCHED_ON)
                } catch (e: Exception) {
                    jsonLogs.getInt(IS_LOG_IMAGE_STITCHED_ON) == 1
                }
                if (isLogOn) {
                    isUpload = true
                    helper.uploadLogFile(getImageStitchedFile(context), uploadId, HeaderHelper.clientId, HeaderHelper.username, object : UploadDocumentListener {
                        override fun onSuccessUploaded(file: File, pathPrefix: String) {
                            LogHelper.d(TAG, "uploadImageStitched onSuccessUploaded")
                            callback(true)
                        }

                        override fun onErrorUploading(error: String) {
                            LogHelper.d(TAG, "uploadImageStitched onErrorUploading $error")
                            callback(false)
                        }
                    })
                }
            }
        }
        if (!isUpload)
            callback(false)
    }

    /**
     * Uploads the original image under the is_log_image_original_on flag; the file stays in place
     * after upload.
     */
    fun uploadImageOriginal(context: Context, uploadId: String, callback: (isUploaded: Boolean) -> Unit) {
        var isUpload = false
        val helper = AWSHelper(context, null)
        val prefs = Preferences(context)
        val logs = prefs.getUploadRegionsJson()
        logs?.let {
            val jsonLogs = JSONObject(it)
            if (jsonLogs.has(IS_LOG_IMAGE_ORIGINAL_ON)) {
                val isLogOn = try {
                    jsonLogs.getBoolean(IS_LOG_IMAGE_ORIGINAL_ON)
                } catch (e: Exception) {
                    jsonLogs.getInt(IS_LOG_IMAGE_ORIGINAL_ON) == 1
                }
                if (isLogOn) {
                    isUpload = true
                    helper.uploadLogFile(getImageFile(context), uploadId, HeaderHelper.clientId, HeaderHelper.username, object : UploadDocumentListener {
                        override fun onSuccessUploaded(file: File, pathPrefix: String) {
                            LogHelper.d(TAG, "uploadImageOriginal onSuccessUploaded")
                            callback(true)
                        }
                        override fun onErrorUploading(error: String) {
                            LogHelper.d(TAG, "uploadImageOriginal onErrorUploading $error")
                            callback(false)
                        }
                    })
                }
            }
        }
        if (!isUpload)
            callback(false)
    }

    /**
     * Uploads the cropped image under the is_log_image_cropped_on flag; the file stays in place
     * after upload.
     */
    fun uploadImageCropped(context: Context, uploadId: String, callback: (isUploaded: Boolean) -> Unit) {
        var isUpload = false
        val helper = AWSHelper(context, null)
        val prefs = Preferences(context)
        val logs = prefs.getUploadRegionsJson()
        logs?.let {
            val jsonLogs = JSONObject(it)
            if (jsonLogs.has(IS_LOG_IMAGE_CROPPED_ON)) {
                val isLogOn = try {
                    jsonLogs.getBoolean(IS_LOG_IMAGE_CROPPED_ON)
                } catch (e: Exception) {
                    jsonLogs.getInt(IS_LOG_IMAGE_CROPPED_ON) == 1
                }
                if (isLogOn) {
                    isUpload = true
                    helper.uploadLogFile(getImageCroppedFile(context), uploadId, HeaderHelper.clientId, HeaderHelper.username, object : UploadDocumentListener {
                        override fun onSuccessUploaded(file: File, pathPrefix: String) {
                            LogHelper.d(TAG, "uploadImageCropped onSuccessUploaded")
                            callback(true)
                        }
                        override fun onErrorUploading(error: String) {
                            LogHelper.d(TAG, "uploadImageCropped onErrorUploading $error")
                            callback(false)
                        }
                    })
                }
            }
        }
        if (!isUpload)
            callback(false)
    }

    /**
     * Sends the image from the last OCR result for feedback. The stored JSON must hold ocr_image
     * (an absolute path), ocr_uuid and ocr_text, and getString throws JSONException if any is
     * missing.
     */
    fun uploadOCRFeedback(context: Context) {
        val helper = AWSHelper(context, null)
        val prefs = Preferences(context)
        val jsonObject = JSONObject(prefs.getLastOCRJson())
        val imageAbsolutePath = jsonObject.getString("ocr_image")
        val imageFile = File(imageAbsolutePath)
        val uuid = jsonObject.getString("ocr_uuid")
        val ocrText = jsonObject.getString("ocr_text")

        // The image is renamed into app storage with the OCR text in its name; for text "123", the
        // file becomes failed_ocr_image_123.jpeg.
        val failedImageFile = FilesHelper.getFileByName(context, "failed_ocr_image_$ocrText.jpeg")
        imageFile.renameTo(failedImageFile)

        // ocr_uuid serves as the upload id, and the outcome is only logged, with no callback to
        // the caller.
        helper.uploadLogFile(failedImageFile, uuid, HeaderHelper.clientId, HeaderHelper.username, object : UploadDocumentListener {
            override fun onSuccessUploaded(file: File, pathPrefix: String) {
                LogHelper.d(TAG, "OCR Feedback onSuccessUploaded")
            }
            override fun onErrorUploading(error: String) {
                LogHelper.d(TAG, "OCR Feedback onErrorUploading $error")
            }
        })
    }
}
