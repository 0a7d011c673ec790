package com.tortavik.lens.opencv

import com.tortavik.lens.helpers.LogHelper

/**
 * Result of the log upload that follows an OCR capture; it is only logged.
 */
object ImageProcessorUploadCallback : (Boolean) -> Unit {
    override fun invoke(isUploaded: Boolean) {
        // A false result is only logged; nothing here retries the upload.
        LogHelper.d("ImageProcessor", "OCR logs uploaded: $isUploaded")
    }
}
