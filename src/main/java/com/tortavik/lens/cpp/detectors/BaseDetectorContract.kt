/*
 * Defines detector calls: two take a frame buffer with its size and return an integer result code,
 * and getRect fills a Mat supplied by the caller.
 */
package com.tortavik.lens.cpp.detectors

import java.nio.ByteBuffer
import org.opencv.core.Mat

interface BaseDetectorContract {
    fun processFrame(matBuffer: ByteBuffer, width: Int, height: Int): Int
    fun processFrameWithAutoCapture(matBuffer: ByteBuffer, width: Int, height: Int): Int
    fun getRect(mat: Mat)
}
