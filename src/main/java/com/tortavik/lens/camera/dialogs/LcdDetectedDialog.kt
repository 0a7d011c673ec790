/*
 * Shows the LCD-detected message and offers only a try-again choice. When the alert-sheet style
 * setting is true, show() displays this fragment as a non-cancelable bottom sheet; otherwise it
 * builds an alert with DialogsHelper.askConfirm whose only button is try-again. The sheet finds
 * its listener through the parent fragment at click time, while the alert uses the listener passed
 * to show(). In both paths an analytics event with action "try_again" is logged only when the
 * listener returns true.
 */
package com.tortavik.lens.camera.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tortavik.lens.R
import com.tortavik.lens.camera.extensions.ContextExtensions
import com.tortavik.lens.databinding.LcdDetectionLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import unnamed.FontHelper

class LcdDetectedDialog : BottomSheetDialogFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    private var binding: LcdDetectionLensBinding? = null
    private fun getBinding(): LcdDetectionLensBinding? = binding
    private fun applyFont() {
        FontHelper.applyCustomFont(binding?.root, null)
    }

    /**
     * Declared as a fun interface so a caller can pass a lambda. Returning true accepts the retry
     * and, in the sheet, also closes it.
     */
    fun interface LcdDetectedListener {
        fun onTryAgainLCDDetectionClicked(): Boolean
    }

    companion object {
            /**
             * Handle click of try again button by notifying listener
             */
            private fun handleTryAgainClick(dialog: LcdDetectedDialog, v: View?) {
                // The parent fragment is cast on every click, so if the parent does not implement
                // the listener, the button logs nothing and the sheet stays open.
                if ((dialog.parentFragment as? LcdDetectedListener)?.onTryAgainLCDDetectionClicked() == true) {
                    AnalyticsHelper.log(AnalyticsEvent.SUBMIT_LCD_ALERT_SHOW, dialog.context, AnalyticsParams.ACTION, "try_again")                    
                    dialog.dismissAllowingStateLoss()
                }
            }

            /**
             * Handle try again click when using alert dialog
             */
            private fun notifyTryAgain(listener: LcdDetectedDialog.LcdDetectedListener?, ctx: Context) {
                // Unlike the sheet handler, nothing is dismissed here; only the analytics log
                // depends on the listener's result.
                if (listener?.onTryAgainLCDDetectionClicked() == true) {
                    AnalyticsHelper.log(AnalyticsEvent.SUBMIT_LCD_ALERT_SHOW, ctx, AnalyticsParams.ACTION, "try_again")                    
                }
            }
        }

    private fun setupClickListener() {
        binding?.tryAgainButton?.setOnClickListener { v: View? ->
            handleTryAgainClick(this, v)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LcdDetectionLensBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Tint the dialog background with the secondary color from the settings
        context?.let {
            ContextCompat.getDrawable(it, R.drawable.background_dialogs_view_tortavik_lens)?.let { drawable ->
                val wrappedDrawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(wrappedDrawable, ThemeHelper.getSecondaryColorFromTortavikSettings(it))
                binding?.coordinatorLayout?.background = wrappedDrawable

                // Apply styles to buttons and text
                binding?.documentDetectedText?.let { messageText ->
                    binding?.tryAgainButton?.let { tryAgainButton ->
                        val settings = TortavikLensHelper.getSettings()
                        val isDarkMode = ContextExtensions.isNightModeActive(it)
                        // The single button goes in the primary slot and null in the secondary
                        // slot, because this sheet has only one action.
                        com.tortavik.lens.camera.dialogs.DialogStyler(
                            settings,
                            isDarkMode,
                            messageText,
                            null,
                            tryAgainButton
                        )
                    }
                }
            }
        }
        
        // With cancel disabled, back presses and outside taps do not close the sheet. Within this
        // class it closes only through a try-again that the listener accepts.
        this.isCancelable = false
        setupClickListener()
        applyFont()
    }

    fun show(context: Context, fragmentManager: FragmentManager, tag: String?, listener: LcdDetectedListener?) {
        if (TortavikLensHelper.getSettings().alertSheetStyleIsOn == true){
            super.show(fragmentManager, tag)
            return
        }
        // Both the positive button and its callback are null, so try-again is the only button
        // passed.
        DialogsHelper.askConfirm(
            context,
            context.getString(R.string.tortavik_lens_crop_confirm_fragment_lcd_detected_title),
            context.getString(R.string.tortavik_lens_crop_confirm_fragment_lcd_detected_text),
            null,
            null,
            negativeButtonRes = R.string.tortavik_lens_crop_confirm_fragment_document_detected_try_again,
            cancelClicked = {
                notifyTryAgain(listener, context)
            },
        )
    }
}
