/*
 * Start and end milliseconds of one timed event, plus running flag.
 */
package com.tortavik.lens.helpers.models

internal data class DataStorage(
        val start: Long,
        var end: Long,
        var isTracking: Boolean
)
