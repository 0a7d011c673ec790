/*
 * Reads the session id, package path, bucket and upload time out of a finished upload's JSON and
 * packs them with the campaign credentials into a WhatsAppBotParams body. It then POSTs that body
 * through Volley with an API-key header. A successful reply is only logged. A failure builds an
 * error text, reports the upload as failed under the session id and sends an analytics record. The
 * request class also writes the response's trace-id header to the exported log.
 */
package com.tortavik.lens.whatsapp

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.tortavik.lens.helpers.AnalyticsData
import com.tortavik.lens.helpers.AnalyticsTortavikHelper
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.JsonResponseHelper
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.VolleyHelper
import org.json.JSONException
import org.json.JSONObject

/**
 * Object to send a notification to the WhatsApp bot that the document is ready.
 * The notification is sent to the WhatsApp bot endpoint.
 */
object WhatsAppBotNotifier {

    /**
     * Notify the WhatsApp bot that the document is ready.
     */
    @Throws(JSONException::class)
    fun notifyDocumentReady(context: Context, json: JSONObject, credentials: WhatsAppCampaignCredentials) {
        val sessionId: String
        val packagePath: String
        val bucket: String
        val processingTime: Double
        
        try {
            // The input holds "data" as a JSON string, not an object, so it is parsed a second
            // time; the upload time sits under data.device_data.meta.
            sessionId = json.getString("package_id")
            val data = JSONObject(json.getString("data"))
            packagePath = data.getString("package_path")
            bucket = data.getString("bucket")
            val deviceData = data.getJSONObject("device_data")
            val meta = deviceData.getJSONObject("meta")
            processingTime = meta.getDouble("upload_time_s")
        } catch (e: Exception) {
            // Any missing or mistyped field lands here and ends the call, so nothing is logged,
            // sent or reported as failed.
            return
        }

        val params = WhatsAppBotParams(
            credentials.campaignId,
            credentials.userId,
            packagePath,
            bucket,
            sessionId,
            processingTime,
        )

        LogHelper.d("NotifyWhatsAppBotHelper", "Body: ${params.toJson()}")
        ExportLogsHelper.appendLog(params.toString(), context)
        // Each call creates its own request queue rather than sharing one.
        val queue = Volley.newRequestQueue(context)

        val url = HeaderHelper.getWhatsAppBotDocumentReadyUrl(TortavikLensHelper.settings)

        val request = buildRequest(
            url,
            params.toJson(),
            { SuccessListener.invoke(it) },
            {
                // The server's body is shown only when both its bytes and headers came back,
                // decoded with the charset those headers name; a call with no response, such as a
                // timeout, gives "Request error: Unknown".
                val error = if (it?.networkResponse?.data != null && it.networkResponse?.headers != null) {
                    val resolvedHeaders = HttpHeaderParser.parseCharset(it.networkResponse?.headers)
                    val responseBody = String(it.networkResponse?.data!!, charset(resolvedHeaders!!))
                    "Request error: ${VolleyHelper.getResponseStatusCode(it)} $responseBody"
                } else {
                    "Request error: Unknown"
                }

                // The same status string feeds both the failure JSON and the analytics record.
                val errorStatusCode = getStatusCode(it)
                // The session id taken from the input marks the upload as failed, so the failure
                // is tied to the package this notification was for.
                TortavikLensHelper.uploadingProcessHelper.uploadFailed(
                    sessionId,
                    JsonResponseHelper.getJsonResponseError(error, errorStatusCode, sessionId, url)
                )

                val errorDescription = getErrorDescription(it)
                val analyticsData = AnalyticsData(
                    url,
                    errorDescription,
                    "",
                    "POST",
                    errorStatusCode,
                    packagePath
                )

                // Analytics are sent after the failure report, and their result is ignored by
                // AnalyticsCallback.
                AnalyticsTortavikHelper.sendAnalytics(context, analyticsData, { AnalyticsCallback.invoke(it) })
            }
        )
        // Each attempt waits up to 150000 ms (150 s) before timing out, with Volley's default
        // retry count and backoff multiplier.
        request.setRetryPolicy(
            DefaultRetryPolicy(
                150000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        LogHelper.d("NotifyWhatsAppBotHelper", "Request: $request")
        queue.add(request)
    }

    /**
     * Build the request.
     */
    private fun buildRequest(
        url: String,
        json: JSONObject?,
        onSuccess: (JSONObject) -> Unit,
        onError: (VolleyError?) -> Unit,
        method: Int = Request.Method.POST
    ): WhatsAppBotRequest {
        return WhatsAppBotRequest(
            method,
            url,
            json,
            Response.Listener { response -> notifySuccess(onSuccess, response) },
            Response.ErrorListener { error -> notifyError(onError, error) })
    }

    /**
     * Notify success. It only happens if the JSON is not null.
     * @param onSuccess The callback to notify
     * @param json The JSON response received
     */
    private fun notifySuccess(onSuccess: (JSONObject) -> Unit, json: JSONObject?) {
        // A null body skips the callback, so a successful reply without JSON is not logged.
        json?.let { onSuccess(it) }
    }

    /**
     * Notify the error. It always notifies, even if the error is null.
     * @param onError The callback to notify
     * @param error The error to send
     */
    private fun notifyError(onError: (VolleyError?) -> Unit, error: VolleyError?) {
        onError(error)
    }

    private fun getStatusCode(error: VolleyError?): String {
        // The status text comes from VolleyHelper when an error exists; a null error falls back to
        // "0".
        return error?.let { VolleyHelper.getResponseStatusCode(it) } ?: "0"
    }

    private fun getErrorDescription(error: VolleyError?): String {
        // A null error gets a fixed placeholder instead of a server description.
        return error?.let { VolleyHelper.getServerErrorDescription(it) } ?: "Unknown error description"
    }

    /**
     * Volley request to send the document to the WebHook server
     * Include the API Key in the header
     */
    class WhatsAppBotRequest internal constructor(
        method: Int,
        url: String,
        json: JSONObject?,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) :
        JsonObjectRequest(method, url, json, listener, errorListener) {

        /**
         * Returns a fresh map holding only the API key, so no headers from the parent request are
         * kept.
         */
        override fun getHeaders(): MutableMap<String, String> {
            val headers = HashMap<String, String>()
            headers["x-api-key"] = HeaderHelper.getHeaderForXApiKey()
            return headers
        }

        override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject?> {
            if (response != null && response.headers != null) {
                // If the header is absent, the lookup gives null and the log line reads
                // "x-tortavik-trace-id null"; parsing then carries on unchanged in the parent
                // class.
                val traceId = response.headers!!["x-tortavik-trace-id"]
                ExportLogsHelper.appendLog("x-tortavik-trace-id $traceId")
            }
            return super.parseNetworkResponse(response)
        }
    }

    /**
     * Success has no effect beyond a debug log entry.
     */
    private object SuccessListener : (JSONObject) -> Unit {
        override fun invoke(jsonResponse: JSONObject) {
            LogHelper.d("NotifyWhatsAppBotHelper", "Response successful: $jsonResponse")
        }
    }

    private object AnalyticsCallback : (Boolean) -> Unit {
        override fun invoke(success: Boolean) {}
    }
}
