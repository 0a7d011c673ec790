/*
 * Declares fraud queries: a nullable pair of LCD probability arrays, and detected objects as JSON
 * that may throw IO or JSON errors.
 */
package com.tortavik.lens.cpp.detectors

import java.io.IOException
import org.json.JSONArray
import org.json.JSONException

interface FraudDetectorContract {
    fun getLCDProbabilities(): Pair<Array<Float>, Array<Float>>?
    @Throws(IOException::class, JSONException::class)
    fun getDetectedObjects(): JSONArray
}
