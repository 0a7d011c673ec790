/*
 * Adds completion, progress and waiting callbacks to the base Listener's corner and error
 * callbacks.
 */
package com.tortavik.lens.cpp.detectors

interface AutoCaptureListener : Listener {
    fun onDone()
    fun onProgress(progress: Float)
    fun onWaiting()
}
