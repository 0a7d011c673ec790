/*
 * Offers the same continue-or-try-again choice for detected glare, with its own listener interface
 * and analytics event. show chooses between this bottom sheet and a plain confirm dialog according
 * to alertSheetStyleIsOn. In the sheet path, onViewCreated puts the glare text into the message
 * view, tints the background, styles the views with DialogStyler and wires the buttons to the
 * parent fragment cast to GlareDetectedListener. The allowSubmitUndetectedDocs flag must be set
 * before show, because it drives cancelability, whether OK is visible and whether the confirm
 * dialog gets a positive button. Try again lowers the gallery counter only when the listener
 * returns true.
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
import com.tortavik.lens.databinding.GlareDetectionLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import unnamed.FontHelper

internal class GlareDetectedDialogFragment : BottomSheetDialogFragment() {

    /**
     * Lives from onCreateView to onDestroyView; outside that window it is null.
     */
    private var binding: GlareDetectionLensBinding? = null
    /**
     * Defaults to true; false hides OK and makes the sheet non-cancelable.
     */
    private var allowSubmitUndetectedDocs: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = GlareDetectionLensBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The whole block, including cancelability and button wiring, is skipped if the binding is
        // null; inside it the view properties are non-null, so DialogStyler gets them directly.
        binding?.apply {
            // The view named documentDetectedText is given the glare text here, overriding
            // whatever the layout set.
            documentDetectedText.setText(R.string.tortavik_lens_crop_confirm_fragment_glare_detected_text)

            context?.let { context ->
                val drawable = ContextCompat.getDrawable(context, R.drawable.background_dialogs_view_tortavik_lens)
                    ?.let { DrawableCompat.wrap(it) }
                if (drawable != null) {
                    DrawableCompat.setTint(drawable, ThemeHelper.getSecondaryColorFromTortavikSettings(context))
                    coordinatorLayout.background = drawable

                    DialogStyler(
                        TortavikLensHelper.settings,
                        ContextExtensions.isNightModeActive(context),
                        messageTxtView = documentDetectedText,
                        leftButton = tryAgainButton,
                        rightButton = okButton
                    )
                }
            }
            // Runs even when styling was skipped for lack of a context or drawable.
            isCancelable = allowSubmitUndetectedDocs
            bindButtons(this)
            applyTitleFont()
        }
    }

    private fun bindButtons(binding: GlareDetectionLensBinding) {
        // The listener comes from the parent fragment; without the interface it is null, and
        // clicks neither log nor dismiss.
        val listener = parentFragment as? GlareDetectedListener

        binding.tryAgainButton.setOnClickListener { onTryAgainClicked(listener, it) }
        // Only visibility enforces the flag; the click listener below is attached either way.
        binding.okButton.visibility = if (allowSubmitUndetectedDocs) View.VISIBLE else View.GONE
        binding.okButton.setOnClickListener { onOkClicked(listener, it) }
    }

    fun setAllowSubmitUndetectedDocsIsOn(allow: Boolean) {
        allowSubmitUndetectedDocs = allow
    }

    /**
     * The sheet path ignores the listener argument. The dialog path shows the glare text as the
     * title and its subtitle as the message, reusing the document-detected button labels, and
     * omits positiveButtonRes when submission is disallowed.
     */
    fun show(context: Context, manager: FragmentManager, tag: String?, listener: GlareDetectedListener?) {
        if (TortavikLensHelper.settings.alertSheetStyleIsOn) {
            super.show(manager, tag)
        } else {
            DialogsHelper.askConfirm(
                context,
                title = context.getString(R.string.tortavik_lens_crop_confirm_fragment_glare_detected_text),
                message = context.getString(R.string.tortavik_lens_crop_confirm_fragment_glare_detected_text_subtitle),
                positiveButtonRes =
                if (allowSubmitUndetectedDocs) R.string.tortavik_lens_crop_confirm_fragment_document_detected_ok else null,
                { onOkWithoutFragment(listener, context) },
                R.string.tortavik_lens_crop_confirm_fragment_document_detected_try_again,
                cancelClicked = { onTryAgainWithoutFragment(listener, context) }
            )
        }
    }

    private fun applyTitleFont() {
        FontHelper.applyCustomFont(binding?.root, null)
    }

    companion object {

        /**
         * A true result logs, lowers the gallery counter and dismisses; a false or null result
         * leaves the sheet open.
         */
        private fun GlareDetectedDialogFragment.onTryAgainClicked(listener: GlareDetectedListener?, view: View) {
            if (listener?.onTryAgainGlareDetectionClicked() == true) {
                AnalyticsHelper.log(AnalyticsEvent.SUBMIT_GLARE_ALERT_SHOW, context, AnalyticsParams.ACTION, "try_again")
                GalleryCounterHelper.reduceGalleryCounter()
                dismissAllowingStateLoss()
            }
        }

        /**
         * Same gate as try again, but without the counter change.
         */
        private fun GlareDetectedDialogFragment.onOkClicked(listener: GlareDetectedListener?, view: View) {
            if (listener?.onOkGlareDetectionClicked() == true) {
                AnalyticsHelper.log(AnalyticsEvent.SUBMIT_GLARE_ALERT_SHOW, context, AnalyticsParams.ACTION, "continue")
                dismissAllowingStateLoss()
            }
        }

        /**
         * No dismissal here, because the fragment is not shown in the dialog path.
         */
        private fun onOkWithoutFragment(listener: GlareDetectedListener?, context: Context) {
            if (listener?.onOkGlareDetectionClicked() == true) {
                AnalyticsHelper.log(AnalyticsEvent.SUBMIT_GLARE_ALERT_SHOW, context, AnalyticsParams.ACTION, "continue")
            }
        }

        /**
         * Lowers the gallery counter just as the sheet's try-again handler does, so both paths
         * keep the counter in step.
         */
        private fun onTryAgainWithoutFragment(listener: GlareDetectedListener?, context: Context) {
            if (listener?.onTryAgainGlareDetectionClicked() == true) {
                AnalyticsHelper.log(AnalyticsEvent.SUBMIT_GLARE_ALERT_SHOW, context, AnalyticsParams.ACTION, "try_again")
                GalleryCounterHelper.reduceGalleryCounter()
            }
        }
    }

    /**
     * Returning false from either method suppresses logging, the counter change and, in the sheet,
     * dismissal.
     */
    interface GlareDetectedListener {

        fun onOkGlareDetectionClicked(): Boolean

        fun onTryAgainGlareDetectionClicked(): Boolean

    }
}
