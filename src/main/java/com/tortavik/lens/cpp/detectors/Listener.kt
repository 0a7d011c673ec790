/*
 * Base callbacks: detected corners as an OpenCV Mat with the frame size, or an error message.
 */
package com.tortavik.lens.cpp.detectors

import org.opencv.core.Mat

interface Listener {
    fun onCornersDetected(corners: Mat, width: Int, height: Int)
    fun onError(message: String)
}
