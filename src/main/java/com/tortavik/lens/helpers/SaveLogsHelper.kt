/*
 * Copies images from the capture flow to debug files, but only while settings.saveLogsIsOn is
 * true; otherwise each call returns without reading or writing anything. Each kind of image goes
 * to its own constant file name through BitmapHelper.saveBitmap.
 */
package com.tortavik.lens.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Save Logs Helper
 * object to encapsulate functionality to save debug images on the device when log saving is on.
 */
internal object SaveLogsHelper {


    /**
     * Loads the image back from the app file named fileName before copying it.
     */
    fun saveStitchedImage(context: Context, fileName: String) {
        val mustSaveImages = TortavikLensHelper.settings.saveLogsIsOn
        if (mustSaveImages) {
            val bitmap = BitmapHelper.fileToBitmap(FilesHelper.getFileByName(context, fileName))
            BitmapHelper.saveBitmap(bitmap, "tortavik_logs_stitched.jpeg", context)
        }
    }

    /**
     * Same steps as saveStitchedImage, with a different target name.
     */
    fun saveCroppedImage(context: Context, fileName: String) {
        val mustSaveImages = TortavikLensHelper.settings.saveLogsIsOn
        if (mustSaveImages) {
            val bitmap = BitmapHelper.fileToBitmap(FilesHelper.getFileByName(context, fileName))
            BitmapHelper.saveBitmap(bitmap, "tortavik_logs_cropped.jpeg", context)
        }
    }

    fun saveOriginalImage(context: Context, bitmap: Bitmap) {
        val mustSaveImages = TortavikLensHelper.settings.saveLogsIsOn
        if (mustSaveImages) {
            BitmapHelper.saveBitmap(bitmap, "tortavik_logs_original.jpeg", context)
        }
    }

    /**
     * The JPEG bytes are decoded first; when decodeByteArray returns null because the data cannot
     * be decoded, nothing is saved.
     */
    fun saveOriginalImage(context: Context, jpegByteArray: ByteArray) {
        val mustSaveImages = TortavikLensHelper.settings.saveLogsIsOn
        if (mustSaveImages) {
            BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.size, BitmapFactory.Options())?.let { bitmap ->
                BitmapHelper.saveBitmap(bitmap, "tortavik_logs_original.jpeg", context)
            }
        }
    }
}
