/*
 * Formats a timing log line from a label and two millisecond timestamps, for example "label took
 * 12 milliseconds".
 */
package com.tortavik.lens.cpp.__common

private const val MILLISECONDS = "milliseconds"

fun timeMessage(method: String, startTime: Long, endTime: Long): String {
    return "$method took ${(endTime - startTime)} $MILLISECONDS"
}
