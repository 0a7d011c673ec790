package com.tortavik.lens.settings.settings

import android.net.Uri

/**
 * Told by the settings sheet when a setting that the camera screen reads changed, and when a file
 * was picked from its browse option.
 */
interface SettingsListener {
    /**
     * This carries no arguments, so the listener must reread any setting it uses.
     */
    fun onSettingsUpdate()
    fun onFileSelectedFromExplorer(uri: Uri)
}
