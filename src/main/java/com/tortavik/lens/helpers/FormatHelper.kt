package com.tortavik.lens.helpers

import java.util.Locale

/**
 * The value with the given number of decimals, for log lines: format(1.25, 1) gives "1.3".
 */
fun format(value: Double, decimals: Int): String = String.format(Locale.US, "%.${decimals}f", value)
