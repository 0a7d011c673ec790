/*
 * Extends the auto-capture callbacks with one that receives the finished credit card result as an
 * OpenCV Mat.
 */
package com.tortavik.lens.cpp.detectors

import org.opencv.core.Mat

interface AutoCaptureCreditCardListener : AutoCaptureListener {
    fun onCreditCardDone(out: Mat)
}
