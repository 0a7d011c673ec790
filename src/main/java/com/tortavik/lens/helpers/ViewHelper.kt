package com.tortavik.lens.helpers

import android.content.Context
import android.util.DisplayMetrics
import kotlin.math.roundToInt

object ViewHelper {

    /**
     * Utils to convert Dp values to Px values
     */
    fun dpToPx(
        context: Context,
        dp: Int
    ): Int {
        // Scale comes from xdpi over 160, e.g. xdpi 320 gives 2, so 8dp becomes 16px.
        val density = context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT
        return (dp * density).roundToInt()
    }

    fun dpToPxFloat(
        context: Context,
        dp: Int
    ): Float {
        val density = context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT
        return dp * density
    }

    fun pxToDp(
        context: Context,
        px: Int
    ): Int {
        // Divides by density, not xdpi, and truncates toward zero.
        return (px / context.resources.displayMetrics.density).toInt()
    }
}
