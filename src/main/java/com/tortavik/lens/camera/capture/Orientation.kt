package com.tortavik.lens.camera.capture

/**
 * Device orientation as CaptureFragment reads it from the sensor; value goes to the check detector.
 */
enum class Orientation(val value: Int) {
    /**
     * value, not the ordinal, is what is passed on. Keep each number when reordering.
     */
    PORTRAIT(0),
    PORTRAIT_UPSIDE_DOWN(1),
    LANDSCAPE_RIGHT(2),
    LANDSCAPE_LEFT(3)
}
