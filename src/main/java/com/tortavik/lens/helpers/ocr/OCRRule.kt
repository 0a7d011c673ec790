/*
 * Holds one parsed extraction rule: field names, patterns and concatenation settings.
 */
package com.tortavik.lens.helpers.ocr

internal data class OCRRule(
    val fields: List<String>,
    val regexes: List<Regex>,
    val concatenateGroups: List<List<Int>>?,
    val concatenateAllGroups: Boolean
)
