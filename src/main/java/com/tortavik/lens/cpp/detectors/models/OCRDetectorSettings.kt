/*
 * Immutable OCR detector settings: key, optional regex and alternative-model switch.
 */
package com.tortavik.lens.cpp.detectors.models

data class OCRDetectorSettings(
    val secretKey: String?,
    val ocrRegex: String?,
    val useAlternativeModel: Boolean
)
