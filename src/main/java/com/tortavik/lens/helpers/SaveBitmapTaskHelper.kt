/*
 * Writes a bitmap to an app file through compressBitmapToSize and returns its name, which is the
 * preset fileName or else a generated one; that helper recycles the bitmap afterwards.
 */
package com.tortavik.lens.helpers

import android.content.Context
import android.graphics.Bitmap
import java.util.UUID

/**
 * Task used for converting bitmap to file.
 */
internal class SaveBitmapTaskHelper(
    private val context: Context,
    private var bitmap: Bitmap) {

    var fileName: String? = null

    fun doInBackground(): String {
        fileName?.let {
            SaveMatTaskCommonCodeHelper.compressBitmapToSize(context, bitmap, it)
        } ?: kotlin.run {
            // The 16-character prefix is 8 hex digits, hyphen, 4 hex digits, hyphen, 2 hex digits.
            fileName = UUID.randomUUID().toString()
                .substring(0, 16)
                .plus(".jpeg")

            SaveMatTaskCommonCodeHelper.compressBitmapToSize(context, bitmap, fileName!!)
        }

        return fileName!!
    }

}
