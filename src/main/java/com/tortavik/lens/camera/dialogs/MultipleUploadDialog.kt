/*
 * Asks the user whether to upload multiple documents, with yes and no answers. When the
 * alert-sheet style setting is true, show() displays this fragment as a bottom sheet whose buttons
 * report to the hosting activity as MultipleUploadListener. Otherwise it builds a title-only alert
 * with DialogsHelper.askConfirm that calls the listener given to show(). The sheet closes only
 * when the activity's callback returns true; in the alert path the returned value is ignored.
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
import com.tortavik.lens.databinding.MultipleUploadConfirmBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import unnamed.FontHelper

class MultipleUploadDialog : BottomSheetDialogFragment() {
    /**
     * Valid only between onCreateView and onDestroyView; any code running outside that window sees
     * null and skips its work.
     */
    private var binding: MultipleUploadConfirmBinding? = null
    private fun getBinding(): MultipleUploadConfirmBinding? = binding
    /**
     * Each callback returns whether the answer was accepted, and that decides whether the sheet is
     * dismissed.
     */
    interface MultipleUploadListener {
        fun onYesClick(): Boolean
        fun onNoClicked(): Boolean
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MultipleUploadConfirmBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.binding = null
    }

    companion object {
            /**
             * Handles click on yes button by notifying listener
             */
            private fun handleYesClick(dialog: MultipleUploadDialog, v: View?) {
                // The listener is the hosting activity, not a parent fragment, and it is resolved
                // on every click. If the activity lacks the interface, the sheet stays open.
                if ((dialog.activity as? MultipleUploadListener)?.onYesClick() == true) {
                    dialog.dismissAllowingStateLoss()
                }
            }

            /**
             * Handles click on no button by notifying listener
             */             
            private fun handleNoClick(dialog: MultipleUploadDialog, v: View?) {
                if ((dialog.activity as? MultipleUploadListener)?.onNoClicked() == true) {
                    dialog.dismissAllowingStateLoss()
                }
            }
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
                    binding?.yesButton?.let { yesButton ->
                        val settings = TortavikLensHelper.getSettings()
                        val isDarkMode = ContextExtensions.isNightModeActive(it)
                        // Yes takes the primary slot and no takes the secondary slot.
                        com.tortavik.lens.camera.dialogs.DialogStyler(
                            settings,
                            isDarkMode,
                            messageText,
                            binding?.noButton,
                            yesButton
                        )
                    }
                }
            }
        }
        
        setupClickListeners()
        applyFont()
    }

    /**
     * The listener argument reaches only the alert path; the sheet ignores it and uses the
     * activity instead.
     */
    fun show(context: Context, fragmentManager: FragmentManager, tag: String?, listener: MultipleUploadListener?) {
        if (TortavikLensHelper.getSettings().alertSheetStyleIsOn == true){
            super.show(fragmentManager, tag)
            return
        }
        // No message text is passed, only the title string and the yes and no buttons.
        DialogsHelper.askConfirm(
            context,
            context.getString(R.string.tortavik_lens_multiple_document_upload),
            null,
            positiveButtonRes = R.string.tortavik_lens_yes,
            okClicked = {
                invokeYes(listener)
            },
            negativeButtonRes = R.string.tortavik_lens_no,
            cancelClicked = {
                invokeNo(listener)
            },
        )
    }
    /**
     * Called from onViewCreated after the binding exists. Registering any earlier would find null
     * buttons and silently skip them.
     */
    private fun setupClickListeners() {
        binding?.yesButton?.setOnClickListener { v ->
            handleYesClick(this, v)
        }
        
        binding?.noButton?.setOnClickListener { v ->
            handleNoClick(this, v)
        }
    }

    private fun applyFont() {
        FontHelper.applyCustomFont(binding?.root, null)
    }

    /**
     * The return value is dropped because in the alert path nothing depends on whether the
     * listener accepted.
     */
    private fun invokeYes(listener: MultipleUploadDialog.MultipleUploadListener?) {
        listener?.onYesClick()
    }

    private fun invokeNo(listener: MultipleUploadDialog.MultipleUploadListener?) {
        listener?.onNoClicked()
    }
}
