/*
 * Resolves a colour for each dialog element from the settings and applies it while the styler is
 * being constructed, so creating an instance does all the styling. A caller can keep the instance
 * to give more text views the message colour through setMessageColor. For each element, a setting
 * for the current mode wins. When that setting is absent, the left button's text and the right
 * button's background fall back to primaryDarkColor or primaryColor, while the right button's text
 * and the message keep their layout colour. A null result from ColorHelper.colorFromString leaves
 * the view unchanged.
 */
package com.tortavik.lens.camera.dialogs

import android.widget.Button
import android.widget.TextView
import com.tortavik.lens.helpers.ColorHelper
import com.tortavik.lens.helpers.TortavikLensSettings

/**
 * Applies colours from TortavikLensSettings to a dialog's message and buttons, choosing the dark or
 * light variant from nightModeActive. All styling runs once, from init.
 */
internal class DialogStyler(
    private val settings: TortavikLensSettings,
    private val nightModeActive: Boolean,
    messageTxtView: TextView,
    private val leftButton: Button? = null,
    private val rightButton: Button
) {

    /**
     * Styling runs during construction, so any colour the caller sets on these views afterwards
     * overrides it.
     */
    init {
        setMessageColor(messageTxtView)
        applyLeftButtonTextColor()
        applyRightButtonTextColor()
        applyRightButtonBackgroundColor()
    }

    private fun applyLeftButtonTextColor() {
        // Example: in night mode with dialogLeftButtonTextColorDark null, the first two branches
        // fail and primaryDarkColor is used; in day mode with dialogLeftButtonTextColor set, the
        // second branch wins whatever the dark value is.
        val color: Number? = when {
            nightModeActive && settings.dialogLeftButtonTextColorDark != null -> {
                ColorHelper.colorFromString(settings.dialogLeftButtonTextColorDark)
            }

            !nightModeActive && settings.dialogLeftButtonTextColor != null -> {
                ColorHelper.colorFromString(settings.dialogLeftButtonTextColor)
            }

            nightModeActive -> {
                ColorHelper.colorFromString(settings.primaryDarkColor)
            }

            else -> {
                ColorHelper.colorFromString(settings.primaryColor)
            }
        }

        if (color != null) {
            // leftButton is optional, so without one the resolved colour is discarded.
            leftButton?.setTextColor(color.toInt())
        }
    }

    private fun applyRightButtonBackgroundColor() {
        // Same precedence as the left button's text: the setting for the current mode first, then
        // primaryDarkColor or primaryColor.
        val color: Number? = when {
            nightModeActive && settings.dialogRightButtonBackgroundColorDark != null -> {
                ColorHelper.colorFromString(settings.dialogRightButtonBackgroundColorDark)
            }

            !nightModeActive && settings.dialogRightButtonBackgroundColor != null -> {
                ColorHelper.colorFromString(settings.dialogRightButtonBackgroundColor)
            }

            nightModeActive -> {
                ColorHelper.colorFromString(settings.primaryDarkColor)
            }

            else -> {
                ColorHelper.colorFromString(settings.primaryColor)
            }
        }

        if (color != null) {
            // setBackgroundColor swaps a non-colour background drawable on the button, such as a
            // shape, for a flat colour.
            rightButton.setBackgroundColor(color.toInt())
        }
    }

    private fun applyRightButtonTextColor() {
        // There is no primary-colour fallback here, so without a setting for the current mode the
        // button keeps its layout text colour.
        val color: Number? = when {
            nightModeActive && settings.dialogRightButtonTextColorDark != null -> {
                ColorHelper.colorFromString(settings.dialogRightButtonTextColorDark)
            }

            !nightModeActive && settings.dialogRightButtonTextColor != null -> {
                ColorHelper.colorFromString(settings.dialogRightButtonTextColor)
            }

            else -> {
                null
            }
        }

        if (color != null) {
            rightButton.setTextColor(color.toInt())
        }
    }

    /**
     * Public so callers can give extra text views, such as a title, the message colour; in night
     * mode without dialogMessageColorDark the view is left as it is, even when dialogMessageColor
     * is set.
     */
    fun setMessageColor(txtView: TextView) {
        val color: Number? = when {
            nightModeActive && settings.dialogMessageColorDark != null -> {
                ColorHelper.colorFromString(settings.dialogMessageColorDark)
            }

            !nightModeActive && settings.dialogMessageColor != null -> {
                ColorHelper.colorFromString(settings.dialogMessageColor)
            }

            else -> {
                null
            }
        }

        if (color != null) {
            txtView.setTextColor(color.toInt())
        }
    }
}
