/*
 * Defines what a check detector exposes beyond BaseDetectorContract: front or back scanning, frame
 * geometry and orientation properties, auto-capture progress, cropping into caller-supplied
 * outputs, detection results, and release.
 */
package com.tortavik.lens.cpp.detectors.checks

import com.tortavik.lens.cpp.detectors.BaseDetectorContract
import com.tortavik.lens.cpp.detectors.documents.ObjectResult
import org.opencv.core.Mat

interface CheckDetectorContract: BaseDetectorContract {
    fun scanFront()

    fun scanBack()

    var orientation: Int
    /**
     * The default implementation's getRect reads width and height, so they must be set before it
     * is called.
     */
    var width: Int
    var height: Int

    fun getAutoCaptureProgress(): Float

    fun cropImage(
        inputMat: Mat,
        outMat1: Mat,
        outMat2: Mat,
        outMat3: Mat,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray,
    ): Int

    fun getDetectedObjects(): Array<Array<ObjectResult>>

    fun getLCDProbabilities(): Pair<Array<Float>, Array<Float>>

    fun close()
}
