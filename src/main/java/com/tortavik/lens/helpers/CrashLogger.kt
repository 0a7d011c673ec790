package com.tortavik.lens.helpers

import android.util.Log

/**
 * Logs an uncaught exception's stack trace, then hands the crash on
 * to the handler that was installed before.
 */
class CrashLogger {
    private var started = false
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    fun start() {
        if (started) return
        started = true
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e("CrashLogger", "Crash in ${thread.name}", throwable)
            previousHandler?.uncaughtException(thread, throwable)
        }
    }

    fun stop() {
        if (!started) return
        started = false
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
    }
}
