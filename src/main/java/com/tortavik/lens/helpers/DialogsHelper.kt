/*
 * Builds and shows Material alert dialogs: a single-choice picker, a text-entry prompt, alerts,
 * info and confirm dialogs, a custom camera-denied layout, and a blocking partner notice. Each
 * public method builds the dialog with a background tinted in the secondary color and shows it. It
 * then colors the buttons and applies the custom font; this must come after show() because
 * getButton only returns buttons once the dialog has been created. Colors are hex strings from
 * TortavikLensHelper.getSettings(), parsed with Color.parseColor and chosen by night mode.
 * isNightMode reads the configuration's uiMode, while getMessage and the button-color getters use
 * the isNightModeActive extension.
 */
package com.tortavik.lens.helpers

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.tortavik.lens.camera.extensions.isNightModeActive
import com.tortavik.lens.helpers.databinding.DialogCustomLayoutBinding
import unnamed.FontHelper

/**
 * Builds the SDK's Material dialogs, tinting backgrounds, buttons and message text from the colors
 * in TortavikLensHelper settings for the current night-mode state.
 */
object DialogsHelper {

    interface OnSelect<T> { fun onSelect(value: T) }
    /**
     * Item order follows the map's iteration order, and valuesKeys and selectables are parallel,
     * so a tapped index maps back to its key.
     */
    fun <T> showSelect(context: Context, title: String, values: Map<T, String>, current: T, callback: OnSelect<T>) {
        val valuesKeys = values.keys.toList()
        val selectables = values.values.toTypedArray()

        // If current is not a key, indexOf gives -1 and no item starts checked; for example, keys
        // [A, B] with current C show nothing selected.
        val indexOfCurrent = valuesKeys.indexOf(current)
        val dialog = MaterialAlertDialogBuilder(context)
            .setSingleChoiceItems(selectables, indexOfCurrent) { dialog, which ->
                dialog.dismiss()
                // The dialog is dismissed before the callback runs, and any index outside 0 until
                // valuesKeys.size is ignored, so the callback only ever receives an existing key.
                if (which < 0 || which >= valuesKeys.size) {} else {
                    callback.onSelect(valuesKeys[which])
                }
            }
            .setBackground(getCustomDrawable(context))
            .setTitle(title)
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .show()

        val primaryColorFromTortavikSettings = getPrimaryColorFromTortavikSettings(context)

        // Unlike the other dialogs, both buttons here take the primary color of the current mode
        // rather than the configured left/right button colors.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(primaryColorFromTortavikSettings)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(primaryColorFromTortavikSettings)

        FontHelper.applyCustomFont(null, dialog)
    }

    /**
     * Null resources or configuration count as light mode. Night mode is detected only when the
     * masked uiMode bits equal UI_MODE_NIGHT_YES.
     */
    private fun isNightMode(context: Context): Boolean {
        val configuration = context.resources?.configuration
        return configuration != null &&
            (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Returns 0 when the hex string for the current mode is null. A malformed string makes
     * parseColor throw IllegalArgumentException.
     */
    private fun getPrimaryColorFromTortavikSettings(context: Context): Int {
        return if (isNightMode(context)) {
            val hexColor = TortavikLensHelper.getSettings().primaryDarkColor
            if (hexColor != null) {
                android.graphics.Color.parseColor(hexColor)
            } else  0
        } else {
            val hexColor = TortavikLensHelper.getSettings().primaryColor
            if (hexColor != null) {
                android.graphics.Color.parseColor(hexColor)
            } else 0
        }
    }

    private fun getSecondaryColorFromTortavikSettings(context: Context): Int {
        // Settings are read once here, whereas the primary-color getter calls getSettings() in
        // each branch; the outcome is the same either way.
        val settings = TortavikLensHelper.getSettings()
        return if (isNightMode(context)) {
            val hexColor = settings.secondaryDarkColor
            if (hexColor != null) {
                android.graphics.Color.parseColor(hexColor)
            } else 0
        } else {
            val hexColor = settings.secondaryColor
            if (hexColor != null) {
                android.graphics.Color.parseColor(hexColor)
            } else 0
        }
    }

    /**
     * The drawable is wrapped before tinting so DrawableCompat.setTint applies on every API level.
     * If the resource cannot be loaded, null is returned and no custom background is set. A
     * missing secondary color tints with 0.
     */
    private fun getCustomDrawable(context: Context): Drawable? {
        val drawable = ContextCompat.getDrawable(context, R.drawable.background_alerts_view_tortavik_lens)

        val wrappedDrawable = drawable?.let { DrawableCompat.wrap(it) }

        wrappedDrawable?.let { DrawableCompat.setTint(it, getSecondaryColorFromTortavikSettings(context)) }

        return wrappedDrawable
    }

    interface OnNewValue { fun onValue(value: String) }
    /**
     * The OK button dismisses the dialog and then reports the field's current text; Cancel reports
     * nothing.
     */
    fun showEnterValue(context: Context, title: String, value: String, inputType: Int?, newValue: OnNewValue) {
        val editText = EditText(context)
        editText.setText(value)
        // setRawInputType changes the input type without changing the text transformation; a null
        // inputType keeps the EditText default.
        if (inputType != null) editText.setRawInputType(inputType)

        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // These margins are raw pixels, not density-independent units.
        layoutParams.leftMargin = 8
        layoutParams.rightMargin = 8
        editText.layoutParams = layoutParams

        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setView(editText)
            .setBackground(getCustomDrawable(context))
            .setNegativeButton(android.R.string.cancel) { d, _ -> d.dismiss() }
            .setPositiveButton(android.R.string.ok) { d, _ -> d.dismiss(); newValue.onValue(editText.text.toString()) }
            .show()

        setNegativeButtonTextColor(context, dialog)
        setPositiveButtonTextColor(context, dialog)
        FontHelper.applyCustomFont(null, dialog)

        // The keyboard is requested 500 ms later so the dialog window exists first. The runnable
        // is posted to the main looper and runs even if the dialog was dismissed in that time.
        Handler(Looper.getMainLooper()).postDelayed({ KeyboardHelper.showKeyboard(context, editText) }, 500)
    }

    /**
     * Null title or message are simply left off. Only an OK button is added, and onOk runs after
     * the dismissal.
     */
    fun showAlert(context: Context, title: String? = null, message: String? = null, onOk: Runnable? = null) {
        val builder = MaterialAlertDialogBuilder(context)
            .setBackground(getCustomDrawable(context))
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss(); onOk?.run() }
        // The title also goes through getMessage, so it gets the configured message color just
        // like the body.
        if (title != null) builder.setTitle(getMessage(context, title))
        if (message != null) builder.setMessage(getMessage(context, message))
        val dialog = builder.show()
        setNegativeButtonTextColor(context, dialog)
        setPositiveButtonTextColor(context, dialog)
        FontHelper.applyCustomFont(null, dialog)
    }

    /**
     * onOk runs from both the positive button and a cancel (back press or outside tap). A button
     * click dismisses without cancelling, so each close runs onOk once.
     */
    fun showInfo(
        context: Context, title: String, message: String, positiveString: String, onOk: Runnable?): AlertDialog {
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(getMessage(context, title))
            .setBackground(getCustomDrawable(context))
            .setMessage(getMessage(context, message))
            .setOnCancelListener { dialog -> dialog.dismiss(); onOk?.run() }
            .setPositiveButton(positiveString) { dialog, _ -> dialog.dismiss(); onOk?.run() }
            .show()
        setNegativeButtonTextColor(context, dialog)
        setPositiveButtonTextColor(context, dialog)
        FontHelper.applyCustomFont(null, dialog)
        return dialog
    }

    /**
     * Uses the platform OK label as the positive button text.
     */
    fun showInfo(context: Context, title: String, message: String, onOk: Runnable?): AlertDialog {
        return showInfo(context, title, message, context.getString(android.R.string.ok), onOk)
    }

    fun showInfo(
        context: Context,
        title: String,
        message: String,
        positiveString: String,
        onOk: Runnable?,
        negativeString: String,
        onNegative: Runnable?,
        onCancel: Runnable?
    ): AlertDialog {
        // Title and message are passed as plain strings, not through getMessage, so they get no
        // message color. Negative button, positive button and cancel each run their own callback.
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setBackground(getCustomDrawable(context))
            .setMessage(message)
            .setNegativeButton(negativeString) { dialog, _ ->
                dialog.dismiss(); onNegative?.run()
            }
            .setPositiveButton(positiveString) { dialog, _ ->
                dialog.dismiss()
                onOk?.run()
            }
            .setOnCancelListener { dialog -> dialog.dismiss(); onCancel?.run() }
            .show()
        setNegativeButtonTextColor(context, dialog)
        setPositiveButtonTextColor(context, dialog)
        FontHelper.applyCustomFont(null, dialog)
        return dialog
    }

    fun showInfoCameraDeniedDialog(
        context: Context,
        title: String,
        message: String,
        buttonText: String,
        cornerRadiusSettings: Float,
        backgroundDialogColor: String,
        onOk: Runnable?
    ): AlertDialog {
        val inflater = LayoutInflater.from(context)
        // The view comes from a custom layout binding, so the builder adds no buttons and nothing
        // is left for the usual button-color step. backgroundDialogColor must be a valid color
        // string or parseColor throws.
        val binding = DialogCustomLayoutBinding.inflate(inflater)
        with(binding) {
            dialogTitle.text = getMessage(context, title)
            dialogMessage.text = getMessage(context, message)
            dialogBackground.setBackgroundColor(Color.parseColor(backgroundDialogColor))

            val primaryColorFromTortavikSettings = getPrimaryColorFromTortavikSettings(context)
            // The button background is a rectangle filled with the current mode's primary color;
            // cornerRadius is in pixels, so 16f gives 16-pixel corners.
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(primaryColorFromTortavikSettings)
                cornerRadius = cornerRadiusSettings
            }

            dialogButton.apply {
                isAllCaps = false
                text = buttonText
                background = drawable
                // The button text color is fixed and does not change with night mode.
                setTextColor(Color.parseColor("#1A1C19"))
                // The click only runs onOk and does not dismiss the dialog. The returned dialog is
                // how the caller closes it.
                setOnClickListener {
                    onOk?.run()
                }
            }

            val dialog = MaterialAlertDialogBuilder(context)
                .setBackground(getCustomDrawable(context))
                .setView(root)
                .create()

            dialog.show()

            FontHelper.applyCustomFont(null, dialog)
            return dialog
        }
    }

    /**
     * Uses the OK and Cancel labels; Cancel only closes the dialog.
     */
    fun askConfirm(context: Context, title: String, message: String, onOk: Runnable?) {
        askConfirm(context, title, message, android.R.string.ok, onOk, android.R.string.cancel, null)
    }

    /**
     * Same labels as above, but onNO runs after Cancel closes the dialog.
     */
    fun askConfirm(context: Context, title: String, message: String, onOk: Runnable?, onNO: Runnable?) {
        askConfirm(context, title, message, android.R.string.ok, onOk, android.R.string.cancel, onNO)
    }

    /**
     * setCancelable(false) means back press and outside taps do not close the dialog. With both
     * button resources null, the dialog has no button to close it.
     */
    fun askConfirm(context: Context, title: String, message: String? = null, positiveButtonRes: Int? = null, okClicked: Runnable? = null, negativeButtonRes: Int? = null, cancelClicked: Runnable? = null) {
        val builder = MaterialAlertDialogBuilder(context)
            .setTitle(getMessage(context, title))
            .setBackground(getCustomDrawable(context))
            .setCancelable(false)
        if (message != null) builder.setMessage(getMessage(context, message))
        if (positiveButtonRes != null) builder.setPositiveButton(positiveButtonRes) { dialog, _ -> dialog.dismiss(); okClicked?.run() }
        if (negativeButtonRes != null) builder.setNegativeButton(negativeButtonRes) { dialog, _ -> dialog.dismiss(); cancelClicked?.run() }
        val dialog = builder.show()

        // Only buttons that were actually added get colored.
        if (positiveButtonRes != null) setPositiveButtonTextColor(context, dialog)
        if (negativeButtonRes != null) setNegativeButtonTextColor(context, dialog)

        FontHelper.applyCustomFont(null, dialog)
     }

    fun showAlertMessage(activity: Activity?, isConnected: Boolean? = null) {
        // A null or destroyed activity cannot host a dialog, so nothing is shown.
        if (activity == null || activity.isDestroyed) return
        // An explicit isConnected wins; only null triggers a live check. For example, isConnected
        // = false gives the body text followed by "(connectivity=offline)".
        val deviceIsConnected = isConnected ?: ConnectivityHelper.isConnected(activity)
        val messageSuffix = "(connectivity=${if (deviceIsConnected) "online" else "offline"})"
        val message = "${activity.getString(R.string.tortavik_lens_partner_body)} $messageSuffix"

        // The message is not colored, but the title is colored through getMessage. The dialog
        // cannot be cancelled, so the only way out is OK, which finishes the activity.
        val dialog = MaterialAlertDialogBuilder(activity)
            .setBackground(getCustomDrawable(activity))
            .setTitle(getMessage(activity, R.string.tortavik_lens_partner_title))
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.tortavik_lens_partner_ok) { dialog, _ ->
                activity.finish()
                dialog.dismiss()
            }
            .show()
        setNegativeButtonTextColor(activity, dialog)
        setPositiveButtonTextColor(activity, dialog)
        FontHelper.applyCustomFont(null, dialog)
    }

    private fun getMessage(context: Context, message: Int): CharSequence {
        return getMessage(context, context.getString(message))
    }

    /**
     * The color is chosen for the current mode only, with no fallback to the other mode. For
     * example, in dark mode with only dialogMessageColor set, the plain string is returned. When a
     * color applies, one span covers the whole text from 0 to its length.
     */
    private fun getMessage(context: Context, message: String): CharSequence {
        val isDarkMode = context.isNightModeActive()
        val dialogMessageColorDarkHex: String? = TortavikLensHelper.getSettings().dialogMessageColorDark
        val dialogMessageColorHex: String? = TortavikLensHelper.getSettings().dialogMessageColor

        val messageColor = when {
            isDarkMode && dialogMessageColorDarkHex != null -> Color.parseColor(dialogMessageColorDarkHex)
            !isDarkMode && dialogMessageColorHex != null -> Color.parseColor(dialogMessageColorHex)
            else -> null
        }

        return when {
            messageColor != null -> {
                val spannable = SpannableString(message)
                spannable.setSpan(ForegroundColorSpan(messageColor), 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spannable
            }
            else -> {
                message
            }
        }
    }

    /**
     * Priority is the configured right-button color for the current mode, then that mode's primary
     * color. For example, light mode with dialogRightButtonTextColor null and primaryColor
     * "#3366FF" gives the parsed "#3366FF", and a light-mode setting is never used in dark mode.
     */
    private fun getPositiveButtonTextColor(context: Context): Int {
        // Dark Mode Colors
        val isDarkMode = context.isNightModeActive()
        val colorHexStringDark = TortavikLensHelper.getSettings().dialogRightButtonTextColorDark
        val isSetDark = isDarkMode && colorHexStringDark != null

        // Light Mode Colors
        val colorHexString = TortavikLensHelper.getSettings().dialogRightButtonTextColor
        val isSet = !isDarkMode && colorHexString != null

        return when {
            isSetDark -> Color.parseColor(colorHexStringDark)
            isSet -> Color.parseColor(colorHexString)
            // Falls back to the primary color of the current mode; a null primary color gives 0
            // and a malformed one makes parseColor throw.
            isDarkMode -> TortavikLensHelper.getSettings().primaryDarkColor?.let { Color.parseColor(it) } ?: 0
            else -> TortavikLensHelper.getSettings().primaryColor?.let { Color.parseColor(it) } ?: 0
        }
    }

    /**
     * Same priority as the positive color, using the left-button settings.
     */
    private fun getNegativeButtonTextColor(context: Context): Int {
        // Dark Mode Colors
        val isDarkMode = context.isNightModeActive()
        val colorHexStringDark = TortavikLensHelper.getSettings().dialogLeftButtonTextColorDark
        val isSetDark = isDarkMode && colorHexStringDark != null

        // Light Mode Colors
        val colorHexString = TortavikLensHelper.getSettings().dialogLeftButtonTextColor
        val isSet = !isDarkMode && colorHexString != null

        return when {
            isSetDark -> Color.parseColor(colorHexStringDark)
            isSet -> Color.parseColor(colorHexString)
            isDarkMode -> TortavikLensHelper.getSettings().primaryDarkColor?.let { Color.parseColor(it) } ?: 0
            else -> TortavikLensHelper.getSettings().primaryColor?.let { Color.parseColor(it) } ?: 0
        }
    }

    private fun setPositiveButtonTextColor(context: Context, dialog: AlertDialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getPositiveButtonTextColor(context))
    }

    private fun setNegativeButtonTextColor(context: Context, dialog: AlertDialog) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getNegativeButtonTextColor(context))
        // The neutral button shares the negative color; each getter call reads the settings again.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getNegativeButtonTextColor(context))
    }
}
