/*
 * Declares the document operations on top of BaseDetectorContract. Images are passed as native Mat
 * addresses (Long) in cropDocument and the binarization calls, while isBlurred takes a Mat.
 * cropDocument fills caller-provided output Mats and float arrays and returns an Int result.
 */
package com.tortavik.lens.cpp.detectors.documents

import com.tortavik.lens.cpp.detectors.BaseDetectorContract
import org.opencv.core.Mat

public interface DocumentDetectorContract: BaseDetectorContract {
    public fun cropDocument(
        matAddress: Long,
        outMat1Address: Long,
        outMat2Address: Long,
        outMat3Address: Long,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray,
        isDocumentDetected: Boolean
    ): Int
    public fun getAutoCaptureProgress(): Float
    public fun getDetectedObjects(): Array<Array<ObjectResult>>
    public fun getLCDProbabilities(): Pair<Array<Float>, Array<Float>>
    public fun isBlurred(mat: Mat): Pair<Boolean, Float>
    public fun softBinarizationItself(matAddress: Long)
    public fun softBinarization(matAddress: Long): Mat
    public fun close()
}
