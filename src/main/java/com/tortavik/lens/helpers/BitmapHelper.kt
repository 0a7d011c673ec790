/*
 * Holds bitmap utilities: turning raw frame pixels into a bitmap, scaling down to a maximum side,
 * rotating, and writing or encoding as JPEG. createImage decodes a file and saves it under a
 * rotating name image_N.jpg, where N cycles through a bound taken from packageMaxScans, which
 * defaults to 9. MAX_SIZE and imageIndex are mutable state shared by every caller of this object.
 * saveBitmap and bitmapToJPEGByteArray recycle the bitmap they are given, so callers must not use
 * it afterwards.
 */
package com.tortavik.lens.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.Locale
import kotlin.math.max

internal object BitmapHelper {

    private const val TAG = "BitmapHelper"
    /**
     * This is mutable, so any change affects every later createScaled call.
     */
    var MAX_SIZE = 2000f

    private const val IMAGE_NAME = "image_%d.jpg"

    private const val ERROR_SAVING_BITMAP = "Error saving the bitmap"
    private const val ERROR_DECODING_FILE_TO_GENERATE_BITMAP = "Error decoding file to generate a bitmap"
    private const val ERROR = "Error:"
    private const val DEFAULT_BITMAP_SIZE = 100
    var imageIndex = 0

    class ScaledBitmapResult (val scale: Double, val bitmap: Bitmap)

    fun frameARGBToBitmap(frame: Frame): Bitmap {
        /**
         * copyPixelsFromBuffer copies the bytes unchanged, so frame.data must hold at least width
         * × height × 4 bytes in the bitmap's memory order, or the call throws.
         */
        val rgbaArray = frame.data
        val bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        val byteBuffer = ByteBuffer.wrap(rgbaArray)
        bitmap.copyPixelsFromBuffer(byteBuffer)
        return bitmap
    }

    fun createImage(filePath: String, context: Context): String {
        // A file that can't be decoded gives an empty string instead of a path.
        val bitmap = BitmapFactory.decodeFile(filePath) ?: return ""
        val task = SaveBitmapTaskHelper(context, bitmap).apply {
            this.fileName = getNextImageName()
        }
        // doInBackground is called directly rather than scheduled, and the name it returns is used
        // to find the saved file.
        val fileName = task.doInBackground()
        val file = FilesHelper.getFileByName(context, fileName)
        return file.path
    }

    private fun getNextImageName(): String {
        //Change me to -> %03d if needed
        val name = String.format(Locale.getDefault(), IMAGE_NAME, imageIndex++)

        val maxImages =
            TortavikLensHelper.getSettings().packageMaxScans ?: 9

        // With a bound of 9, the names run from image_0 to image_9 and then wrap back to image_0,
        // so at most 10 files are in use and older ones are overwritten.
        if (imageIndex > maxImages) {
            imageIndex = 0
        }
        return name
    }

    fun createScaled(bitmap: Bitmap): ScaledBitmapResult {
        var bitmapScaled = bitmap
        val maxOfHeightWidth = max(bitmap.height, bitmap.width) //get the max of width or height

        var resizeScale: Double = 1.0
        // Example: for 4000×3000 with MAX_SIZE 2000 the scale is 0.5 and the result is 2000×1500;
        // when no scaling is needed, the scale is 1.0 and the input bitmap itself is returned.
        if (maxOfHeightWidth > MAX_SIZE) {
            resizeScale = MAX_SIZE.toDouble() / maxOfHeightWidth

            bitmapScaled = Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * resizeScale).toInt(),
                (bitmap.height * resizeScale).toInt(),
                false
            )
        }

        return ScaledBitmapResult(resizeScale, bitmapScaled)
    }

    /**
     * Works like createScaled, but takes the limit as a parameter and returns only the bitmap.
     */
    fun createScaledBitmap (bitmap: Bitmap, maxResolution: Float) : Bitmap {
        var scaledBitmap = bitmap
        var maxInputSizeSide = max(bitmap.height, bitmap.width).toFloat()

        if (maxInputSizeSide > maxResolution){
            val scaleBy = maxResolution / maxInputSizeSide
            scaledBitmap =
                Bitmap.createScaledBitmap(
                    bitmap, (bitmap.width * scaleBy).toInt(), (bitmap.height * scaleBy).toInt(), false
                )
        }
        return scaledBitmap
    }

    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap{
        val matrix = Matrix()
        matrix.postRotate((degrees))

        // Filtering is turned on for smoother output, and an angle that isn't a multiple of 90
        // makes the result larger than the source.
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )
    }

    fun saveBitmap(bitmap: Bitmap, fileName: String, context: Context) {
        try {
            val filePath = FilesHelper.getFileByName(context, fileName)

            // The stream is closed once the bitmap is written.
            FileOutputStream(filePath, false).use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            }
            // The bitmap is recycled only after a successful write; if writing fails, the error is
            // only logged.
            bitmap.recycle()

        } catch (e: Exception) {
            LogHelper.d(TAG, ERROR_SAVING_BITMAP)
        }

    }

    fun fileToBitmap(file: File): Bitmap {
        return try {
            // !! turns a null decode into an exception, so the catch returns a blank 100×100
            // bitmap.
            BitmapFactory.decodeFile(file.absolutePath)!!
        } catch (e: Exception) {
            LogHelper.d(TAG, ERROR_DECODING_FILE_TO_GENERATE_BITMAP)
            Bitmap.createBitmap(
                DEFAULT_BITMAP_SIZE,
                DEFAULT_BITMAP_SIZE,
                Bitmap.Config.ARGB_8888
            )
        }
    }

    /**
     * bitmapToJPEGByteArray: helper function that creates a byteArray to transform it to
     * jpeg format, and then the given bitmap is recycled.
     */
    fun bitmapToJPEGByteArray(bitmap: Bitmap) : ByteArray{
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val jpegByteArray = byteArrayOutputStream.toByteArray()
        // The bitmap is recycled only after its bytes have been copied out.
        bitmap.recycle()
        return jpegByteArray
    }
}
