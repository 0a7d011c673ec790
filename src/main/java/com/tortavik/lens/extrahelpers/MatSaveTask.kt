package com.tortavik.lens.extrahelpers

import android.content.Context
import android.graphics.Bitmap
import com.tortavik.lens.helpers.SaveMatTaskCommonCodeHelper
import org.opencv.android.Utils
import org.opencv.core.Mat
import java.util.UUID

/**
 * Task used for saving a Mat (gray, RGB or RGBA) as a JPEG file; returns the file name.
 */
class MatSaveTask(
    private val context: Context,
    private val mat: Mat) {

    /**
     * Runs on the calling thread; the bitmap is cols × rows.
     */
    fun doInBackground(): String {
        val bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888)
        // Utils.matToBitmap accepts 8-bit Mats of 1, 3 or 4 channels; any other type throws.
        Utils.matToBitmap(mat, bitmap)
        // A 16-character random name plus ".jpeg", as SaveBitmapTaskHelper names its files.
        val fileName = UUID.randomUUID().toString()
            .substring(0, 16)
            .plus(".jpeg")
        SaveMatTaskCommonCodeHelper.compressBitmapToSize(context, bitmap, fileName)
        return fileName
    }

    companion object {
        fun saveMat(context: Context, mat: Mat): String = MatSaveTask(context, mat).doInBackground()
    }
}
