package com.tortavik.lens.extrahelpers

import org.opencv.core.Mat

/**
 * All callbacks have empty defaults, so an implementer overrides only the stages it needs.
 */
interface OcrCaptureListener {
    /**
     * OCR Auto Capture waiting
     */
    fun onAutoCaptureWaiting() {}

    /**
     * OCR Auto Capture in progress
     */
    fun onAutoCaptureOCRProgress(ocrProgress: Double, ocrText: String) {}

    /**
     * OCR Auto Capture done
     */
    fun onAutoCaptureOCRDone(ocrProgress: Double, ocrText: String, ocrImage: Mat) {}

    /**
     * OCR Capture in progress
     */
    fun onCaptureOCRProgress(ocrProgress: Double, ocrText: String) {}

    /**
     * OCR Capture done
     */
    fun onCaptureOCRDone(ocrProgress: Double, ocrText: String, ocrImage: Mat) {}
}
