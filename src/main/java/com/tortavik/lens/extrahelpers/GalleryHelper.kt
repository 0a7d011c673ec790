/*
 * Gathers gallery image access: Photo Picker launchers, resolving a content Uri to a file path,
 * loading the newest photo as a scaled and rotated thumbnail, and decoding a Uri into a Bitmap.
 * registerForActivityResult must be called before the fragment reaches STARTED. Create the
 * launcher during fragment setup and later pass it to requestGallery. The loaders catch
 * exceptions, log them and return null instead of throwing.
 */
package com.tortavik.lens.extrahelpers

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

import com.tortavik.lens.helpers.BitmapHelper
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.TortavikLensHelper

import java.io.File

internal object GalleryHelper {


    /**
     * When multi-selection is on, packageMaxScans must be non-null, or `!!` throws.
     * PickMultipleVisualMedia also requires a maximum greater than 1.
     */
    fun createImagePickerLauncher(fragment: Fragment, resultsCallback: (List<Uri>) -> Unit): ActivityResultLauncher<PickVisualMediaRequest> {
        if (TortavikLensHelper.settings.galleryMultipleSelectionIsOn) {
            return  fragment.registerForActivityResult(
                ActivityResultContracts.PickMultipleVisualMedia(TortavikLensHelper.settings.packageMaxScans!!)
            ) { uris ->
                resultsCallback(uris)
            }
        }
        // A cancelled single pick yields a null Uri. listOfNotNull turns that into an empty list,
        // so the callback always receives a list.
        return fragment.registerForActivityResult(
            ActivityResultContracts.PickVisualMedia()
        ) { uri ->
            resultsCallback(listOfNotNull(uri))
        }

    }

    /**
     * A null launcher makes this a no-op. The request always limits the picker to images.
     */
    fun requestGallery(fragment: Fragment, launcher: ActivityResultLauncher<PickVisualMediaRequest>?) {
        launcher?.apply {
            launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }


    /**
     * Reads the DATA column of the first row. If the resolver returns no cursor, it falls back to
     * the Uri's own path. getColumnIndexOrThrow throws if the provider lacks that column.
     */
    fun getPath(activity: Activity, uri: Uri?): String? {
        if (uri != null) {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = activity.contentResolver
                .query(uri, projection, null, null, null)
            if (cursor != null) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                val path = cursor.getString(columnIndex)
                cursor.close()
                return path
            } else {
                return uri.path
            }
        } else {
            return null
        }
    }

    /**
     * Returns null below Android Q without querying. Otherwise it takes the newest image by
     * DATE_TAKEN. Any exception, such as a non-numeric orientation, is logged and gives null.
     */
    fun getLastImageTakenByUser(context: Context): Bitmap? {
        try {
            val projection: Array<String?> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf<String?>(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.ORIENTATION
                )
            } else {
                return null
            }
            val orderBy = MediaStore.Images.Media.DATE_TAKEN
            val cursor: Cursor? = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                "$orderBy DESC"
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Columns are read by position, so 1 (DATA) and 5 (ORIENTATION) depend on the
                    // projection order above.
                    val imageLocation: String = cursor.getString(1)
                    val imageOrientation: String = cursor.getString(5)
                    LogHelper.d("GalleryHelper", "imageOrientation: $imageOrientation")
                    val imageFile = File(imageLocation)
                    if (imageFile.exists()) {
                        cursor.close()
                        val scaledBitmap = BitmapHelper.createScaledBitmap(BitmapFactory.decodeFile(imageFile.absolutePath)!!, 100f)
                        return BitmapHelper.rotateBitmap(scaledBitmap, imageOrientation.toFloat())
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.d("GalleryHelper", e.message.orEmpty())
        }
        return null
    }
    /**
     * Decode failures that surface as exceptions are logged, and null is returned.
     */
    fun getBitmap(context: Context, uri: Uri): Bitmap? {
        return try {
            val source = ImageDecoder.createSource(context.contentResolver, uri)

            ImageDecoder.decodeBitmap(source)
        } catch (e: Exception) {
            LogHelper.d("GalleryHelper", e.message.orEmpty())
            null
        }
    }
}
