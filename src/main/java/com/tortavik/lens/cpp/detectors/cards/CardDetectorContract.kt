/*
 * Card-specific operations on top of the base card and detector contracts: business auto-capture,
 * detection lists, LCD probabilities, text-frame extraction and multi-output cropping.
 */
package com.tortavik.lens.cpp.detectors.cards

import com.tortavik.lens.cpp.detectors.BaseDetectorContract
import com.tortavik.lens.cpp.detectors.documents.ObjectResult

import java.nio.ByteBuffer

import org.opencv.core.Mat

internal interface CardDetectorContract: BaseCardDetectorContract, BaseDetectorContract {
    fun getLCDProbabilities(): Pair<Array<Float>, Array<Float>>
    /**
     * Returns an int code that CardDetector compares with AutoCaptureResult ordinals.
     */
    fun processFrameWithAutoCaptureBusiness(matBuffer: ByteBuffer, width: Int, height: Int): Int
    fun getDetectedObjects(): Array<Array<ObjectResult>>

    /**
     * Fills the given Mat and returns strings, which CardDetector stores as extracted card data.
     */
    fun getCardTextFrame(outMat: Mat): Array<String>
    fun cropImage(
        inputMat: Mat,
        outMat1: Mat,
        outMat2: Mat,
        outMat3: Mat,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray
    ): Int
}
