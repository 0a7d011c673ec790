/*
 * Loads the veryficpp native library when the companion object is initialised, through initLib,
 * which can also be called directly.
 */
package com.tortavik.lens.cpp.detectors

abstract class BaseDetectorCpp {
    companion object {
        init {
            initLib()
        }

        fun initLib() {
            System.loadLibrary("veryficpp") // Detector native methods
        }
    }

}
