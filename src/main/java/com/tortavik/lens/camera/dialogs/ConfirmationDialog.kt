/*
 * Asks the user whether to keep the current result or try again, as a bottom sheet that reports
 * the choice to the parent fragment through ConfirmationListener. onCreateView inflates the
 * binding, onViewCreated tints the background and styles the title and both buttons through
 * DialogStyler, then wires the clicks. The sheet dismisses itself only when the listener returns
 * true, and onDestroyView drops the binding.
 */
package com.tortavik.lens.camera.dialogs

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tortavik.lens.R
import com.tortavik.lens.camera.extensions.isNightModeActive
import com.tortavik.lens.databinding.CropConfirmLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import unnamed.FontHelper

/**
 * Confirmation dialog asking the user whether to go on or try again
 */
internal class ConfirmationDialog : BottomSheetDialogFragment() {

    /**
     * Interface that needs to be implemented by the listening fragment
     *
     */
    interface ConfirmationListener {

        /**
         * User clicked "Ok" button, so the process should follow
         *
         * @return  Whether the modal dialog should close or not.
         */
        fun onOkClicked(): Boolean

        /**
         * User clicked "Try again" button
         *
         * @return  Whether the modal dialog should close or not.
         */
        fun onTryAgainClicked(): Boolean
    }

    /**
     * Valid only between onCreateView and onDestroyView; it is null outside that window.
     */
    private var binding: CropConfirmLensBinding? = null

    private fun getBinding(): CropConfirmLensBinding? = binding

    /**
     * Set up buttons click listeners
     *
     */
    private fun setupButtons() {
        // The listener is resolved once, when the buttons are set up; if the parent does not
        // implement the interface it is null, and clicks leave the sheet open.
        val listener = parentFragment as? ConfirmationListener

        getBinding()?.tryAgainButton?.setOnClickListener {
            val result = listener?.onTryAgainClicked()
            // Comparing with true treats both a null listener and a false result as "stay open".
            if (result == true) {
                dismissAllowingStateLoss()
            }
        }
        getBinding()?.keepButton?.setOnClickListener {
            val result = listener?.onOkClicked()
            if (result == true) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Set font
     *
     */
    private fun applyFont() {
        FontHelper.applyCustomFont(getBinding()?.root, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The binding is inflated without being attached, because the fragment adds the returned
        // root itself.
        binding = CropConfirmLensBinding.inflate(inflater, container, false)
        return getBinding()?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding keeps the destroyed view from being held.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a context, the default background and unstyled buttons are kept.
        context?.let { ctx: Context ->
            val drawable: Drawable? = ContextCompat.getDrawable(ctx, R.drawable.background_dialogs_view_tortavik_lens)
                ?.let { DrawableCompat.wrap(it) }
            drawable?.apply {
                DrawableCompat.setTint(this, ThemeHelper.getSecondaryColorFromTortavikSettings(ctx))
                getBinding()?.coordinatorLayout?.background = this
                getBinding()?.titleText?.let { title ->
                    getBinding()?.keepButton?.let { keepButton ->
                        DialogStyler(
                            TortavikLensHelper.settings,
                            ctx.isNightModeActive(),
                            title,
                            getBinding()?.tryAgainButton,
                            keepButton,
                        )
                    }
                }
            }
        }

        // Runs after styling, so wiring the buttons does not depend on the drawable loading.
        setupButtons()
        applyFont()
    }
}
