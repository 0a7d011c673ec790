/*
 * Offers a continue-or-try-again choice after the document check, either as this bottom sheet or
 * as a plain confirm dialog, as chosen by alertSheetStyleIsOn in show. In the sheet path the
 * lifecycle inflates the binding, tints the background, styles the views with DialogStyler and
 * wires the buttons to the parent fragment cast to DocumentDetectedListener. The dialog path
 * instead uses the listener passed to show. setAllowSubmitUndetectedDocsIsOn has to be called
 * before show, because the flag decides cancelability, whether the OK button is visible and
 * whether the confirm dialog gets a positive button. Every action logs analytics only when the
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
import com.tortavik.lens.camera.dialogs.base.GalleryCounterHelper
import com.tortavik.lens.camera.extensions.ContextExtensions
import com.tortavik.lens.databinding.DocumentDetectionLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import unnamed.FontHelper

internal class DocumentDetectedDialogFragment : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; every access uses ?. so a late callback
     * does nothing once the view is gone.
     */
    private var binding: DocumentDetectionLensBinding? = null
    /**
     * Defaults to true; false makes the sheet non-cancelable and hides OK, so try again is the
     * only way out.
     */
    private var allowSubmitUndetectedDocs: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DocumentDetectionLensBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be freed while the fragment instance
        // remains.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Styling runs only when a context exists and the background drawable resolves; otherwise
        // the layout keeps its own colours.
        context?.let { context ->
            val drawable = ContextCompat.getDrawable(context, R.drawable.background_dialogs_view_tortavik_lens)
                ?.let { DrawableCompat.wrap(it) }
            if (drawable != null) {
                DrawableCompat.setTint(drawable, ThemeHelper.getSecondaryColorFromTortavikSettings(context))
                binding?.coordinatorLayout?.background = drawable

                // tryAgainButton is passed as nullable, so if it is missing only its text colour
                // is skipped.
                if (binding?.documentDetectedText != null && binding?.okButton != null) {
                    DialogStyler(
                        TortavikLensHelper.settings,
                        ContextExtensions.isNightModeActive(context),
                        messageTxtView = requireNotNull(binding?.documentDetectedText),
                        leftButton = binding?.tryAgainButton,
                        rightButton = requireNotNull(binding?.okButton)
                    )
                }
            }
        }

        // With submission disallowed, neither back press nor an outside tap can dismiss the sheet.
        isCancelable = allowSubmitUndetectedDocs
        bindButtons()
        applyTitleFont()
    }

    private fun bindButtons() {
        // The listener comes from the parent fragment, not from show's argument; if the parent
        // does not implement the interface it is null, and the handlers then neither log nor
        // dismiss.
        val listener = parentFragment as? DocumentDetectedListener

        binding?.tryAgainButton?.setOnClickListener { onTryAgainClicked(listener, it) }
        if (!allowSubmitUndetectedDocs) {
            binding?.okButton?.visibility = View.GONE
        }
        binding?.okButton?.setOnClickListener { onOkClicked(listener, it) }
    }

    fun setAllowSubmitUndetectedDocsIsOn(allow: Boolean) {
        allowSubmitUndetectedDocs = allow
    }

    /**
     * In the sheet path the listener argument is ignored. In the dialog path this fragment is
     * never added, and positiveButtonRes is null when submission is disallowed.
     */
    fun show(context: Context, manager: FragmentManager, tag: String?, listener: DocumentDetectedListener?) {
        if (TortavikLensHelper.settings.alertSheetStyleIsOn) {
            super.show(manager, tag)
        } else {
            DialogsHelper.askConfirm(
                context,
                title = context.getString(R.string.tortavik_lens_crop_confirm_fragment_document_detected_title),
                message = context.getString(R.string.tortavik_lens_crop_confirm_fragment_document_detected_text),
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
         * Acts only when the listener accepts the click by returning true;
         * dismissAllowingStateLoss does not throw if the state has already been saved.
         */
        private fun DocumentDetectedDialogFragment.onOkClicked(listener: DocumentDetectedListener?, view: View) {
            if (listener?.onOkDocumentDetectionClicked() == true) {
                AnalyticsHelper.log(
                    AnalyticsEvent.SUBMIT_NO_DOCUMENT_ALERT_SHOW,
                    context,
                    AnalyticsParams.ACTION,
                    "continue"
                )
                dismissAllowingStateLoss()
            }
        }

        private fun DocumentDetectedDialogFragment.onTryAgainClicked(
            listener: DocumentDetectedListener?,
            view: View
        ) {
            if (listener?.onTryAgainDocumentDetectionClicked() == true) {
                AnalyticsHelper.log(
                    AnalyticsEvent.SUBMIT_NO_DOCUMENT_ALERT_SHOW,
                    context,
                    AnalyticsParams.ACTION,
                    "try_again"
                )
                // Lowering the gallery counter is the only step, besides the logged action, that
                // try again adds to the OK path.
                GalleryCounterHelper.reduceGalleryCounter()
                dismissAllowingStateLoss()
            }
        }

        /**
         * Mirrors onTryAgainClicked but does not dismiss, since the confirm dialog is not this
         * fragment.
         */
        private fun onTryAgainWithoutFragment(listener: DocumentDetectedListener?, context: Context) {
            if (listener?.onTryAgainDocumentDetectionClicked() == true) {
                AnalyticsHelper.log(
                    AnalyticsEvent.SUBMIT_NO_DOCUMENT_ALERT_SHOW,
                    context,
                    AnalyticsParams.ACTION,
                    "try_again"
                )
                GalleryCounterHelper.reduceGalleryCounter()
            }
        }

        /**
         * Like onOkClicked without the dismissal; a false or null listener result logs nothing.
         */
        private fun onOkWithoutFragment(listener: DocumentDetectedListener?, context: Context) {
            if (listener?.onOkDocumentDetectionClicked() == true) {
                AnalyticsHelper.log(
                    AnalyticsEvent.SUBMIT_NO_DOCUMENT_ALERT_SHOW,
                    context,
                    AnalyticsParams.ACTION,
                    "continue"
                )
            }
        }
    }

    /**
     * Implemented by the parent fragment for the sheet path, or passed to show for the dialog
     * path; returning false suppresses logging, the counter change and dismissal.
     */
    interface DocumentDetectedListener {

        fun onOkDocumentDetectionClicked(): Boolean

        fun onTryAgainDocumentDetectionClicked(): Boolean

    }
}
