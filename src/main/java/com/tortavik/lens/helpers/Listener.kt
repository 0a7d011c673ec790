/*
 * Receives the parsed JSON body and the raw response, and can be implemented as a lambda.
 */
package com.tortavik.lens.helpers

import com.android.volley.NetworkResponse
import org.json.JSONObject

fun interface Listener {
    fun onResponse(response: JSONObject?, networkResponse: NetworkResponse)
}
