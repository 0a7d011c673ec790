/*
 * Warns the user after a low-quality capture and passes the user's choice to continue or retry to
 * a listener. When alertSheetStyleIsOn is set, the class shows itself as a bottom sheet:
 * onCreateView inflates the binding, onViewCreated styles it and sets cancelability, and
 * setupButtons wires clicks to the parent fragment, which must implement BlurDetectionListener.
 * Otherwise show builds a confirm dialog through DialogsHelper and uses the listener argument
 * instead. Both paths share Preferences state: continuing resets blurDialogCount to 0, and
 * retrying turns torch mode on once that count has reached the threshold.
 */
package com.tortavik.lens.camera.dialogs

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tortavik.lens.R
import com.tortavik.lens.camera.dialogs.base.GalleryCounterHelper
import com.tortavik.lens.camera.extensions.isNightModeActive
import com.tortavik.lens.databinding.BlurDetectionDialogBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.preferences.Preferences
import unnamed.FontHelper

/**
 * Blur alert dialog to show up when a low quality image is captured, warning the user
 */
internal class BlurAlertDialog : BottomSheetDialogFragment() {
    /**
     * The threshold is compared with >=, so a stored count of 1 keeps the plain retry button,
     * while a count of 2 or more switches to the light option and enables the torch on retry.
     */
    companion object {
        // Blur dialog count from which the "try again with light" option is offered
        private const val EXPERIMENT_TRY_AGAIN_LIGHT_OPTION_VISIBLE = 2
    }

    /**
     * Interface that needs to be implemented by the listening fragment
     *
     */
    interface BlurDetectionListener {

        /**
         * User clicked "Continue" button, so the process with a low quality image should be followed
         *
         * @return  True if the dialog should be dismissed.
         */
        fun onOkBlurDetectionClicked(): Boolean

        /**
         * User clicked "Try again" button, get back to the capture screen
         *
         * @return  True if the dialog should be dismissed.
         */
        fun onTryAgainBlurDetectionClicked(): Boolean
    }

    /**
     * Holds the view binding only between onCreateView and onDestroyView, so every access goes
     * through null-safe calls.
     */
    private var binding: BlurDetectionDialogBinding? = null
    /**
     * Read when the view is created and in show, so setAllowSubmitUndetectedDocsIsOn must be
     * called before either of them to have any effect.
     */
    private var allowSubmitUndetectedDocs = true

    private fun getBinding(): BlurDetectionDialogBinding? = binding

    /**
     * Set font
     *
     */
    private fun applyFont() = FontHelper.applyCustomFont(getBinding()?.root, null)

    /**
     * Set up buttons click listeners
     *
     */
    private fun setupButtons() {
        // Resets to the default state of showing the plain retry button, so the light variant
        // appears only when the checks below pass.
        getBinding()?.tryAgain?.isVisible = true
        getBinding()?.tryAgainBlur?.isVisible = false

        if (TortavikLensHelper.settings.tryAgainLightIsOn) {
            // A missing context counts as 0, which keeps the light option hidden; for example,
            // with tryAgainLightIsOn and a stored count of 3, the styled tryAgainBlur replaces
            // tryAgain.
            if ((context?.let { Preferences(it).blurDialogCount } ?: 0) >= EXPERIMENT_TRY_AGAIN_LIGHT_OPTION_VISIBLE) {
                getBinding()?.tryAgainBlur?.applyButtonStyle()
                getBinding()?.tryAgain?.isVisible = false
                getBinding()?.tryAgainBlur?.isVisible = true
            }
        }
        // Try again, call back to the listener and dismiss
        getBinding()?.tryAgain?.setOnClickListener {
            ((parentFragment as? BlurDetectionListener)?.onTryAgainBlurDetectionClicked() ?: false)
            .also { result ->
                if (result) {
                    // Logs the same "try_again" action as the light button, so analytics does not
                    // tell the two retry buttons apart.
                    AnalyticsHelper.log(
                        AnalyticsEvent.SUBMIT_BLUR_ALERT_SHOW,
                        context,
                        AnalyticsParams.ACTION,
                        "try_again"
                    )
                    // The gallery counter is reduced on both retry buttons but not when the user
                    // continues.
                    GalleryCounterHelper.reduceGalleryCounter()
                    dismissAllowingStateLoss()
                }
            }
        }

        // Try again, call back to the listener and dismiss
        getBinding()?.tryAgainBlur?.setOnClickListener {
            ((parentFragment as? BlurDetectionListener)?.onTryAgainBlurDetectionClicked() ?: false)
            .also { result ->
                if (result) {
                    AnalyticsHelper.log(
                        AnalyticsEvent.SUBMIT_BLUR_ALERT_SHOW,
                        context,
                        AnalyticsParams.ACTION,
                        "try_again"
                    )
                    // The count is read again at click time, and the torch is switched on only if
                    // it is still at or above the threshold.
                    context?.let { Preferences(it) }?.apply {
                        if (blurDialogCount >= EXPERIMENT_TRY_AGAIN_LIGHT_OPTION_VISIBLE) {
                            torchModeEnabled = true
                        }
                    }
                    GalleryCounterHelper.reduceGalleryCounter()
                    dismissAllowingStateLoss()
                }
            }
        }

        // With continue hidden and the sheet made non-cancelable at 370, retrying is the only
        // button left to leave the sheet.
        if (!allowSubmitUndetectedDocs) {
            getBinding()?.okButton?.isVisible = false
        }
        // Ok, call back to the listener and dismiss
        getBinding()?.okButton?.setOnClickListener {
            ((parentFragment as? BlurDetectionListener)?.onOkBlurDetectionClicked() ?: false)
            .also { result ->
                if (result) {
                    AnalyticsHelper.log(
                        AnalyticsEvent.SUBMIT_BLUR_ALERT_SHOW,
                        context,
                        AnalyticsParams.ACTION,
                        "continue"
                    )

                    // Resetting the count after continuing hides the light option on the next blur
                    // alert; the retry paths leave the count unchanged.
                    context?.let { Preferences(it) }?.blurDialogCount = 0
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Styles the title, this button and okButton through DialogStyler, and does nothing if the
     * context or binding is gone. It is applied to tryAgain in onViewCreated and to tryAgainBlur
     * in setupButtons.
     */
    private fun Button.applyButtonStyle() {
        this@BlurAlertDialog.context?.let { ctx ->
            binding?.let { b ->
                DialogStyler(
                    TortavikLensHelper.settings,
                    ctx.isNightModeActive(),
                    b.documentDetectedText,
                    this,
                    b.okButton
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The binding is inflated without being attached, because the fragment adds the returned
        // root itself.
        binding = BlurDetectionDialogBinding.inflate(inflater, container, false)
        return getBinding()?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the destroyed view hierarchy from being held after the view
        // is torn down.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a context, the sheet keeps its default background and its buttons are not styled
        // here.
        context?.let { ctx: Context ->
            val drawable: Drawable? = ContextCompat.getDrawable(ctx, R.drawable.background_dialogs_view_tortavik_lens)
                ?.let { DrawableCompat.wrap(it) }
            drawable?.let {
                DrawableCompat.setTint(it, ThemeHelper.getSecondaryColorFromTortavikSettings(ctx))
                getBinding()?.layout?.background = it
                // Styles the plain retry button before setupButtons runs, which may swap it for
                // tryAgainBlur.
                getBinding()?.tryAgain?.apply {
                    this.applyButtonStyle()
                }
            }
        }

        // Back presses and outside taps are blocked when submitting undetected documents is
        // disallowed.
        isCancelable = allowSubmitUndetectedDocs
        setupButtons()
        applyFont()
    }

    /**
     * Enable or disable the option of moving forward when no document is detected
     *
     * @param isOn True if we should enable the user to submit when no document is detected, false otherwise
     */
    fun setAllowSubmitUndetectedDocsIsOn(isOn: Boolean) {
        allowSubmitUndetectedDocs = isOn
    }

    /**
     * Create DialogFragment and show to the user
     *
     * @param context  Context required to create DialogFragment
     * @param manager  Fragment manager to add DialogFragment to
     * @param listener  BlurDetectionListener listener
     */
    fun show(
        context: Context,
        manager: FragmentManager,
        tag: String?,
        listener: BlurDetectionListener?
    ) {
        // In the sheet path the listener argument is ignored, and the sheet reaches its parent
        // fragment instead.
        if (TortavikLensHelper.settings.alertSheetStyleIsOn) {
            super.show(manager, tag)
            return
        }

        // Passes null instead of the continue label when submitting undetected documents is
        // disallowed.
        val confirmText = if (allowSubmitUndetectedDocs) R.string.tortavik_lens_crop_confirm_fragment_document_detected_ok else null
        // In this path the listener's boolean result only gates the analytics and preference
        // updates, and nothing here calls dismiss.
        DialogsHelper.askConfirm(
            context = context,
            title = context.getString(R.string.tortavik_lens_crop_confirm_fragment_blur_detected_text),
            message = context.getString(R.string.tortavik_lens_crop_confirm_fragment_glare_detected_text_subtitle),
            positiveButtonRes = confirmText,
            okClicked = {
                (listener?.onOkBlurDetectionClicked() ?: false)
                .also { result ->
                    if (result) {
                        AnalyticsHelper.log(
                            AnalyticsEvent.SUBMIT_BLUR_ALERT_SHOW,
                            context,
                            AnalyticsParams.ACTION,
                            "continue"
                        )

                        // Mirrors the sheet's continue handler, so both presentations reset the
                        // count the same way.
                        Preferences(context).blurDialogCount = 0
                    }
                }
            },
            negativeButtonRes = R.string.tortavik_lens_crop_confirm_fragment_document_detected_try_again_light_on,
            cancelClicked = {
                (listener?.onTryAgainBlurDetectionClicked() ?: false)
                .also { result ->
                    if (result) {
                        AnalyticsHelper.log(
                            AnalyticsEvent.SUBMIT_BLUR_ALERT_SHOW,
                            context,
                            AnalyticsParams.ACTION,
                            "try_again"
                        )

                        // Mirrors the tryAgainBlur handler: the torch is enabled only at or above
                        // the threshold, even though the button label is the same for every count.
                        Preferences(context).apply {
                            if (blurDialogCount >= EXPERIMENT_TRY_AGAIN_LIGHT_OPTION_VISIBLE) {
                                torchModeEnabled = true
                            }
                        }
                        GalleryCounterHelper.reduceGalleryCounter()
                    }
                }
            }
        )
    }
}
