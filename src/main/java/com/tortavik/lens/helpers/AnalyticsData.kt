/*
 * Immutable analytics record: five strings are required, while s3Path, retry, amazonMode and
 * tortavikLensRegion default to null and skipSendingEmail to false.
 */
package com.tortavik.lens.helpers

internal data class AnalyticsData(
    val url: String,
    val note: String,
    val androidInfo: String,
    val requestType: String,
    val serverCodeErrorOrSuccess: String,
    val s3Path: String? = null,
    val retry: Int? = null,
    val amazonMode: String? = null,
    val tortavikLensRegion: TortavikLensRegion? = null,
    val skipSendingEmail: Boolean = false
)
