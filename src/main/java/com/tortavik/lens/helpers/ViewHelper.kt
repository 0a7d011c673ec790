package com.tortavik.lens.helpers

import android.content.Context
import kotlin.math.roundToInt

object ViewHelper {

    /**
     * Utils to convert Dp values to Px values
     */
    fun dpToPx(
        context: Context,
        dp: Int
    ): Int {
        // Scale comes from the display density, e.g. density 2 (320 dpi), so 8dp becomes 16px.
        val density = context.resources.displayMetrics.density
        return (dp * density).roundToInt()
    }

    fun dpToPxFloat(
        context: Context,
        dp: Int
    ): Float {
        val density = context.resources.displayMetrics.density
        return dp * density
    }

    fun pxToDp(
        context: Context,
        px: Int
    ): Int {
        // Divides by density, as dpToPx multiplies by it, and truncates toward zero.
        return (px / context.resources.displayMetrics.density).toInt()
    }
}
