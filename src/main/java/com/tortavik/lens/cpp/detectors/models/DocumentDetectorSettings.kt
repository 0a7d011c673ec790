/*
 * Immutable document detector settings: key and GPU use, on/off switches for each image processing
 * step, and the auto-capture frame count and margin ratio.
 */
package com.tortavik.lens.cpp.detectors.models

data class DocumentDetectorSettings(
    val secretKey: String?,
    val gpuEnabled: Boolean,
    val autoRotateIsOn: Boolean,
    val autoCaptureIsOn: Boolean,
    val isFraudDetectionOn: Boolean,
    val cleanBorderIsOn: Boolean,
    val autoSkewCorrectionIsOn: Boolean,
    val dewarpingIsOn: Boolean,
    val softBinarizationIsOn: Boolean,
    val framesToFinish: Int,
    val autoCaptureMarginRatio: Double
)
