/*
 * Shows a warning that a picked gallery image is too small, with a try-again button and a keep
 * button that appears only when the settings allow low-quality documents. show() chooses the
 * presentation from the settings: either this fragment as a bottom sheet, or an alert built by
 * DialogsHelper.askConfirm. The sheet's buttons report to the parent fragment as ImageSizeListener
 * and close the sheet only when the callback returns true. The alert calls the listener passed to
 * show() through invokeOk and invokeTryAgain. In both paths the gallery counter goes down only
 * after try-again returns true.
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
import com.tortavik.lens.camera.dialogs.base.GalleryCounterHelper
import com.tortavik.lens.camera.extensions.ContextExtensions
import com.tortavik.lens.databinding.ImageSizeLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import unnamed.FontHelper

class ImageSizeDialog : BottomSheetDialogFragment() {
    /**
     * View binding that is valid from onCreateView until onDestroyView and null at any other time,
     * which is why every use goes through safe calls.
     */
    private var binding: ImageSizeLensBinding? = null

    private fun getBinding(): ImageSizeLensBinding? = binding
    /**
     * Each callback returns true when the choice was accepted. In the bottom-sheet path only true
     * closes the sheet; false leaves it open.
     */
    interface ImageSizeListener {
        fun onOkImageSizeClicked(): Boolean
        fun onTryAgainImageSizeClicked(): Boolean
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.binding = ImageSizeLensBinding.inflate(inflater, container, false)
        return getBinding()?.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here stops the fragment from holding the destroyed view hierarchy
        // while the fragment object stays alive.
        this.binding = null
    }

    companion object {
            /**
             * Handle the try again button click
             */
            private fun handleTryAgainClick(listener: ImageSizeListener?, dialog: ImageSizeDialog, v: View?) {
                if (listener?.onTryAgainImageSizeClicked() == true) {
                    GalleryCounterHelper.reduceGalleryCounter()
                    dialog.dismissAllowingStateLoss()
                }
            }

            /**
             * Handle the OK button click
             */
            private fun handleOkClick(listener: ImageSizeListener?, dialog: ImageSizeDialog, v: View?) {
                if (listener?.onOkImageSizeClicked() == true) {
                    dialog.dismissAllowingStateLoss()
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Tint the dialog background with the secondary color from the settings
        context?.let {
            // Everything below is nested in these lets, so if the context is gone or the drawable
            // cannot be loaded, both the background tint and the text and button styling are
            // skipped.
            ContextCompat.getDrawable(it, R.drawable.background_dialogs_view_tortavik_lens)?.let { drawable ->
                val wrappedDrawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(wrappedDrawable, ThemeHelper.getSecondaryColorFromTortavikSettings(it))
                binding?.coordinatorLayout?.background = wrappedDrawable

                // Apply styles to buttons and text
                binding?.bodyText?.let { bodyText ->
                    binding?.keepButton?.let { keepButton ->
                        val settings = TortavikLensHelper.getSettings()
                        val isDarkMode = ContextExtensions.isNightModeActive(it)
                        com.tortavik.lens.camera.dialogs.DialogStyler(
                            settings,
                            isDarkMode,
                            bodyText,
                            binding?.tryAgainButton,
                            keepButton
                        ).apply {
                            // Inside this lambda `it` is the title TextView, which shadows the
                            // context that is also named `it` outside.
                            binding?.titleText?.let { setMessageColor(it) }
                        }
                    }
                }
            }
        }

       setupClickListeners()
        applyFont()
    }

    /**
     * Sets up click listeners for the dialog buttons
     * Delegates click handling to parent fragment if it implements ImageSizeListener
     */
   private fun setupClickListeners() {
        // The listener is looked up once, when the view is created. If the parent fragment does
        // not implement ImageSizeListener, it stays null and neither button dismisses the sheet.
        val listener = (this.parentFragment as? ImageSizeListener)
        binding?.tryAgainButton?.setOnClickListener { v ->
            handleTryAgainClick(listener, this, v)
        }
        binding?.keepButton?.setOnClickListener { v ->
                handleOkClick(listener, this, v)
            }

        // The keep button is hidden unless the settings allow submitting low-quality documents,
        // which leaves try-again as the only choice.
        if (!TortavikLensHelper.getSettings().allowSubmitLowQualityDocsIsOn) {
            binding?.keepButton?.visibility = View.GONE

        }
    }

    /**
     * The listener parameter is used only in the alert path. When the alert-sheet style setting is
     * true, the sheet is shown and takes its listener from the parent fragment instead.
     */
    fun show(context: Context, fragmentManager: FragmentManager, tag: String?, listener: ImageSizeListener?) {
        if (TortavikLensHelper.getSettings().alertSheetStyleIsOn == true){
            super.show(fragmentManager, tag)
            return
        }
        // When low-quality submission is disabled, no positive button resource is passed, which
        // matches the hidden keep button of the sheet.
        val positiveButton = if (TortavikLensHelper.getSettings().allowSubmitLowQualityDocsIsOn == true)
            R.string.tortavik_lens_gallery_check_size_yes else null
        DialogsHelper.askConfirm(
            context,
            context.getString(R.string.tortavik_lens_gallery_check_size_title),
            context.getString(R.string.tortavik_lens_gallery_check_size_body),
            positiveButtonRes = positiveButton,
            okClicked = {
                invokeOk(listener)
            },
            negativeButtonRes = R.string.tortavik_lens_gallery_check_size_no,
            cancelClicked = {

                invokeTryAgain(listener)

            },
        )
    }

    private fun applyFont() {
        FontHelper.applyCustomFont(binding?.root, null)
        binding?.titleText?.typeface = FontHelper.getTitleTypeface()
    }

    /**
     * This is the alert-path counterpart of handleTryAgainClick: it follows the same counter rule,
     * but there is no sheet to dismiss.
     */
    private fun invokeTryAgain(listener: ImageSizeDialog.ImageSizeListener?) {
        if (listener?.onTryAgainImageSizeClicked() == true) {
            GalleryCounterHelper.reduceGalleryCounter()
        }
    }

    private fun invokeOk(listener: ImageSizeDialog.ImageSizeListener?) {
        listener?.onOkImageSizeClicked()
    }
}
