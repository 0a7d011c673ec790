package com.tortavik.lens.helpers.models

/**
 * Not synchronized; the map is shared by every caller of this object.
 */
object EventDurationTracker {

    private val dataHolder = mutableMapOf<TimedEvent, DataStorage>()

    /**
     * Start tracking duration of an event
     * @param event Time event
     */
    fun startTrackingDurationFor(event: TimedEvent): Long {
        // A second start while tracking is running keeps the original start time instead of
        // resetting it.
        if (dataHolder[event] != null && dataHolder[event]!!.isTracking) return dataHolder[event]?.start
                ?: 0L
        dataHolder[event] = DataStorage(
                start = System.currentTimeMillis(),
                end = System.currentTimeMillis(),
                isTracking = true
        )
        return dataHolder[event]?.start ?: 0L
    }

    /**
     * Stop tracking duration of an event
     * @param event Time event
     */
    fun stopTrackingDurationFor(event: TimedEvent): Long {
        // Stopping only has an effect while tracking is running, so repeated stops keep the first
        // end time; an unknown event returns 0.
        if (dataHolder[event] != null && dataHolder[event]!!.isTracking) {
            dataHolder[event]!!.isTracking = false
            dataHolder[event]!!.end = System.currentTimeMillis()
        }

        return dataHolder[event]?.end ?: 0L
    }

    /**
     * Return duration of an event in seconds
     * @param event Time event
     * @return event duration or null
     */
    fun durationInSecondsFor(event: TimedEvent): Double? {
        dataHolder[event]?.let {
            // A duration is only returned when both timestamps are positive; otherwise the result
            // is null.
            if (it.start > 0L && it.end > 0L) {
                // Milliseconds to seconds, e.g. start 1000 and end 3500 give 2.5.
                return (it.end - it.start) / 1000.toDouble()
            }
        }
        return null
    }

    /**
     * Clear event tracking data
     */
    fun clear() {
        dataHolder.clear()
    }
}
