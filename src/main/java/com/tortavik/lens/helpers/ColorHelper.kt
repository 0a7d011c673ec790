/*
 * Converts a color string to an Android color int and gives null for null, empty or unparsable
 * input.
 */
package com.tortavik.lens.helpers

import android.graphics.Color

class ColorHelper {

    companion object {
        fun colorFromString(color: String?): Int? {
            var auxColor = color
            if (!auxColor.isNullOrEmpty()) {
                try {
                    // A missing leading # is added, so "ff0000" is parsed as "#ff0000".
                    if (auxColor.first() != '#') {
                        auxColor = "#$auxColor"
                    }
                    return Color.parseColor(auxColor)
                } catch(ex: Exception) {
                    // Unknown color
                }
            }
            return null
        }
    }

}
