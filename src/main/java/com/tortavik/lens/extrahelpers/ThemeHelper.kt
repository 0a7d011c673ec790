package com.tortavik.lens.extrahelpers

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.tortavik.lens.R
import com.tortavik.lens.camera.extensions.isNightModeActive
import com.tortavik.lens.helpers.ColorHelper
import com.tortavik.lens.helpers.TortavikLensHelper

/**
 * Colours of the screens, read from the settings: the light value, or the dark one in night mode.
 * A setting that is null or not a colour gives null, or the library's own colour where the caller
 * needs one.
 */
object ThemeHelper {

    /**
     * In night mode only the dark value is read: a null dark value gives null even when a light
     * value is set.
     */
    @ColorInt
    private fun fromSettings(context: Context, light: String?, dark: String?): Int? =
        ColorHelper.colorFromString(if (context.isNightModeActive()) dark else light)

    @ColorInt
    fun getPrimaryColorFromTortavikSettings(context: Context): Int {
        val settings = TortavikLensHelper.settings
        // Falls back to the library's primary colour when the setting gives nothing.
        return fromSettings(context, settings.primaryColor, settings.primaryDarkColor)
            ?: ContextCompat.getColor(context, R.color.tortavik_lens_primary)
    }

    @ColorInt
    fun getSecondaryColorFromTortavikSettings(context: Context): Int {
        val settings = TortavikLensHelper.settings
        return fromSettings(context, settings.secondaryColor, settings.secondaryDarkColor)
            ?: ContextCompat.getColor(context, R.color.tortavik_lens_secondary)
    }

    /**
     * Nullable: with no usable setting the caller keeps its own colour.
     */
    fun getDocDetectStrokeUIColor(context: Context): Int? =
        fromSettings(context, TortavikLensHelper.settings.docDetectStrokeUIColor, TortavikLensHelper.settings.docDetectStrokeUIColorDark)

    fun getDocDetectFillUIColor(context: Context): Int? =
        fromSettings(context, TortavikLensHelper.settings.docDetectFillUIColor, TortavikLensHelper.settings.docDetectFillUIColorDark)

    fun getDocumentTypesTextColor(context: Context): Int? =
        fromSettings(context, TortavikLensHelper.settings.documentTypesTextColor, TortavikLensHelper.settings.documentTypesTextColorDark)

    fun getBackgroundConfirmationScreen(context: Context): Int? =
        fromSettings(
            context,
            TortavikLensHelper.settings.backgroundColorConfirmationScreen,
            TortavikLensHelper.settings.backgroundDarkColorConfirmationScreen
        )

    @ColorInt
    fun getSubmitButtonFontColor(context: Context): Int =
        fromSettings(context, TortavikLensHelper.settings.submitButtonFontColor, TortavikLensHelper.settings.submitButtonFontColorDark)
            ?: ContextCompat.getColor(context, R.color.tortavik_lens_text_light)

    @ColorInt
    fun getSubmitButtonBackgroundColor(context: Context): Int =
        fromSettings(
            context,
            TortavikLensHelper.settings.submitButtonBackgroundColor,
            TortavikLensHelper.settings.submitButtonBackgroundColorDark
        ) ?: getPrimaryColorFromTortavikSettings(context)

    /**
     * Text colour resource for text on the secondary colour: dark text by day, light text at night.
     */
    @ColorRes
    fun getTextColor(context: Context): Int =
        if (context.isNightModeActive()) R.color.tortavik_lens_text_light else R.color.tortavik_lens_text_dark

    /**
     * The status bar takes the secondary colour; its icons are dark by day and light at night.
     */
    fun setSecondaryColorToStatusBar(activity: Activity) {
        // The status bar is always painted; the library colour is used when no secondary setting
        // applies.
        activity.window.statusBarColor = getSecondaryColorFromTortavikSettings(activity)
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            .isAppearanceLightStatusBars = !activity.isNightModeActive()
    }

    /**
     * Paints the given toolbar (or its app bar layout) in the secondary colour; without one, the
     * activity's support action bar.
     */
    fun setSecondaryColorToMaterialToolbar(activity: Activity, toolbar: View? = null) {
        val color = getSecondaryColorFromTortavikSettings(activity)
        if (toolbar != null) {
            toolbar.setBackgroundColor(color)
        } else {
            (activity as? AppCompatActivity)?.supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
        }
    }
}
