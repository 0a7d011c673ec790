/*
 * Sends a dictated document as a JSON POST to the dictation URL built from the current settings.
 * All calls share one lazily created Volley queue. Client-id, authorization and user-agent headers
 * come from HeaderHelper, and the response or error is passed to the DictateListener.
 */
package com.tortavik.lens.helpers

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.tortavik.lens.helpers.extensions.addDefaultRetryPolicy
import com.tortavik.lens.helpers.models.DocumentDictate
import org.json.JSONException
import org.json.JSONObject

internal object DictateHelper {
    private var sharedQueue: RequestQueue? = null

    /**
     * Both callbacks default to doing nothing, so an implementer overrides only the ones it needs.
     */
    interface DictateListener {
        fun onError(volleyError: VolleyError) { }
        fun onSuccess(jsonObject: JSONObject) { }
    }

    /**
     * A JSONException from converting receiptDictate is thrown synchronously, before anything is
     * queued.
     */
    @Throws(JSONException::class)
    fun dispatch(context: Context, receiptDictate: DocumentDictate, dictateListener: DictateListener) {
        // One request queue is created on first use and shared by all later calls.
        val requestQueue = synchronized(this) {
            // The queue is built from the application context, so it does not keep the caller's
            // activity alive.
            sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }
        }
        val dictationUrl = HeaderHelper.getDictationUrl(TortavikLensHelper.getSettings())
        val request: JsonObjectRequest = object: JsonObjectRequest(Request.Method.POST, dictationUrl,
            JSONObject(receiptDictate.toJson()),
            Response.Listener { response: JSONObject? -> dictateListener.onSuccess(response!!) },
            Response.ErrorListener { error: VolleyError? -> dictateListener.onError(error!!) }) {
            // Headers are built when Volley performs the request, not at dispatch time.
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["CLIENT-ID"] = HeaderHelper.getClientId()
                params["AUTHORIZATION"] = HeaderHelper.getHeaderForUser()
                params["User-Agent"] = HeaderHelper.getUserAgent()
                return params
            }
        }
        // The retry policy is attached before the request is queued.
        request.addDefaultRetryPolicy()
        requestQueue.add(request)
    }
}
