/*
 * Rounds a float to given decimals in float math, then widens to double.
 */
package com.tortavik.lens.helpers

import kotlin.math.round

fun round(value: Float, decimals: Int): Double {
    var multiplier = 1.0f

    repeat(decimals) {
        multiplier *= 10
    }

    return (round(value * multiplier) / multiplier).toDouble()
}
