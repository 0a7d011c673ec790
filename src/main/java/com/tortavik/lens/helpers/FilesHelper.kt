/*
 * Finds the app's picture directory and copies images into the device gallery. Storage roots come
 * from getFilesDir, which uses app-specific external storage only when write permission is
 * granted. getFileDirectoryPictures builds on it, and getDirectoryPictures and getFileByName
 * resolve their paths through it. Gallery backup depends on a preference and the device name; it
 * copies a file into the pictures directory with a gallery suffix, then registers the copy through
 * MediaStore. The mutable test fields send these methods into their failure branches.
 */
package com.tortavik.lens.helpers

import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import com.tortavik.lens.helpers.preferences.Preferences
import java.io.File
import java.io.IOException

object FilesHelper {

    const val TAG = "FilesHelper"

    private const val GALLERY = "_gallery.jpg"
    private const val JPEG_EXTENSION = ".jpeg"
    private const val IMAGE_JPEG_TYPE = "image/jpeg"
    private const val LOG_IMAGE_SCAN_COMPLETED = "Image scan completed"
    private const val LOG_EXCEPTION = "Exception:"
    private const val ALCATEL_3V = "Alcatel 3V"
    private const val SIZE_MB: Long = 1024 * 1024
    private const val SIZE_KB: Long = 1024

    //fun available only to unit test
    var testException = false
    /**
     * Values 1 to 4 each force one branch: 1 fails right after the copy, 2 takes the pre-Q path, 3
     * forces the directory fallback, and 4 fails after the MediaStore update.
     */
    var testCaseEnabled = 0

    /**
     * Gets the mediaStorageDir path.
     *
     */
    private fun getFileDirectoryPictures(
        context: Context,
        fileType: String? = Environment.DIRECTORY_PICTURES
    ): File {
        // Builds the directory by hand when getFilesDir returns null, which getExternalFilesDir
        // can do when external storage is unavailable.
        var mediaStorageDir = getFilesDir(context, fileType)
        if (testCaseEnabled == 3) mediaStorageDir = null
        if (mediaStorageDir == null) try {
            val root = getFilesDir(context, null).toString()
            mediaStorageDir = File(
                root +
                        when (fileType) {
                            null -> ""
                            else -> "${fileType}/"
                        }
            )
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs()
            }
            if (testException) throw IOException()
        } catch (e: Exception) {
            // Any exception here, including the forced one, leaves a relative File named after the
            // pictures directory constant.
            mediaStorageDir = File(Environment.DIRECTORY_PICTURES)
        }
        // The value is non-null here because the fallback branch and the catch branch both assign
        // it.
        return mediaStorageDir!!
    }

    fun getDirectoryPictures(context: Context): String {
        return getFileDirectoryPictures(context).absolutePath
    }

    fun getFileByName(context: Context, fileName: String): File {
        // Joins the name to the directory as a string, so "scan.jpeg" resolves to that file inside
        // the pictures directory.
        return File("${getFileDirectoryPictures(context)}/$fileName")
    }

    fun addImageToGallery(file: File, context: Context) {
        // Backup happens only when the user preference is on and the device name does not contain
        // the excluded model string.
        if (Preferences(context).backUpImageInGallery &&
            !DeviceHelper().deviceName.contains(ALCATEL_3V)
        ) {
            saveImageOnDevice(file, context)
        }
    }

    fun backUpImagesOnGallery(context: Context, files: Array<String>) {
        if (Preferences(context).backUpImageInGallery &&
            !DeviceHelper().deviceName.contains(ALCATEL_3V)
        ) {
            files.forEach {
                val file = getFileByName(context, it)
                // Names with no matching file in the pictures directory are skipped without any
                // log.
                if (file.exists()) {
                    saveImageOnDevice(file, context)
                }
            }
        }
    }

    /* Save a copy of the image in the pictures directory and register it in the gallery*/
    private fun saveImageOnDevice(file: File, context: Context) {
        // The copy replaces ".jpeg" with a "_gallery.jpg" suffix; other names get the suffix in
        // place of their extension, so the copy never shares the name of the original.
        val galleryFile = File(
            getDirectoryPictures(context),
            if (file.name.contains(JPEG_EXTENSION)) file.name.replace(JPEG_EXTENSION, GALLERY)
            else file.nameWithoutExtension + GALLERY
        )
        // Only IOException is caught here, and it ends the backup with no gallery entry; the
        // MediaStore helpers catch their own errors.
        try {
            galleryFile.createNewFile()
            // Overwrite must be true because createNewFile has just made an empty file at the
            // target, and a copy left by an earlier backup must also be replaced.
            file.copyTo(galleryFile, true)
            if (testCaseEnabled == 1) throw IOException()
            val values = ContentValues()

            // Android Q and later register the copy through a pending insert. Older versions, or
            // testCaseEnabled 2, use the file path column instead.
            if (checkAndroidVersionQ()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    updateContentValues(values, galleryFile, context)
                }
            } else {
                updateContentValuesOldVersion(values, galleryFile, context)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }
    }

    fun getAvailableSpaceInMB(context: Context): Long {
        var availableSpace: Long = 0
        getFilesDir(context, null)?.let { file ->
            val stat = StatFs(file.path)
            // Integer division truncates, so 4096-byte blocks times 512000 free blocks gives
            // 2097152000 bytes, which is 2000 MB.
            val bytesAvailable = (stat.blockSizeLong * stat.availableBlocksLong)
            availableSpace = bytesAvailable / SIZE_MB
        }
        return availableSpace
    }

    private fun updateContentValues(values: ContentValues, galleryFile: File, context: Context) {
        var uri: Uri? = null
        try {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, galleryFile.name)
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
            // IS_PENDING keeps the new entry hidden from other apps until its bytes are written;
            // it is cleared below once the copy finishes.
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, true)
            uri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            ) // first insert values into android


            // If insert returns null, nothing is copied, and the uri!! below throws into the
            // catch.
            uri?.let { uri ->
                val outputStream = context.contentResolver.openOutputStream(uri)
                galleryFile.inputStream().use { inputStream ->
                    inputStream.copyTo(outputStream!!)
                }
            }
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, false)
            context.contentResolver.update(uri!!, values, null, null)
            if (testCaseEnabled == 4) throw IOException()
        } catch (e: Exception) {
            LogHelper.e(TAG, LOG_EXCEPTION, e)
            // Deleting the inserted row on any failure removes the pending or partly written
            // gallery entry.
            uri?.let { context.contentResolver.delete(it, null, null) }
        }
    }


    private fun updateContentValuesOldVersion(values: ContentValues, galleryFile: File, context: Context) {
        var uri: Uri? = null
        try {
            // In normal use this path runs only before Q, so DATE_TAKEN is set only when
            // testCaseEnabled 2 forces this path on a newer device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
            }
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, IMAGE_JPEG_TYPE)
            // DATA gives older media stores the file's location. The scan afterwards asks the
            // media scanner to index the file so it shows in the gallery.
            values.put(MediaStore.Images.Media.DATA, galleryFile.absolutePath)

            uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            /*refresh gallery if is possible*/
            MediaScannerConnection.scanFile(
                context,
                arrayOf(galleryFile.absolutePath),
                arrayOf(IMAGE_JPEG_TYPE)
            ) { _, _ ->
                LogHelper.d(TAG, LOG_IMAGE_SCAN_COMPLETED)
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, LOG_EXCEPTION, e)

            uri?.let { context.contentResolver.delete(it, null, null) }
        }
    }

    private fun checkAndroidVersionQ(): Boolean {
        return testCaseEnabled != 2 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    }

    /**
     * Returns null only when getExternalFilesDir does, which can happen when external storage is
     * not mounted. A null type gives the root of the chosen directory.
     */
    fun getFilesDir(context: Context, type: String?): File? {
        return if (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED) {
            context.getExternalFilesDir(type)
        } else {
            context.filesDir
        }
    }


}
