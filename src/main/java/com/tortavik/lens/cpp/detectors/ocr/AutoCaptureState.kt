package com.tortavik.lens.cpp.detectors.ocr

/**
 * States to handle the OCR Detector while the AutoCapture is processing every frame: no data has being acquired so far
 * no regex matched, so waiting for more frames, or the AutoCapture has completed its job.
 */
enum class AutoCaptureState {
    /**
     * Error, Empty and RegexError all make the detector report waiting; only Done ends
     * auto-capture.
     */
    AutoCaptureResultError,
    AutoCaptureResultEmpty,
    AutoCaptureResultInProgress,
    AutoCaptureResultRegexError,
    AutoCaptureResultDone
}
