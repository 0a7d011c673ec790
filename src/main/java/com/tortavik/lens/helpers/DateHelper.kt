package com.tortavik.lens.helpers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates as the library writes them: log lines and document times in the server's format, S3 log
 * folders by day, and expiry times in milliseconds.
 */
object DateHelper {
    private const val SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss"
    private const val S3_FORMAT = "yyyy-MM-dd"

    /** Now in UTC, e.g. "2024-01-05 09:03:07". */
    fun getTodayServerFormat(): String = formatUtc(SERVER_FORMAT, Date())

    /** Today's UTC date, e.g. "2024-01-05", used as a folder of the log key. */
    fun getTodayS3Format(): String = formatUtc(S3_FORMAT, Date())

    /** The time in milliseconds the given number of days from now. */
    fun getFutureDateInMillis(days: Int): Long {
        val calendar = Calendar.getInstance()
        // Counts in local time; DAY_OF_YEAR carries into the next year, and negative days go back.
        calendar.add(Calendar.DAY_OF_YEAR, days)
        return calendar.timeInMillis
    }

    private fun formatUtc(pattern: String, date: Date): String {
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        val format = SimpleDateFormat(pattern, Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(date)
    }
}
