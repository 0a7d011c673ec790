/*
 * Declares the OCR operations that OCRDetector delegates to: reading text from a frame buffer or a
 * Mat, per-frame auto-capture, and releasing the detector.
 */
package com.tortavik.lens.cpp.detectors.ocr

import java.nio.ByteBuffer
import org.opencv.core.Mat
import org.opencv.core.Point

interface OCRDetectorContract {
    fun readText(matBuffer: ByteBuffer, matWidth: Int, matHeight: Int): TextReaderResult
    fun readText(inputMat: Mat, boundingBox: Array<Point>): TextReaderResult
    fun close()
    /**
     * OCRDetector calls this once per camera frame and stops calling it after a result reports
     * AutoCaptureResultDone.
     */
    fun processFrameWithAutoCapture(matBuffer: ByteBuffer, matWidth: Int, matHeight: Int): AutoCaptureResult
}
