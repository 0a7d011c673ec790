package com.tortavik.lens.cpp

import android.graphics.Bitmap
import kotlin.math.ceil

object BitmapGPUHelper {

    /**
     * Creates a NV21 byte array representing the passed image bitmap
     *
     * @param bitmap the bitmap to convert
     * @return a ByteArray representing the same content of the bitmap in YUV format
     */
    fun bitmapToByteArrayYUV(
        bitmap: Bitmap
    ): ByteArray {
        // Recycles the passed bitmap as a side effect.
        return bitmapToNv21(bitmap.width, bitmap.height, bitmap)
    }

    // region Private methods
    /**
     * Creates a NV21 byte array representing the passed image bitmap and recycles the bitmap
     *
     * @param inputWidth width of the bitmap and of the NV21 byte array
     * @param inputHeight height of the bitmap and of the NV21 byte array
     * @param scaled the bitmap to convert
     * @return a ByteArray representing the same content of the bitmap in YUV format
     */
    private fun bitmapToNv21(
        inputWidth: Int,
        inputHeight: Int,
        scaled: Bitmap
    ): ByteArray {
        val argb = IntArray(inputWidth * inputHeight)

        // Stride equals width, so argb holds rows packed back to back with no padding.
        scaled.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight)

        // Sized as a full Y plane plus one V,U pair per 2x2 block, rounded up for odd sizes.
        // Example: 5x3 gives 15 + 2*2*3 = 27 bytes.
        val yuv = ByteArray(
            inputWidth * inputHeight +
                    2 * ceil(inputHeight / 2.0).toInt() * ceil(inputWidth / 2.0).toInt()
        )
        encodeYUV420SP(yuv, argb, inputWidth, inputHeight)

        // The bitmap is recycled here, so callers must not draw or read its pixels after
        // conversion. Width and height can still be read.
        scaled.recycle()

        return yuv
    }

    /**
     * Encodes ARGB pixels into a YUV420SP (NV21) byte array
     *
     * @param yuv420sp target YUV byte array
     * @param argb ARGB pixels of the image
     * @param width image width in pixels
     * @param height image height in pixels
     */
    private fun encodeYUV420SP(
        yuv420sp: ByteArray,
        argb: IntArray,
        width: Int,
        height: Int
    ) {
        var yIndex = 0
        // Chroma starts right after the width*height luma bytes.
        var uvIndex = width * height

        var r: Int
        var g: Int
        var b: Int

        var y: Int
        var u: Int
        var v: Int

        var index = 0

        for (j in 0 until height) {
            for (i in 0 until width) {

                // Alpha is dropped. Masking before the shift keeps the sign bit of the ARGB int
                // out of the channel value.
                r = argb[index] and 0xff0000 shr 16
                g = argb[index] and 0xff00 shr 8
                b = argb[index] and 0xff shr 0

                // well known RGB to YUV algorithm
                y = ((66 * r + 129 * g + 25 * b + 128 shr 8) + 16)
                // Integer BT.601 limited-range coefficients. Adding 128 before the shift rounds,
                // and the result is clamped to 0..255 when it is stored.
                u = ((-38 * r - 74 * g + 112 * b + 128 shr 8) + 128)
                v = ((112 * r - 94 * g - 18 * b + 128 shr 8) + 128)

                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.
                yuv420sp[yIndex++] =
                    (if (y < 0) 0 else if (y > 255) 255 else y).toByte()
                // Chroma is written only on even rows and at even flat indexes. With an odd width
                // the flat index parity flips from row to row, so some even rows emit fewer VU
                // pairs than the buffer reserves.
                if (j % 2 == 0 && index % 2 == 0) {
                    // NV21 stores V before U in each interleaved pair, unlike NV12.
                    yuv420sp[uvIndex++] =
                        (if (v < 0) 0 else if (v > 255) 255 else v).toByte()
                    yuv420sp[uvIndex++] =
                        (if (u < 0) 0 else if (u > 255) 255 else u).toByte()
                }

                index++
            }
        }
    }
    //endregion
}
