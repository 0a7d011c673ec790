/*
 * Builds a JSON report from an AnalyticsData value and POSTs it to the analytics address taken
 * from the current settings. Two transports exist: a Volley request sent through one lazily
 * created, shared queue, or a raw HttpURLConnection run on a new single-thread executor. Both
 * first check Preferences and, when a test is running, report success without logging or sending
 * anything. Both log the payload, send the same CLIENT-ID, AUTHORIZATION and User-Agent headers,
 * and report the outcome through a Boolean callback. getJsonObject sets the required keys, works
 * out the skip-email flag and adds optional keys only when their values are present.
 */
package com.tortavik.lens.helpers

import android.content.Context
import android.os.Build
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.tortavik.lens.helpers.preferences.Preferences
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject

internal object AnalyticsTortavikHelper {
    private const val TAG = "AnalyticsHelper"


    private const val ANALYTICS_URL_K = "url"
    private const val ANALYTICS_NOTE = "note"
    private const val ANALYTICS_STATE = "state"
    private const val ANALYTICS_SECTION = "section"
    private const val ANALYTICS_STATUS = "status_code"
    private const val ANALYTICS_PLATFORM = "platform"
    private const val ANALYTICS_SKIP_EMAIL = "skip_sending_email"
    private const val ANALYTICS_RETRY = "retry"
    private const val ANALYTICS_AMAZON_MODE = "transfer_mode"
    private const val ANALYTICS_PACKAGE_PATH = "package_path"

    private const val ANALYTICS_REGION = "pool_region"
    private const val ANALYTICS_POOL_ID = "pool_id"
    private const val ANALYTICS_BUCKET_NAME = "bucket_name"
    private const val ANALYTICS_BUCKET_REGION = "bucket_region"
    private const val ANALYTICS_FOLDER = "folder"

    private const val ANALYTICS_ANDROID = "android"

    /**
     * These three usernames are the only ones for which checkSkipEmailNotifications returns true,
     * which forces the skip-email flag to "1".
     */
    private const val ANALYTICS_UNIT_TEST_USERNAME = "partner-unit-test-android"
    private const val ANALYTICS_UNIT_TEST_USERNAME2 = "botuser"
    private const val ANALYTICS_UNIT_TEST_USERNAME3 = "partner-botuser-android"


    fun sendAnalytics(
        context: Context,
        data: AnalyticsData,
        callback: (Boolean) -> Unit
    ) {

        // Under test the callback runs synchronously on the caller's thread, and the request queue
        // is never created.
        if (Preferences(context).isRunningTest()) {
            callback(true)
            return
        }

        val body = getJsonObject(data)


        // log the analytics payload
        AnalyticsHelper.log(
            AnalyticsEvent.NOTIFICATION_INTERNAL_ERROR, context,
            AnalyticsParams.VALUE, body.toString()
        )

        // One request queue is shared across calls.
        val requestQueue: RequestQueue = getRequestQueue(context)
        // The address is read from the settings on every call, so a change to the settings takes
        // effect on the next send.
        val analyticsAddress = HeaderHelper.getAnalyticsUrl(TortavikLensHelper.getSettings())

        // An anonymous subclass is used so that getHeaders can be overridden; the listeners run on
        // Volley's delivery thread, not the caller's.
        val request = object : JsonObjectRequest(
            Method.POST,
            analyticsAddress,
            body,
            Response.Listener<JSONObject> { response ->
                LogHelper.d(TAG, "Analytics Response: $response")
                ExportLogsHelper.appendLog("Analytics Response: $response", context)
                // The callback gets true only when Volley delivers a parsed JSONObject; HTTP
                // errors, timeouts and bodies that don't parse as JSON go to the error listener.
                callback(true)
            },
            Response.ErrorListener { volleyError ->
                val errorCode = "Request error: " + VolleyHelper.getResponseStatusCode(volleyError)
                // The status code and server description are only written to the logs; the
                // callback receives just false.
                val errorDescription = VolleyHelper.getServerErrorDescription(volleyError)
                LogHelper.d(TAG, "Analytics volleyError $errorCode  $errorDescription")
                ExportLogsHelper.appendLog("Analytics $errorCode  $errorDescription", context)
                callback(false)
            }
        ) {

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                // Volley asks for these headers when it performs the request, so the user header
                // reflects the state at send time rather than when sendAnalytics was called.
                val headers: MutableMap<String, String> = HashMap()
                headers["CLIENT-ID"] = HeaderHelper.getClientId()
                headers["AUTHORIZATION"] = HeaderHelper.getHeaderForUser()
                headers["User-Agent"] = HeaderHelper.getUserAgent()
                return headers
            }

        }

        // Worked example with Volley's defaults (one retry, multiplier 1): the first attempt waits
        // 150 s, and the retry timeout becomes 150000 + 150000 × 1 = 300 s, so callback(false) can
        // come about 450 s after the first attempt.
        request.retryPolicy = DefaultRetryPolicy(
            150000, // Timeout in milliseconds
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES, // Number of retries
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT // Backoff multiplier
        )

        // add returns at once, and the callback fires later from one of the listeners.
        requestQueue.add(request)

    }

    /**
     * Sends the same payload and headers as sendAnalytics, but with no retry policy, no custom
     * timeout and no parsing of the response body.
     */
    fun sendAnalyticsWithUrlConnection(
        context: Context,
        data: AnalyticsData,
        callback: (Boolean) -> Unit
    ) {

        if (Preferences(context).isRunningTest()) {
            callback(true)
            return
        }

        val body = getJsonObject(data)


        // log the analytics payload
        AnalyticsHelper.log(
            AnalyticsEvent.NOTIFICATION_INTERNAL_ERROR, context,
            AnalyticsParams.VALUE, body.toString()
        )

        val analyticsAddress = HeaderHelper.getAnalyticsUrl(TortavikLensHelper.getSettings())

        // The URL is built on the caller's thread, so a malformed address throws out of this
        // method and the callback is never called.
        val url = URL(analyticsAddress)
        val connection = url.openConnection() as HttpURLConnection

        // A new executor is created on every call, and the callback runs on its worker thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("CLIENT-ID", HeaderHelper.getClientId())
            connection.setRequestProperty(
                "AUTHORIZATION",
                HeaderHelper.getHeaderForUser()
            )
            connection.setRequestProperty("User-Agent", HeaderHelper.getUserAgent())
            connection.setRequestProperty("Content-Type", "application/json")

            val success = try {
                // use closes the writer, and with it the request stream, once the body is written;
                // OutputStreamWriter encodes with the platform default charset.
                OutputStreamWriter(connection.outputStream).use { writer ->
                    writer.write(body.toString())
                    writer.flush()
                }

                // Reading responseCode blocks the worker until the server's status line arrives.
                val responseCode = connection.responseCode
                // Only an exact 200 counts as success, so 201 or 204 report false. An IOException
                // while sending or reading reports false.
                (responseCode == 200)
            } catch (e: IOException) {
                LogHelper.d(TAG, "Analytics exception ${e.message}")
                false
            }
            callback(success)
        }
    }

    /**
     * The queue is created on first use and then reused by every later sendAnalytics call.
     */
    private var sharedRequestQueue: RequestQueue? = null

    /**
     * Synchronized so that two first calls made at the same time can't each build and store a
     * separate queue.
     */
    @Synchronized
    private fun getRequestQueue(context: Context): RequestQueue {
        // The application context is used so the long-lived queue keeps no reference to an
        // Activity.
        return sharedRequestQueue ?: Volley.newRequestQueue(context.applicationContext).also {
            sharedRequestQueue = it
        }
    }

    private fun getJsonObject(data: AnalyticsData): JSONObject {
        val body = JSONObject()

        // required
        body.put(ANALYTICS_URL_K, data.url)
        body.put(ANALYTICS_NOTE, data.note)
        body.put(ANALYTICS_STATE, data.androidInfo)
        body.put(ANALYTICS_SECTION, data.requestType)
        body.put(ANALYTICS_STATUS, data.serverCodeErrorOrSuccess)
        body.put(ANALYTICS_PLATFORM, ANALYTICS_ANDROID)

        // The flag is sent as the string "1" or "0"; for example skipSendingEmail = false with the
        // username "botuser" gives "1".
        val skipEmail = if (data.skipSendingEmail ||
            checkSkipEmailNotifications(HeaderHelper.getUsername())
        ) "1" else "0"
        body.put(ANALYTICS_SKIP_EMAIL, skipEmail)
        // optional
        data.retry?.let {
            body.put(ANALYTICS_RETRY, it)
        }
        data.amazonMode?.let {
            body.put(ANALYTICS_AMAZON_MODE, it)
        }
        data.s3Path?.let {
            body.put(ANALYTICS_PACKAGE_PATH, it)
        }

        // Both region lookups run before any put, so a null poolRegion or bucketRegion fails at !!
        // and leaves out all five region keys; the exception is logged and the rest of the body is
        // still returned.
        data.tortavikLensRegion?.let {
            try {
                val regionPool = RegionHelper.getRegion(data.tortavikLensRegion.poolRegion!!)
                val imgPoolId = data.tortavikLensRegion.poolId
                val regionBucket = RegionHelper.getRegion (data.tortavikLensRegion.bucketRegion!!)

                body.put(ANALYTICS_REGION, regionPool.name)
                body.put(ANALYTICS_POOL_ID, imgPoolId)
                // If bucket or folder is null, toString() turns it into the text "null" rather
                // than leaving out the key.
                body.put(ANALYTICS_BUCKET_NAME, data.tortavikLensRegion.bucket.toString())
                body.put(ANALYTICS_BUCKET_REGION, regionBucket)
                body.put(ANALYTICS_FOLDER, data.tortavikLensRegion.folder.toString())
            } catch (e: Exception) {
                LogHelper.d(TAG, "notifySlack tortavikLensRegion exception ${e.message}")
            }
        }

        return body
    }

    /**
     * Matching is exact and case-sensitive, and a null username returns false.
     */
    private fun checkSkipEmailNotifications(username: String?): Boolean {
        return when (username) {
            ANALYTICS_UNIT_TEST_USERNAME -> {
                true
            }
            ANALYTICS_UNIT_TEST_USERNAME2 -> {
                true
            }
            ANALYTICS_UNIT_TEST_USERNAME3 -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * The API level, manufacturer and model are read from Build each time this is called, while
     * the name and build number are fixed in the code.
     */
    fun getAndroidInfo(): String {
        val android = Build.VERSION.SDK_INT
        val device = Build.MODEL
        val manufacturer: String = Build.MANUFACTURER
        val name = "Tortavik Lens SDK 2.1.0.0"
        val buildNumber = 100971
        return "$name ($buildNumber) API Level: [$android]  Manufacturer: [$manufacturer]  Model: [$device]"
    }
}
