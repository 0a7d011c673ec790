package unnamed

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.tortavik.lens.helpers.TortavikLensHelper

object FontHelper {
    private const val FONT_PATH = "fonts/"

    /**
     * Typefaces load once, when the object is first touched, so TortavikLensHelper.context and
     * settings must be ready by then; later setting changes are not picked up.
     */
    private val customTypeface: Typeface? = 
        setTypefaceFromPath(TortavikLensHelper.context, TortavikLensHelper.settings.font)
    private val buttonTypeface: Typeface? =
        setTypefaceFromPath(TortavikLensHelper.context, TortavikLensHelper.settings.buttonFont)
    private val titleTypeface: Typeface? =
        setTypefaceFromPath(TortavikLensHelper.context, TortavikLensHelper.settings.titleFont)
    private val textTypeface: Typeface? =
        setTypefaceFromPath(TortavikLensHelper.context, TortavikLensHelper.settings.textFont)

    /**
     * Any failure, such as a missing asset under fonts/, yields null so callers fall back to the
     * general font.
     */
    private fun setTypefaceFromPath(context: Context, fontPath: String?): Typeface? {
        return try {
            Typeface.createFromAsset(context.assets, FONT_PATH + fontPath)
        } catch (e: Exception) {
            null
        }
    }

    private fun applyFontToView(view: View) {
        // Recurses through every child; a ViewGroup itself gets no typeface.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyFontToView(view.getChildAt(i))
            }
        } else if (view is Button) {
            // Button specific styling - check if buttonTypeface exists first, otherwise fall back to general customTypeface
            buttonTypeface?.let { view.typeface = it } ?: customTypeface?.let { view.typeface = it }
        } else if (view is TextView) {
            // Regular TextView styling - check textTypeface exists first, otherwise fall back to general customTypeface
            textTypeface?.let { view.typeface = it } ?: customTypeface?.let { view.typeface = it }
        }
    }

    private fun applyFontToDialog(dialog: AlertDialog) {
        // Look up the dialog title, falling back to the "alertTitle" id
        var alertTitle = dialog.findViewById<TextView>(android.R.id.title)

        // Some dialog implementations do not use android.R.id.title, so the id is resolved by
        // name; getIdentifier returns 0 when absent.
        if (alertTitle == null) {
            val resources = TortavikLensHelper.context.resources
            val packageName = TortavikLensHelper.context.packageName
            val alertTitleId = resources.getIdentifier("alertTitle", "id", packageName)

            if (alertTitleId > 0) {
                alertTitle = dialog.findViewById(alertTitleId)
            }
        }

        val alertMessage = dialog.findViewById<TextView>(android.R.id.message)

        // Get dialog buttons
        val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)

        // Apply fonts with hierarchy: specific -> custom -> none
        titleTypeface?.let { alertTitle?.typeface = it } ?: customTypeface?.let { alertTitle?.typeface = it }
        textTypeface?.let { alertMessage?.typeface = it } ?: customTypeface?.let { alertMessage?.typeface = it }
        // The first button uses it while the others reuse the same field value; either way all
        // three get the button font.
        buttonTypeface?.let {
            negativeButton?.typeface = it
            positiveButton?.typeface = buttonTypeface
            neutralButton?.typeface = buttonTypeface
        } ?: customTypeface?.let {
            negativeButton?.typeface = customTypeface
            positiveButton?.typeface = customTypeface
            neutralButton?.typeface = customTypeface
        }
    }

    /**
     * Apply custom font to a specific view hierarchy.
     * 
     * Font fallback hierarchy:
     * - Specific fonts: button font, title font, text font
     * - General fallback: font
     */
    fun applyCustomFont(view: View?, alertDialog: AlertDialog?) {
        // Either argument may be null; each is styled independently.
        view?.let { applyFontToView(it) }
        alertDialog?.let { applyFontToDialog(it) }
    }

    // Retrieve the button typeface with fallback hierarchy:
    // 1. button font (specific) → 2. font (general) → 3. null
    fun getButtonTypeface(): Typeface? {
        return buttonTypeface ?: customTypeface
    }

    // Retrieve the title typeface with fallback hierarchy:
    // 1. title font (specific) → 2. font (general) → 3. null
    fun getTitleTypeface(): Typeface? {
        return titleTypeface ?: customTypeface
    }

    // Retrieve the text typeface with fallback hierarchy:
    // 1. text font (specific) → 2. font (general) → 3. null
    fun getTextTypeface(): Typeface? {
        return textTypeface ?: customTypeface
    }

    // Retrieve the current general typeface.
    fun getCustomTypeface(): Typeface? {
        return customTypeface
    }
}
