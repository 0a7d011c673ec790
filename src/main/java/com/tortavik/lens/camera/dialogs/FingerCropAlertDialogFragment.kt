/*
 * Shows a one-button tip bottom sheet and records how it was closed. OK logs
 * FINGER_CROP_ALERT_SHOW with "true" and dismisses, while cancelling through back press or an
 * outside tap logs "false" via onCancel. The view is inflated in onCreateView and tinted and
 * styled in onViewCreated, where the title gets the message colour. The binding is dropped in
 * onDestroyView.
 */
package com.tortavik.lens.camera.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tortavik.lens.R
import com.tortavik.lens.camera.extensions.ContextExtensions
import com.tortavik.lens.databinding.TipLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.TortavikLensHelper
import unnamed.FontHelper

internal class FingerCropAlertDialogFragment : BottomSheetDialogFragment() {

    private var binding: TipLensBinding? = null

    /**
     * onCancel fires only on cancellation, not on the dismissAllowingStateLoss in
     * onConfirmClicked, so each way of closing logs one value.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        context?.run {
            AnalyticsHelper.log(AnalyticsEvent.FINGER_CROP_ALERT_SHOW, this, AnalyticsParams.ACTION, "false")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TipLensBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let { context ->
            val drawable = ContextCompat.getDrawable(context, R.drawable.background_dialogs_view_tortavik_lens)
                ?.let { DrawableCompat.wrap(it) }
            if (drawable != null) {
                DrawableCompat.setTint(drawable, ThemeHelper.getSecondaryColorFromTortavikSettings(context))
                binding?.coordinatorLayout?.background = drawable

                if (binding?.tipBodyText != null && binding?.okButton != null) {
                    // No leftButton is passed, so DialogStyler's left-button step has nothing to
                    // colour.
                    val dialogStyler = DialogStyler(
                        TortavikLensHelper.settings,
                        ContextExtensions.isNightModeActive(context),
                        messageTxtView = requireNotNull(binding?.tipBodyText),
                        rightButton = requireNotNull(binding?.okButton)
                    )

                    // The styler is kept so the title gets the message colour; if the current mode
                    // has no message setting, the title keeps its layout colour.
                    binding?.tipTitleText?.let { titleView ->
                        dialogStyler.setMessageColor(titleView)
                    }
                }
            }
        }

        bindClickListeners()
        applyTitleFont()
    }

    private fun bindClickListeners() {
        binding?.okButton?.setOnClickListener { onConfirmClicked(it) }
    }

    private fun applyTitleFont() {
        FontHelper.applyCustomFont(binding?.root, null)
        // Set after applyCustomFont, so the title typeface stands whatever that general pass did
        // to the title view.
        binding?.tipTitleText?.typeface = FontHelper.getTitleTypeface()
    }

    companion object {

        private fun FingerCropAlertDialogFragment.onConfirmClicked(view: View) {
            context?.run {
                AnalyticsHelper.log(AnalyticsEvent.FINGER_CROP_ALERT_SHOW, this, AnalyticsParams.ACTION, "true")
            }
            // Dismisses whether or not a context was available for logging.
            dismissAllowingStateLoss()
        }
    }
}
