package com.tortavik.lens.cpp.detectors.models

/**
 * Settings to use in the Stitching Detector
 *
 * - parameters:
 *    - secretKey: key to encrypt/decrypt the model files
 */
data class StitchingDetectorSettings(
    val secretKey: String?,
    val gpuEnabled: Boolean)
