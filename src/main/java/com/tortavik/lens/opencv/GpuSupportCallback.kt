package com.tortavik.lens.opencv

import android.content.Context
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.preferences.Preferences

/**
 * Stores the outcome of GPUHelper.checkGPUSupport, which the next document detector reads.
 */
class GpuSupportCallback(private val context: Context) : (Boolean) -> Unit {
    override fun invoke(isSupported: Boolean) {
        // A fresh instance is enough, because all instances share one file.
        Preferences(context).isGPUSupported = isSupported
        LogHelper.d("ImageProcessor", "Testing GPU -> checkGPUSupport: $isSupported")
    }
}
