package com.tortavik.lens.cpp.detectors.ocr

import org.opencv.core.Mat

/**
 * The [AutoCaptureResult] data class holds the information about the calculated/detected OCR from a Document.
 *
 * @property autoCaptureState is the current AutoCapture state (pending, in progress, completed)
 * @property ocrText is returned after completing the auto-capture process.
 * @property ocrScore is the confidence score of ocrText after completing the auto-capture process.
 * @property croppedImage is the image of a document that was used to calculate ocrText and ocrScore,
 *
 */
data class AutoCaptureResult(
    val autoCaptureState: AutoCaptureState,
    val ocrText: String,
    val ocrScore: Double,
    val croppedImage: Mat,
    val fraud: Float)
