package com.tortavik.lens.opencv

import com.tortavik.lens.cpp.interfaces.Logger
import com.tortavik.lens.helpers.LogHelper

/**
 * Passes the detectors' debug lines to LogHelper.
 */
class ImageProcessorResultCallback : Logger {
    override fun d(tag: String, log: String) {
        // The tag passes through unchanged, so detector lines keep their own tags.
        LogHelper.d(tag, log)
    }
}
