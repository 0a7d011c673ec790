/*
 * Contract through which the lens reports outcomes as JSON objects: success, close, error and
 * progress updates, where close and error may throw JSONException.
 */
package com.tortavik.lens

import org.json.JSONException
import org.json.JSONObject

interface TortavikLensDelegate {

    /**
     * The document was processed successfully.
     */
    fun tortavikLensSuccess(result: JSONObject)

    @Throws(JSONException::class)
    fun tortavikLensClose(result: JSONObject)

    @Throws(JSONException::class)
    fun tortavikLensError(error: JSONObject)

    fun tortavikLensUpdate(update: JSONObject)
}
