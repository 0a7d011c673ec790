package com.tortavik.lens.opencv

import com.tortavik.lens.cpp.ExportLogsCpp
import com.tortavik.lens.cpp.interfaces.ExportLogs

/**
 * Collects the detectors' log lines in ExportLogsCpp; ImageProcessor moves them into the export
 * log after each message.
 */
class ImageProcessorDetectorCallback : ExportLogs {
    override fun appendLog(text: String) {
        // This is a static call, so every instance appends to the same ExportLogsCpp.
        ExportLogsCpp.appendLog(text)
    }
}
