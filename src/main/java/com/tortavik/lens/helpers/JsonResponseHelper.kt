/*
 * Builds the JSON error strings returned to callers. status is always error, together with
 * message, uploadId and code; the second overload also adds url. For example, error timeout, code
 * 408 and uploadId u1 give those four keys with those values.
 */
package com.tortavik.lens.helpers

import org.json.JSONObject

object JsonResponseHelper {
    private const val STATUS: String = "status"
    private const val MESSAGE: String = "message"
    private const val UPLOAD_ID: String = "uploadId"
    private const val CODE: String = "code"
    private const val ERROR: String = "error"
    private const val URL: String = "url"

    fun getJsonResponseError(
        error: String,
        code: String,
        uploadId: String
    ): String {
        val json = JSONObject()
        json.put(STATUS, ERROR)
        json.put(MESSAGE, error)
        json.put(UPLOAD_ID, uploadId)
        json.put(CODE, code)
        return json.toString()
    }

    fun getJsonResponseError(
        error: String,
        code: String,
        uploadId: String,
        url: String
    ): String {
        val json = JSONObject()
        json.put(STATUS, ERROR)
        json.put(MESSAGE, error)
        json.put(UPLOAD_ID, uploadId)
        json.put(CODE, code)
        json.put(URL, url)
        return json.toString()
    }
}
