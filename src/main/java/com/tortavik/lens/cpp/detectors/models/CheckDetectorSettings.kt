/*
 * Immutable check detector settings: key, GPU use, auto-capture options and fraud-detection
 * switch.
 */
package com.tortavik.lens.cpp.detectors.models

data class CheckDetectorSettings(
    val secretKey: String?,
    val gpuEnabled: Boolean,
    val autoCaptureIsOn: Boolean,
    val framesToFinish: Int,
    val autoCaptureMarginRatio: Double,
    val isFraudDetectionOn: Boolean
)
