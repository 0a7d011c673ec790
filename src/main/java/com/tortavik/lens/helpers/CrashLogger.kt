package com.tortavik.lens.helpers

/**
 * Writes an uncaught exception's stack trace to the library's log file (ExportLogsHelper), then
 * hands the crash on to the handler that was installed before.
 */
class CrashLogger {
    private var started = false
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    fun start() {
        // A second start would take this handler as the previous one, and each crash would be
        // logged twice or loop.
        if (started) return
        started = true
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            ExportLogsHelper.appendLog("Crash in ${thread.name}\n${throwable.stackTraceToString()}")
            // With no previous handler, the crash ends here after logging.
            previousHandler?.uncaughtException(thread, throwable)
        }
    }

    fun stop() {
        if (!started) return
        started = false
        // Restores the earlier handler, replacing any handler installed after start.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
    }
}
