/*
 * Rotates an image file in place by 90 degrees: decodes it, draws a rotated copy through a Matrix,
 * recycles the source, then writes the copy back to the same path as JPEG at quality 95.
 */
package com.tortavik.lens.helpers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.FileOutputStream

internal class RotateImageTaskHelper(private val imageFilePath: String) {

    fun doInBackground(): Void? {
        val matrix = Matrix().apply { setRotate(ROTATION_ANGLE) }
        val bitmap = BitmapFactory.decodeFile(imageFilePath)
        // With a 90 degree turn, width and height swap, so 4000x3000 becomes 3000x4000.
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
        bitmap.recycle()
        val out = FileOutputStream(imageFilePath)
        rotated.compress(Bitmap.CompressFormat.JPEG, 95, out)
        rotated.recycle()
        System.gc()
        return null
    }

    companion object {
        private const val ROTATION_ANGLE = 90f
    }
}
