package com.tortavik.lens.opencv

import android.graphics.Bitmap
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.Frame

/**
 * Parameters for OpenCV Image Processor
 *
 *
 * @param frame   Input Frame wrapper
 * @param bitmap    Input Bitmap frame
 * @param bitmaps   Input Bitmap frames
 * @param documentType Type of document to receive
 * @param isAutoCropped whether the frame was auto cropped
 * @param isAutoCapture whether the frame came from auto capture
 */
data class ImageProcessorParams(
    val frame: Frame? = null,
    val bitmap: Bitmap? = null,
    val bitmaps: List<Bitmap>? = null,
    val documentType: DocumentType = DocumentType.RECEIPT,
    val isAutoCropped: Boolean = false,
    val isAutoCapture: Boolean = false
)
