/*
 * Decodes image files into bitmaps, downsampling large ones by a power of two, and shows them in
 * an ImageView from a background thread. decodeFile reads each file twice: first for bounds only,
 * then for pixels with the chosen inSampleSize. enableScale flips a shared flag that affects every
 * later decode.
 */
package com.tortavik.lens.helpers

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.File
import java.io.FileInputStream

object ImageViewHelper {
    private const val LOG_IMAGE_HELPER = "ImageHelper"
    private const val LOG_ERROR = "Error"

    private var IMAGE_MAX_WIDTH = 1024
    private var IMAGE_MAX_HEIGHT = 768
    private var scaleEnable = false

    @Throws(Exception::class)
    fun decodeFile(file: File): Bitmap? {
        val o = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        var inputStream = FileInputStream(file)
        // A bounds-only decode loads no pixels and sets only outWidth and outHeight; a stream
        // cannot be reread, so a new one is opened for the second pass.
        BitmapFactory.decodeStream(inputStream, null, o)
        inputStream.close()

        val max = Math.max(IMAGE_MAX_HEIGHT, IMAGE_MAX_WIDTH)
        var scale = 1
        // && binds before ||, so width over 1024 always scales but height over 768 scales only
        // with scaleEnable. Scale is 2^ceil(log2(largest side / 1024)): 3000 wide gives
        // ceil(1.55)=2, so 4; a height-only trigger with the larger side at most 1024 gives scale
        // 1.
        if ((scaleEnable && o.outHeight > IMAGE_MAX_HEIGHT) || o.outWidth > IMAGE_MAX_WIDTH) {
            scale = Math.pow(
                2.0, Math.ceil(
                    Math.log(
                        max / Math.max(
                            o.outHeight, o.outWidth
                        ).toDouble()
                    ) /
                            Math.log(0.5)
                ).toInt().toDouble()
            ).toInt()
        }

        val o2 = BitmapFactory.Options().apply {
            inSampleSize = scale
        }
        inputStream = FileInputStream(file)
        val b = BitmapFactory.decodeStream(inputStream, null, o2)
        inputStream.close()

        return b
    }

    /**
     * Exceptions are printed on the worker thread; a null bitmap or a non-Activity context is
     * logged and leaves the ImageView unchanged.
     */
    fun loadImage(context: Context, imageView: ImageView, file: File) {
        Thread {
            try {
                decodeFile(file)?.let { bitmap ->
                    (context as? Activity)?.run {
                        runOnUiThread {
                            imageView.setImageBitmap(bitmap)
                        }
                    } ?: run {
                        LogHelper.d(LOG_IMAGE_HELPER, LOG_ERROR)
                    }
                } ?: run {
                    LogHelper.d(LOG_IMAGE_HELPER, LOG_ERROR)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    fun enableScale(enabled: Boolean){
        scaleEnable = enabled
    }
}
