package com.tortavik.lens.camera.extensions

import android.content.Context
import android.content.res.Configuration

/**
 * Night mode as the current configuration reports it; one rule for every screen and dialog.
 */
fun Context.isNightModeActive(): Boolean {
    // Only the night bits of uiMode are compared; the other bits hold the UI mode type and
    // would break the equality checks.
    val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    // Every masked value except UI_MODE_NIGHT_YES gives false.
    return when (nightModeFlags) {
        Configuration.UI_MODE_NIGHT_NO -> false
        Configuration.UI_MODE_NIGHT_YES -> true
        // An undefined night mode is treated as light mode, so light colors are used when the
        // system does not report a mode.
        Configuration.UI_MODE_NIGHT_UNDEFINED -> false
        else -> {false}
    }
}

object ContextExtensions {
    /**
     * Same result as the extension, in a form Java callers can use.
     */
    fun isNightModeActive(context: Context): Boolean = context.isNightModeActive()
}
