/*
 * Gives Volley JSON requests a shared retry policy with a 150-second timeout and one retry.
 */
package com.tortavik.lens.helpers.extensions

import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.JsonObjectRequest

private const val TIME_OUT = 150_000

internal fun JsonObjectRequest.addDefaultRetryPolicy() {
    // Volley grows the timeout by timeout × multiplier, so the retry waits 150000 + 150000 × 1.0 =
    // 300000 ms.
    retryPolicy = DefaultRetryPolicy(TIME_OUT, 1, 1.0f)
}
