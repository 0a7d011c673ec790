package com.tortavik.lens.helpers

import android.os.Build

class DeviceHelper {
    /**
     * Manufacturer and model, e.g. "LGE Nexus 5X"; the model alone when it already starts with the
     * manufacturer.
     */
    val deviceName: String
        get() = if (Build.MODEL.startsWith(Build.MANUFACTURER, ignoreCase = true)) Build.MODEL
        else "${Build.MANUFACTURER} ${Build.MODEL}"
}
