/*
 * Holds one text-reading outcome: score, text, cropped Mat and fraud value.
 */
package com.tortavik.lens.cpp.detectors.ocr

import org.opencv.core.Mat

data class TextReaderResult(
	val score: Double,
	val ocrText: String,
	val croppedMat: Mat,
	val fraud: Float,
)
