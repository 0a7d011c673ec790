package com.tortavik.lens.helpers

import android.os.Build

/**
 * This is a heuristic. One matching field is enough, so a real device with generic build names can
 * also count.
 */
object EmulatorHelper {
    /**
     * Reads the build's fingerprint, model and product names, which emulator images fill with
     * generic values.
     */
    @JvmStatic
    fun isProbablyRunningOnEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.PRODUCT.contains("sdk") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
}
