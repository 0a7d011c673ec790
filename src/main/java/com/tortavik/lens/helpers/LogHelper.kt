/*
 * Exposes d, w and e log calls, each with or without a Throwable, as JVM static methods; every
 * body shown is empty, so calls do nothing.
 */
package com.tortavik.lens.helpers

import androidx.annotation.Keep

@Keep
internal object LogHelper {
    @JvmStatic
    fun d(tag: String, log: String) {
    }

    @JvmStatic
    fun w(tag: String, log: String) {
    }

    @JvmStatic
    fun e(tag: String, log: String) {
    }

    @JvmStatic
    fun d(tag: String, log: String, error: Throwable) {
    }

    @JvmStatic
    fun w(tag: String, log: String, error: Throwable) {
    }

    @JvmStatic
    fun e(tag: String, log: String, error: Throwable) {
    }
}
