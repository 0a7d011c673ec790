package com.tortavik.lens.camera.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tortavik.lens.R
import com.tortavik.lens.camera.dialogs.base.GalleryCounterHelper
import com.tortavik.lens.camera.extensions.isNightModeActive
import com.tortavik.lens.databinding.CheckDetectionLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import unnamed.FontHelper

/**
 * Dialog to ask user to scan the back of the check
 */
internal class BackCheckDialog : BottomSheetDialogFragment() {

    /**
     * Interface that needs to be implemented by the listening fragment
     *
     */
    internal interface BackCheckListener {

        /**
         * User clicked "Capture" button, so the process should follow for the back check
         *
         * @return  True if the dialog should be dismissed.
         */
        fun onCaptureBackCheck(): Boolean

        /**
         * User clicked "Cancel" button, only one side of the check will be processed
         *
         * @return  True if the dialog should be dismissed.
         */
        fun onCancelBackCheck(): Boolean
    }

    private var binding: CheckDetectionLensBinding? = null

    private fun getBinding(): CheckDetectionLensBinding? = binding

    /**
     * Set font
     *
     */
    private fun applyFont() {
        FontHelper.applyCustomFont(getBinding()?.root, null)
    }

    /**
     * Set up buttons click listeners
     *
     */
    private fun setupButtons() {

        // Cancel, call back to the listener and dismiss
        getBinding()?.noButton?.setOnClickListener {
            ((parentFragment as? BackCheckListener)?.onCancelBackCheck() ?: false)
            .also { result ->
                if (result) {
                    // Skipping the back side lowers the gallery counter before closing the dialog.
                    GalleryCounterHelper.reduceGalleryCounter()
                    dismissAllowingStateLoss()
                }
            }
        }

        // Go to the capture screen, call back to the listener and dismiss
        getBinding()?.yesButton?.setOnClickListener {
            ((parentFragment as? BackCheckListener)?.onCaptureBackCheck() ?: false)
            .also { result ->
                if (result) {
                    AnalyticsHelper.log(AnalyticsEvent.SUBMIT_ADD_BACK_CHECK, context, null, null)
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CheckDetectionLensBinding.inflate(inflater, container, false)
        return getBinding()?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val checksBackIsRequired = TortavikLensHelper.settings.checksBackIsRequired

        // When the back of the check is required, the cancel button is hidden and the dialog
        // cannot be cancelled by back press or outside taps. The user must capture the back.
        getBinding()?.noButton?.isVisible = !checksBackIsRequired
        dialog?.let { dialog: Dialog ->
            dialog.setCancelable(!checksBackIsRequired)
            dialog.setCanceledOnTouchOutside(!checksBackIsRequired)
        }

        context?.let { ctx: Context ->
            val drawable: Drawable? = ContextCompat.getDrawable(ctx, R.drawable.background_dialogs_view_tortavik_lens)
                ?.let { DrawableCompat.wrap(it) }
            drawable?.apply {
                DrawableCompat.setTint(this, ThemeHelper.getSecondaryColorFromTortavikSettings(ctx))
                getBinding()?.coordinatorLayout?.background = this
                // Styling runs only when both the text and the capture button exist; the cancel
                // button may be null.
                getBinding()?.documentDetectedText?.let { text ->
                    getBinding()?.yesButton?.let { yesButton ->
                        DialogStyler(
                            TortavikLensHelper.settings,
                            ctx.isNightModeActive(),
                            text,
                            getBinding()?.noButton,
                            yesButton,
                        )
                    }
                }
            }
        }

        setupButtons()
        applyFont()
    }

    /**
     * Create DialogFragment and show to the user
     *
     * @param context  Context required to create DialogFragment
     * @param manager  Fragment manager to add DialogFragment to
     * @param listener BackCheckListener listener
     */
    fun show(context: Context, manager: FragmentManager, tag: String?, listener: BackCheckListener?) {
        // With the sheet style on, the listener argument is unused and parentFragment must
        // implement BackCheckListener.
        if (TortavikLensHelper.settings.alertSheetStyleIsOn) {
            super.show(manager, tag)
            return
        }

        // Leaving out the cancel text removes the skip choice when the back is required.
        val cancelText = if (TortavikLensHelper.settings.checksBackIsRequired) null else R.string.tortavik_lens_crop_confirm_fragment_check_detected_cancel
        DialogsHelper.askConfirm(
            context = context,
            title = context.getString(R.string.tortavik_lens_crop_confirm_fragment_check_detected_text),
            message = null,
            positiveButtonRes = R.string.tortavik_lens_crop_confirm_fragment_check_detected_capture,
            okClicked = {
                (listener?.onCaptureBackCheck() ?: false)
                .also { result ->
                    if (result) {
                        AnalyticsHelper.log(AnalyticsEvent.SUBMIT_ADD_BACK_CHECK, context, null, null)
                    }
                }
            },
            negativeButtonRes = cancelText,
            cancelClicked = {
                (listener?.onCancelBackCheck() ?: false)
                .also { result ->
                    if (result) {
                        GalleryCounterHelper.reduceGalleryCounter()
                    }
                }
            }
        )
    }
}
