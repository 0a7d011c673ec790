/*
 * Checks OpenCV's Android Utils conversions on a 3x2 ARGB bitmap: bitmapToMat must give a
 * four-channel 8-bit Mat in RGBA order, and matToBitmap must restore every pixel exactly.
 */
package com.tortavik.lens.opencv

import android.graphics.Bitmap
import android.graphics.Color

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapMatConversionTest {

    @Test
    fun bitmapToMatAndBackKeepsPixels() {
        // The native library must load before any Mat is created.
        assertTrue(OpenCVLoader.initDebug())
        val colors = intArrayOf(
            Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, Color.rgb(12, 200, 99),
        )
        val bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)
        // With a stride of 3, the pixels fill row by row: red, green and blue on the top row, then
        // white, black and the custom color below.
        bitmap.setPixels(colors, 0, 3, 0, 0, 3, 2)

        val mat = Mat()
        Utils.bitmapToMat(bitmap, mat)
        val back = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(mat, back)

        // RGBA order, as OpenCV's Android Utils gives it
        assertEquals(CvType.CV_8UC4, mat.type())
        // The red pixel at (0, 0) is 255, 0, 0, 255; a delta of 0 makes the comparison exact.
        assertArrayEquals(doubleArrayOf(255.0, 0.0, 0.0, 255.0), mat.get(0, 0), 0.0)
        val pixels = IntArray(6)
        back.getPixels(pixels, 0, 3, 0, 0, 3, 2)
        // Every color is fully opaque, so an exact match is expected after the round trip.
        assertArrayEquals(colors, pixels)
    }
}
