/*
 * Callbacks for credit card extraction: final and intermediate results arrive as JSON, with error
 * text and a waiting signal.
 */
package com.tortavik.lens.cpp.detectors

import org.json.JSONObject

interface CreditCardExtractionListener {
    fun onDone(json: JSONObject)
    fun onUpdate(json: JSONObject)
    fun onError(message: String)
    fun onWaiting()
}
