package com.tortavik.lens.helpers

import android.content.Context
import android.content.Intent
import java.util.Locale
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

object AnalyticsHelper {
    private val ANALYTICS_EVENT = "com.tortavik.lens.TortavikLensAnalyticsEvent"
    private val EVENT = "event"
    private val VALUE = "value"
    private val PARAMS = "params"
    internal var jsonEvents = JSONArray()

    /**
     * This is a singleton object, and it should never adhere to the lifetime of an activity
     * since this is just an object, this should be a JVM life time thing
     *
     *
     * @param event The log event you send to analytics
     * @param context The application context
     * @param params Optional param name sent with the event
     * @param value Optional value sent with the event
     *
     * We are putting every single SDK log call into a anonymous thread, this is just
     * better to never block the UI thread.
     * Broadcast to analytics service the following information:
     *  - event name
     *  - params,
     *  - value
     */
    fun log(event: AnalyticsEvent, context: Context?, params: AnalyticsParams? = null, value: String? = null) {
        // Every call creates a fresh single-thread executor. Two log calls therefore run on
        // separate threads, and their events may reach jsonEvents in either order.
        Executors.newSingleThreadExecutor().execute {
            val eventIntent = Intent(ANALYTICS_EVENT)

            // Sending event information
            eventIntent.putExtra(EVENT, event.value)

            // Sending params information
            if (params != null) {
                eventIntent.putExtra(PARAMS, params.value)
            }

            // Sending value information
            // value information will always be all lower cased
            eventIntent.putExtra(VALUE, value?.lowercase(Locale.ROOT))

            // The event is stored before the broadcast and whether or not context is null. An
            // event with no context is still recorded in jsonEvents.
            addJsonEvent(event, params, value)

            // If there is no context, we aren't sending the broadcast intent
            eventIntent.setPackage(context?.packageName)
            context?.sendBroadcast(eventIntent)
        }
    }

    /**
     * Adds a new event to the jsonEvents property
     *
     * @param event The log event you send to analytics
     * @param params Optional param name stored with the event
     * @param value Optional value stored under the param name
     *
     * The schema for adding a new event is
     * {
     *  "event": "$EVENT_NAME",
     *  "params": {
     *    "$PARAM_NAME": "$PARAM_VALUE"
     *  },
     *  "time": 1636665126,
     *  "customer_id": "$CUSTOMER_ID"
     * }
     */
    fun addJsonEvent(event: AnalyticsEvent, params: AnalyticsParams? = null, value: String? = null) {
        try {
            val jsonEvent = JSONObject()
            val jsonParams = JSONObject()

            jsonEvent.put(EVENT, event.value)

            if (params != null) {
                // A null value is stored as "", so the param key is always present. A value given
                // without params is not stored at all.
                jsonParams.put(params.value, (value ?: ""))
                jsonEvent.put(PARAMS, jsonParams)
            }

            // The time is in whole seconds, truncated. For example, 1636665126999 ms becomes
            // 1636665126.
            val timestamp = (System.currentTimeMillis() / 1000).toInt()

            jsonEvent.put("time", timestamp)
            jsonEvent.put("customer_id", HeaderHelper.getUsername())

            jsonEvents.put(jsonEvent)
        } catch (exception: Exception) {
            // A failure is only logged, so the event is dropped silently and log() carries on to
            // the broadcast.
            LogHelper.e("AnalyticsHelper", "addJsonEvent: ${exception.message}")
        }
    }

    /**
     * Clears the events instantiating again the jsonEvents property
     */
    fun clearEvents() {
        // This swaps in a new array rather than emptying the old one. Any code holding the
        // previous jsonEvents reference still sees the old events.
        this.jsonEvents = JSONArray()
    }
}
