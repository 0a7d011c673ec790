package com.tortavik.lens.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import java.io.ByteArrayOutputStream

object ThumbnailHelper {
    const val TAG = "ThumbnailHelper"
    private const val THUMB_HEIGHT = 200
    private const val THUMB_NAME = "thumbnail.jpg"

    /**
     * Creates a thumbnail for the given image file
     *
     * @param filePath full name of the file
     * @param context app context
     * @return path of the saved thumbnail, or an empty string on failure
     */
    fun createThumbnail(filePath: String, context: Context) : String {
        try {
            // decodeFile returns null for an unreadable file, and the width access below then
            // throws into the catch, which returns "".
            var bitmap = BitmapFactory.decodeFile(filePath)
            var thumbnailHeight = THUMB_HEIGHT
            if (TortavikLensHelper.settings.highQualityThumbnail){
                // Example: an 800x600 image gives a 266x200 thumbnail, or 533x400 in high quality,
                // keeping the aspect ratio.
                thumbnailHeight *= 2
            }
            bitmap = ThumbnailUtils.extractThumbnail(
                bitmap, bitmap.width * thumbnailHeight / bitmap.height, thumbnailHeight
            )
            val stream = ByteArrayOutputStream()

            bitmap?.compress(
                Bitmap.CompressFormat.JPEG,
                95,
                stream
            ) ?: return ""

            // Every thumbnail is saved under the same name, so each call overwrites the previous
            // one.
            BitmapHelper.saveBitmap(bitmap, THUMB_NAME, context)

            return FilesHelper.getFileByName(context, THUMB_NAME).path

        }catch (e: Exception){
            LogHelper.e(TAG, "createThumbnail(): ${e.stackTraceToString()}")
            return ""
        }
    }
}
