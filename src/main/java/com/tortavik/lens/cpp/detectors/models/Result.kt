/*
 * Detection outcomes: a true and a false case per model kind, plus a not-detected error.
 */
package com.tortavik.lens.cpp.detectors.models

enum class Result {
    NormalModelTrue,
    NormalModelFalse,
    FastModelTrue,
    FastModelFalse,
    OpenCVTrue,
    OpenCVFalse,
    DocumentNotDetectedError,
}
