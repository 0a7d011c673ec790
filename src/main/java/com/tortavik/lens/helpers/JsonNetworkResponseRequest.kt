/*
 * A Volley request that gives the caller both the parsed JSON body and the raw NetworkResponse.
 * parseNetworkResponse stores the decoded body in responseObject, and deliverResponse later passes
 * that stored object to the Listener.
 */
package com.tortavik.lens.helpers

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import kotlin.text.Charsets
import org.json.JSONObject

open class JsonNetworkResponseRequest(
    method: Int,
    url: String,
    val listener: Listener,
    errorListener: Response.ErrorListener
) : Request<NetworkResponse>(method, url, errorListener) {

    private var responseObject: JSONObject? = null

    override fun parseNetworkResponse(networkResponse: NetworkResponse): Response<NetworkResponse> {
        return try {
            responseObject = JSONObject(String(networkResponse.data, Charsets.UTF_8))
            Response.success(networkResponse, HttpHeaderParser.parseCacheHeaders(networkResponse))
        } catch (e: Exception) {
            // A body that is not valid JSON, including an empty body, becomes a ParseError for the
            // error listener instead of a success.
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: NetworkResponse) {
        listener.onResponse(responseObject, response)
    }
}
