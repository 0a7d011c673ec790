/*
 * Minimal card detector operations: release resources and run one auto-capture step returning an
 * int code.
 */
package com.tortavik.lens.cpp.detectors.cards

import java.nio.ByteBuffer

interface BaseCardDetectorContract {
    fun close()
    fun processFrameWithAutoCapture(matBuffer: ByteBuffer, width: Int, height: Int): Int
}
