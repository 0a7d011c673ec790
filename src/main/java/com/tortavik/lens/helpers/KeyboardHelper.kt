package com.tortavik.lens.helpers

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows and hides the soft keyboard.
 */
object KeyboardHelper {

    /**
     * Focuses the view and opens the keyboard on it.
     */
    fun showKeyboard(context: Context, view: View) {
        // Focus comes first because showSoftInput only acts on the view that has input focus.
        view.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Closes the keyboard of the activity's focused view; does nothing without an activity.
     */
    fun hideKeyboard(activity: Activity?) {
        val window = activity?.window ?: return
        // When nothing has focus, the decor view supplies the window token, so the keyboard still
        // closes.
        val view = activity.currentFocus ?: window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
