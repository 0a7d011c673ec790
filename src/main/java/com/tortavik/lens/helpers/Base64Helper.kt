/*
 * Turns files into Base64 text in three ways: the raw bytes, the raw bytes with a fallback to a
 * half-scale JPEG when the text is too long, and a fixed-height JPEG thumbnail. All three use
 * Base64.DEFAULT, which also puts line breaks into the output.
 */
package com.tortavik.lens.helpers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File

internal object Base64Helper {
    /**
     * The limit counts Base64 characters; because Base64 produces 4 characters for every 3 bytes,
     * 1900000 characters come from roughly 1.4 MB of input.
     */
    private const val BASE64_MAX_SIZE = 1900000 // near 2MB in base64
    private const val THUMB_HEIGHT = 200

    fun encoder(filePath: String): String {

        val file = File(filePath)
        val bytes = file.readBytes()

        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    fun encoderCompress(filePath: String): String {

        val file = File(filePath)

        var base64 = Base64.encodeToString(file.readBytes(), Base64.DEFAULT)


        if (base64.length < BASE64_MAX_SIZE) {
            return base64
        }

        // load bitmap at 1/2 of scale
        val options = BitmapFactory.Options()
        // A sample size of 2 halves each side, so 4000×3000 decodes as 2000×1500; the re-encoded
        // result is returned without being checked against the limit again.
        options.inSampleSize = 2

        val bitmap = BitmapFactory.decodeFile( filePath, options )

        val baos = ByteArrayOutputStream()

        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos)
        val bytes = baos.toByteArray()

        base64 = Base64.encodeToString (bytes, Base64.DEFAULT)
        return base64
    }

    fun encoderThumbnail(filePath: String): String {

        return try {
            val bitmap =BitmapFactory.decodeFile(filePath)

            // high quality thumbnails use twice the height
            val thumbHeight =
                if (TortavikLensHelper.getSettings().highQualityThumbnail) THUMB_HEIGHT * 2
                else THUMB_HEIGHT

            // The width keeps the aspect ratio through integer math, multiplying before dividing:
            // 4000×3000 at a height of 200 gives 4000 × 200 / 3000 = 266.
            val ratioX = bitmap.width * thumbHeight / bitmap.height
            val thumbImage = ThumbnailUtils.extractThumbnail(bitmap, ratioX, thumbHeight)

            val baos = ByteArrayOutputStream()

            thumbImage.compress(Bitmap.CompressFormat.JPEG, 95, baos)
            val bytes = baos.toByteArray()
            Base64.encodeToString(bytes, Base64.DEFAULT)
        } catch (e: Exception) {
            LogHelper.e("ThumbnailHelper", "encoderThumbnail(): ${e.stackTraceToString()}")
            ""
        }
    }
}
