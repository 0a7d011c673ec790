/*
 * Builds the JSON sent when the lens closes: fixed framework version and build strings, plus the
 * upload queue size and session scan count, both read from TortavikLensHelper at call time.
 */
package com.tortavik.lens.helpers.events

import com.tortavik.lens.helpers.TortavikLensHelper

import org.json.JSONObject

class LensClosedEvent {
    fun getJson(): JSONObject {
        return JSONObject().apply {
            put("status", "close")
            put("framework-version", "2.1.0.0")
            put("framework-build", "100971")
            put("queue_count", TortavikLensHelper.uploadingProcessHelper.processDataList.size)
            put("session_scan_count", TortavikLensHelper.sessionScanCount)
        }
    }
}
