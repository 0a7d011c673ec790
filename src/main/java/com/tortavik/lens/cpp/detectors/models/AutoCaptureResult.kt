/*
 * Enumerates the four outcomes an auto-capture step can report.
 */
package com.tortavik.lens.cpp.detectors.models

enum class AutoCaptureResult {
    Waiting,
    ErrorDocumentNotDetected,
    Done,
    NoModelDetected
}
