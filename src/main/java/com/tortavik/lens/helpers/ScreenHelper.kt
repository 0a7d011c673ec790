package com.tortavik.lens.helpers

import android.content.Context

/**
 * Screen size in pixels, from the context's display metrics.
 */
object ScreenHelper {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * The result is truncated. For example, 3 dp at density 2.625 gives 7 px, from 7.875 rounded
     * down.
     */
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()
}
