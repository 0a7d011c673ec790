/*
 * Validates this SDK's client ID with a remote endpoint and caches the outcome, the
 * server-supplied settings and the model keys in Preferences. validateClientId goes online through
 * checkClientId on a shared Volley queue, or offline through cached state that holds only until a
 * stored expiration time. A reply leads to checkRegions, which stores the data and reports
 * success, or to invalidateClient, which clears the cached validity. Request errors go to
 * validateError, which retries HTTP 429 replies. The outcome reaches the caller as a Boolean
 * through the callback, and the Preferences counters validateClientRetry and broadcastClient carry
 * state between retries.
 */
package com.tortavik.lens.helpers

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.tortavik.lens.helpers.preferences.Preferences
import org.json.JSONObject

object PartnerHelper {
    const val TAG = "PartnerHelper"
    private const val IS_VALID = "is_valid"
    private const val CROP_MODEL = "model_key_crop_v2"
    private const val CROP_CARD_MODEL = "model_key_creditcard_v2"
    private const val STITCH_MODEL = "model_key_stitch_v2"
    private const val IS_LOG_VIDEO_ON = "is_log_video_on"
    private const val DETECT_FRAUD_ON = "detect_fraud_on"
    private const val VALIDATION_TIME_WINDOW_D =
        "validation_time_window_d" // days the validation stays valid offline
    private const val SHOW_POWERED_BY_TORTAVIK = "show_powered_by_tortavik"
    private const val LENS_SETTINGS = "lens_settings"
    private const val ERROR_CLIENT_ID =
        "The Partnership Client ID used in this Camera SDK is not authorized. Please contact Tortavik to resolve this issue"
    /**
     * Kept as a string because validateError compares it with the status string returned by
     * VolleyHelper.getResponseStatusCode.
     */
    private const val ERROR_CODE = "429" // Too many requests
    private const val STATUS_CODE_VALID = 200
    private const val STATUS_CODE_UNAVAILABLE = 503
    private const val ONE_DAY = 1
    private const val MSG =
        "Show Alert: The Partnership Client ID used in this Camera SDK is not authorized. Please contact Tortavik to resolve this issue."
    private const val MSG_CONNECTION = "Client is connected"
    private const val STATE = "state"
    private const val LENS_DEMO_APP_PACKAGE_NAME = "com.tortavik.lensdemo"
    private const val TORTAVIK_CORE_APP_PACKAGE_NAME = "com.iqboxyinc.iqboxy"

    /**
     * Created lazily by checkClientId and then reused; validateError re-enqueues with queue!!, so
     * that path relies on checkClientId having run first.
     */
    var queue: RequestQueue? = null

    fun validateClientId(
        activity: Activity?,
        context: Context,
        isPartner: Boolean,
        callback: ((Boolean) -> Unit)
    ) {
        checkInternetConnectionAndValidateClientId(activity, context, isPartner, callback)
    }

    fun checkInternetConnectionAndValidateClientId(
        activity: Activity?,
        context: Context,
        isPartner: Boolean,
        callback: ((Boolean) -> Unit)
    ) {
        // Offline, the client is accepted only while the expiration time saved by the last
        // successful checkRegions lies in the future and the region derived from the current
        // settings reports valid.
        val isConnected = ConnectivityHelper.isConnected(context)
        if (isConnected) {
            checkClientId(activity, context, isPartner, callback)
        } else {
            val preferences = Preferences(context)
            val currentTime = System.currentTimeMillis()
            // expirationDate comes from getExpirationDate; for example, a window of 7 days written
            // at the last successful validation allows offline use for 7 days after it.
            if (currentTime <= preferences.expirationDate) {
                // Validate from cached regions
                val region = RegionHelper.getTortavikLensRegion(context, null, TortavikLensHelper.settings)
                if (region.isValid()) {
                    callback(true)
                } else {
                    ExportLogsHelper.appendLog("${MSG_CONNECTION} ${isConnected}", context)
                    // The alert appears only for partners whose stored isValidClient is false;
                    // non-partners just receive false.
                    showPartnerMessage(isPartner, context, activity, isConnected)
                    callback(false)
                }
            } else {
                // Show alert
                ExportLogsHelper.appendLog("${MSG_CONNECTION} ${isConnected}", context)
                showPartnerMessage(isPartner, context, activity, isConnected)
                callback(false)
            }
        }
    }

    fun checkClientId(
        activity: Activity?,
        context: Context,
        isPartner: Boolean,
        callback: ((Boolean) -> Unit)
    ) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context)
        }
        val preferences = Preferences(context)
        // Reset here so that the whole validation, including its retries, emits at most one error
        // broadcast from validateError.
        preferences.broadcastClient = 0
        val request: Request<*>
        // Partner and non-partner requests differ in URL and in how success is judged: partners by
        // HTTP status, non-partners by the is_valid body field.
        if (isPartner) {
            val url = HeaderHelper.getPartnerValidateUrl(TortavikLensHelper.settings)
            request = generatePartnerRequest(context, activity, url, callback)
            queue!!.add(request)
        } else {
            val url = HeaderHelper.getTortavikValidateUrl(TortavikLensHelper.settings)
            request = generateClientRequest(context, activity, url, callback)
            queue!!.add(request)
        }
    }

    private fun showPartnerMessage(
        isPartner: Boolean,
        context: Context,
        activity: Activity?,
        isConnected: Boolean
    ) {
        val preferences = Preferences(context)
        // A partner that last validated successfully sees no alert offline even when validation
        // now fails.
        if (!preferences.isValidClient && isPartner) {
            showAlertMessage(
                context,
                activity,
                isConnected
            )
        }
    }

    private fun onResponseError(
        context: Context,
        url: String,
        isPartner: Boolean,
        activity: Activity?,
        callback: ((Boolean) -> Unit)
    ): Response.ErrorListener {
        return Response.ErrorListener { error ->
            validateError(context, url, isPartner, activity, callback, error)
        }
    }

    private fun validateError(
        context: Context,
        url: String,
        isPartner: Boolean,
        activity: Activity?,
        callback: (Boolean) -> Unit,
        error: VolleyError,
    ) {
        val statusCode = VolleyHelper.getResponseStatusCode(error)
        val message = VolleyHelper.getServerErrorDescription(error)
        // Rate-limit (429) errors are not reported to analytics; every other error status is.
        if (statusCode != ERROR_CODE) {
            val analyticsData =
                AnalyticsData(url, message, AnalyticsTortavikHelper.getAndroidInfo(), "POST", statusCode)
            AnalyticsTortavikHelper.sendAnalytics(context, analyticsData) {
            }
        }
        val preferences = Preferences(context)
        // Retries happen only on 429 and while the persisted counter is below 3. A counter of 0, 1
        // or 2 triggers another attempt; at 3 the else branch resets it to 0 and fails. A handled
        // successful reply also resets it.
        if (preferences.validateClientRetry < 3 &&
            statusCode == ERROR_CODE
        ) {
            preferences.validateClientRetry = preferences.validateClientRetry + 1
            // The retry-after header is read as whole seconds; when the header or the response is
            // absent, the wait is 0 and the request is re-enqueued at once.
            val rates = error.networkResponse?.headers?.get("retry-after")?.toLong() ?: 0L
            Thread.sleep(rates * 1000)
            // The new request reuses the same URL and callback, so the caller still receives a
            // single final result.
            val request: Request<*>
            if (isPartner) {
                request = generatePartnerRequest(context, activity, url, callback)
                queue!!.add(request)
            } else {
                request = generateClientRequest(context, activity, url, callback)
                queue!!.add(request)
            }
        } else {
            val preferences = Preferences(context)
            preferences.validateClientRetry = 0
            LogHelper.e(TAG, "$message")
            if (isPartner) {
                val preferences = Preferences(context)
                // broadcastClient was set to 0 by checkClientId, so only the first terminal error
                // of a validation sends the error broadcast.
                if (preferences.broadcastClient == 0) {
                    preferences.broadcastClient = 1
                    val packageUploadEvent =
                        PackageUploadEvent(
                            state = "",
                            eventType = PackageUploadEvent.UploadEventType.ERROR,
                            message = "$ERROR_CLIENT_ID (${message})"
                        )
                    BroadcastHelper.sendBroadcastGeneric(packageUploadEvent, context)
                }
                // The alert is shown on every terminal partner error, whether or not the broadcast
                // was sent.
                showAlertMessage(context, activity)
            }
            callback(false)
        }
    }

    private fun generateClientRequest(
        context: Context,
        activity: Activity?,
        url: String,
        callback: ((Boolean) -> Unit)
    ): Request<*> {
        return object : JsonObjectRequest(
            Request.Method.POST,
            url, JSONObject(), {
                /**
                 * An is_valid value of 0 marks the client invalid; any other integer leads to the
                 * region check.
                 */
                if (it.getInt(IS_VALID) == 0) {
                    invalidateClient(activity, context, url, false, it, callback)
                } else {
                    checkRegions(
                        activity,
                        context,
                        url,
                        false,
                        it,
                        callback
                    )
                }
                /**
                 * Runs after either branch, so the retry counter starts from 0 on the next 429.
                 */
                val preferences = Preferences(context)
                preferences.validateClientRetry = 0
            },
            onResponseError(context, url, false, activity, callback)
        ) {
            // Both request kinds send the same CLIENT-ID and User-Agent headers.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["CLIENT-ID"] = HeaderHelper.getClientId()
                headers["User-Agent"] = HeaderHelper.getUserAgent()
                return headers
            }
        }
    }

    private fun generatePartnerRequest(
        context: Context,
        activity: Activity?,
        url: String,
        callback: ((Boolean) -> Unit)
    ): Request<*> {
        return object : JsonNetworkResponseRequest(
            Request.Method.POST,
            url,
            { result, networkResponse ->
                if (networkResponse?.statusCode == STATUS_CODE_VALID) {
                    checkRegions(
                        activity,
                        context,
                        url,
                        true,
                        result ?: JSONObject(),
                        callback
                    )
                } else {
                    invalidateClient(
                        activity,
                        context,
                        url,
                        true,
                        result ?: JSONObject(),
                        callback
                    )
                }
                val preferences = Preferences(context)
                preferences.validateClientRetry = 0
            },
            onResponseError(context, url, true, activity, callback)
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["CLIENT-ID"] = HeaderHelper.getClientId()
                headers["User-Agent"] = HeaderHelper.getUserAgent()
                return headers
            }
        }
    }

    /**
     * Clears the cached validity and regions. Partners also get analytics, an error broadcast and
     * an alert, and every caller receives false.
     */
    private fun invalidateClient(
        activity: Activity?,
        context: Context,
        url: String,
        isPartner: Boolean,
        response: JSONObject,
        callback: ((Boolean) -> Unit)
    ) {
        val preferences = Preferences(context)
        preferences.isValidClient = false
        preferences.uploadRegionsJson = null
        if (isPartner) {
            // The reply is pretty-printed with an indent of 2 for the analytics note.
            val message = response.toString(2)
            val analyticsData =
                AnalyticsData(
                    url = url,
                    note = message,
                    androidInfo = AnalyticsTortavikHelper.getAndroidInfo(),
                    requestType = "POST",
                    serverCodeErrorOrSuccess = STATUS_CODE_VALID.toString()
                )
            AnalyticsTortavikHelper.sendAnalytics(context, analyticsData) {
            }
            val packageUploadEvent =
                PackageUploadEvent(
                    state = "",
                    eventType = PackageUploadEvent.UploadEventType.ERROR,
                    message = "$ERROR_CLIENT_ID (response=$response)"
                )
            BroadcastHelper.sendBroadcastGeneric(packageUploadEvent, context)
            showAlertMessage(context, activity)
        }
        callback(false)
    }

    /**
     * Success requires a non-empty regions array plus the three model-key strings. A missing key
     * throws into the catch below and reports false, even though uploadRegionsJson and
     * isValidClient were already written before the key lookups.
     */
    fun checkRegions(
        activity: Activity?,
        context: Context,
        url: String,
        isPartner: Boolean,
        response: JSONObject,
        callback: ((Boolean) -> Unit)
    ) {
        try {
            val jsonArray = response.getJSONArray("regions")
            Log.d(TAG, "Regions: $jsonArray")
            if (jsonArray.length() > 0) {
                // Applied before the preferences are written, so remote lens settings replace the
                // global settings before the callback reports success.
                checkSettings(response)
                val preferences = Preferences(context)
                preferences.uploadRegionsJson = response.toString()
                preferences.isValidClient = true
                // unpack model keys
                preferences.cropModelKey = response.getString(CROP_MODEL)
                preferences.stitchModelKey = response.getString(STITCH_MODEL)
                preferences.cropCardModelKey = response.getString(CROP_CARD_MODEL)
                // The flag may arrive as a JSON boolean or as an integer; for an integer, only 1
                // means true and any other number means false.
                try {
                    preferences.isLogVideoOn = response.getBoolean(IS_LOG_VIDEO_ON)
                } catch (ex: Exception) {
                    val value = response.getInt(IS_LOG_VIDEO_ON) == 1
                    preferences.isLogVideoOn = value
                }
                // When absent, the stored fraud-detection value from an earlier validation stays
                // unchanged.
                if (response.has(DETECT_FRAUD_ON)) {
                    preferences.isFraudDetectionOn = response.getBoolean(DETECT_FRAUD_ON)
                }
                // Always refreshed on success, extending the offline window from now.
                preferences.expirationDate = getExpirationDate(response)
                if (response.has(SHOW_POWERED_BY_TORTAVIK)) {
                    try {
                        val state = response.getBoolean(SHOW_POWERED_BY_TORTAVIK)
                        preferences.isShowPoweredByTortavik = state
                    } catch (ex: Exception) {
                        val state = response.getInt(SHOW_POWERED_BY_TORTAVIK) == 1
                        preferences.isShowPoweredByTortavik = state
                    }
                }
                Log.d(TAG, "Preferences regions: ${preferences.uploadRegionsJson}")
                callback(true)
            } else {
                // An empty regions array is logged to analytics with the code "0" and treated as a
                // failed validation.
                val message = "regions empty"
                val analyticsData =
                    AnalyticsData(
                        url = url,
                        note = message,
                        androidInfo = AnalyticsTortavikHelper.getAndroidInfo(),
                        requestType = "POST",
                        serverCodeErrorOrSuccess = "0"
                    )
                AnalyticsTortavikHelper.sendAnalytics(context, analyticsData) {
                }
                if (isPartner) {
                    showAlertMessage(context, activity)
                }
                callback(false)
            }
        } catch (ex: Exception) {
            // Any exception in the parsing above, including a missing regions array, is reported
            // with its full stack trace and ends as false.
            val message = ex.stackTraceToString()
            val analyticsData =
                AnalyticsData(
                    url = url,
                    note = message,
                    androidInfo = AnalyticsTortavikHelper.getAndroidInfo(),
                    requestType = "POST",
                    serverCodeErrorOrSuccess = "0"
                )
            AnalyticsTortavikHelper.sendAnalytics(context, analyticsData) {
            }
            LogHelper.e(TAG, "${ex.stackTraceToString()}")
            if (isPartner) {
                showAlertMessage(context, activity)
            }
            callback(false)
        }
    }

    private fun checkSettings(response: JSONObject) {
        val currentSettings = TortavikLensHelper.settings
        // A remote lens_settings object replaces the global settings unless the current settings
        // opt out with ignoreRemoteSettings.
        if (response.has(LENS_SETTINGS) && !currentSettings.ignoreRemoteSettings) {
            TortavikLensHelper.settings = currentSettings.initWithJsonObject(
                response.getJSONObject(LENS_SETTINGS)
            )
        }
    }

    private fun getExpirationDate(response: JSONObject): Long {
        // Without a validation_time_window_d field, the window is one day; with a value of 7, the
        // expiration is seven days ahead.
        return if (!response.has(VALIDATION_TIME_WINDOW_D)) {
            DateHelper.getFutureDateInMillis(
                ONE_DAY
            )
        } else {
            val days = response.getInt(VALIDATION_TIME_WINDOW_D)
            DateHelper.getFutureDateInMillis(days)
        }
    }

    /**
     * isConnected is passed only from the offline path; the online failure paths leave it null for
     * the dialog.
     */
    private fun showAlertMessage(
        context: Context,
        activity: Activity?,
        isConnected: Boolean? = null
    ) {
        LogHelper.d(TAG, "$MSG")
        ExportLogsHelper.appendLog(MSG, context)
        // Show alert message
        DialogsHelper.showAlertMessage(activity, isConnected)
    }

    /**
     * Returns false only for the core app's package name; every other package, the demo app
     * included, counts as a partner.
     */
    fun checkIsPartner(application: Application): Boolean {
        return application.packageName == LENS_DEMO_APP_PACKAGE_NAME ||
                application.packageName != TORTAVIK_CORE_APP_PACKAGE_NAME
    }
}
