/*
 * Keeps one shared in-memory log string: appendLog adds a newline, a US-locale timestamp and the
 * text, and cleanLogs empties it.
 */
package com.tortavik.lens.cpp

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.jvm.JvmStatic

object ExportLogsCpp {
    var logsCpp = ""

    @JvmStatic
    fun appendLog(text: String) {
        logsCpp += "\n" +
                SimpleDateFormat("yyyy-MM-d H:m:s", Locale.US).format(Calendar.getInstance().time) +
                " " +
                text
    }

    @JvmStatic
    fun cleanLogs() {
        logsCpp = ""
    }
}
