package com.tortavik.lens.helpers

import java.util.Locale

/** The value with the given number of decimals, e.g. format(1.234, 1) gives "1.2". */
fun format(value: Double, decimals: Int): String = String.format(Locale.US, "%.${decimals}f", value)
