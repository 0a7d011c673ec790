/*
 * Drives the capture screen's controls for a CaptureFragment. It wires click listeners on the
 * fragment's binding, shows or hides views from the shared settings object and the stored
 * Preferences, and turns a position in the horizontal document-type picker into a DocumentKind on
 * the fragment. onViewCreated builds the picker labels and then applies settings. onResume
 * re-applies zoom, counters, the toast and the torch state. onSettingsUpdate, called by the
 * settings bottom sheet and by some type switches, re-runs the whole setup.
 * Preferences.galleryCounter, the session count shown on the back preview, gates the cancel
 * dialogs, the small torch button and the back preview, while long-receipt captures grow a
 * stitched preview through heightAnimation.
 */
package com.tortavik.lens.camera.capture

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.tortavik.lens.R
import com.tortavik.lens.camera.capture.CaptureFragment.DocumentKind
import com.tortavik.lens.camera.views.InfoActivity
import com.tortavik.lens.customviews.focusview.FocusOverlayView
import com.tortavik.lens.customviews.horizontalPickerView.PickerAdapter
import com.tortavik.lens.customviews.horizontalPickerView.SliderLayoutManager
import com.tortavik.lens.extrahelpers.GalleryHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.ImageViewHelper
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.ScreenHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.ViewHelper
import com.tortavik.lens.helpers.events.LensWombatUpdateEvent
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.settings.settings.SettingsBottomSheet
import com.tortavik.lens.settings.settings.SettingsListener
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.FontHelper
import java.util.concurrent.Executors

class CaptureFragmentUIManager (
        private val captureFragment: CaptureFragment,
        private val preferences: Preferences
) : SettingsListener {

    /**
     * Both bindings are read from the fragment once, when this manager is built, so a later
     * replacement of the fragment's binding is not seen here.
     */
    private val binding = captureFragment.binding
    private val lyStitchingBinding = captureFragment.lyStitchingBinding
    /**
     * Pixel height the stitched preview reached after the previous heightAnimation call. Zero
     * means no strip has been shown yet, which selects the first-image branch there. Only
     * heightAnimation writes it.
     */
    private var lastStitchHeight = 0f
    /**
     * Picker position last applied by switchDocumentTypes. It starts at -1 so that position 0
     * still counts as a change on the first switch. onDocumentTypeSelected also compares against
     * it to skip the cancel dialog when the current type is picked again.
     */
    private var selectedDocumentIndex: Int = -1
    /**
     * Overlay built by setupGreenBox for the code type; it is replaced each time setupGreenBox
     * runs.
     */
    private var greenBoxView: FocusOverlayView? = null
    /**
     * Keeps a burst of picker callbacks from opening more than one confirmation dialog; both
     * dialog outcomes clear it.
     */
    private var cancelDialogShown = false
    /**
     * Long-receipt guide animation, loaded once on a background thread by
     * startLongReceiptAnimation and then reused; hideLongReceiptUi stops it but keeps it.
     */
    private var frameAnimation: AnimationDrawable? = null
    /**
     * Holds the global autoCaptureIsOn value while the credit-card type forces it on; null when
     * nothing is held. The next switchDocumentTypes call restores it and clears it.
     */
    private var savedAutoCaptureIsOn: Boolean? = null

    /**
     * This setup flash button
     */
    private fun setupFlashListeners() {
        // The new torch state is the inverse of cameraManager.isTorchOn, not the box's checked
        // value, so the large and the small box both toggle the same camera state.
        binding.chkFlashlight.setOnCheckedChangeListener { _, _ ->
            setTorchEnabled(!captureFragment.cameraManager.isTorchOn)
        }
        // The frame logs analytics and then forwards to performClick, which toggles the box and so
        // fires the checked-change listener above.
        binding.flFlashlight.setOnClickListener {
            AnalyticsHelper.log(AnalyticsEvent.CAMERA_FLASH, captureFragment.context,
                AnalyticsParams.SOURCE, "flashButton")
            binding.chkFlashlight.performClick()
        }

        binding.chkFlashlightSmall.setOnCheckedChangeListener { _, _ ->
            setTorchEnabled(!captureFragment.cameraManager.isTorchOn)
        }
        binding.flashlightSmall.setOnClickListener {
            AnalyticsHelper.log(AnalyticsEvent.CAMERA_FLASH, captureFragment.context,
                AnalyticsParams.SOURCE, "flashButton")
            binding.chkFlashlightSmall.performClick()
        }

        // Tapping the back-preview thumbnail calls the fragment's auto-submit check with a (false,
        // 0f) pair and only the last flag set; the meaning of those arguments is decided in
        // CaptureFragment.
        binding.frameBackPreview.setOnClickListener {
            captureFragment.checkAutoSubmitDocumentOnCapture(Pair(false,0f), false, false, true)
        }
    }

    /**
     * This setup gallery button
     */
    private fun setupGalleryListeners() {
        binding.btnGallery.setOnClickListener { openGallery() }
        binding.btnCircleGallery.setOnClickListener { openGallery() }
    }

    /**
     * Both gallery buttons are disabled before the picker launches, so a second tap cannot launch
     * it again; this class does not re-enable them.
     */
    private fun openGallery() {
        binding.btnGallery.isEnabled = false
        binding.btnCircleGallery.isEnabled = false
        AnalyticsHelper.log(AnalyticsEvent.CAMERA_GALLERY_OPEN, captureFragment.context, AnalyticsParams.SOURCE,
            "galleryButton")
        GalleryHelper.requestGallery(captureFragment, captureFragment.pickMediaResultLauncher)
    }

    /**
     * Shows one of two gallery buttons: the plain icon when settings.galleryIcon is set or no last
     * image is found, otherwise the circular button filled with the last image the user took. The
     * hidden one is INVISIBLE, so it keeps its layout space. Nothing changes when the fragment has
     * no context.
     */
    private fun updateLastImagePreview() {
        val context = captureFragment.context ?: return

        if (TortavikLensHelper.settings.galleryIcon) {
            binding.btnGallery.isVisible = true
            binding.btnCircleGallery.isInvisible = true
            return
        }

        val value = GalleryHelper.getLastImageTakenByUser(context)
        if (value != null) {
            binding.btnGallery.isInvisible = true
            binding.btnCircleGallery.isVisible = true
            binding.imageCircleGallery.setImageBitmap(value)
        } else {
            binding.btnGallery.isVisible = true
            binding.btnCircleGallery.isInvisible = true
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the picker's space, so the views around it do not move when
     * it is hidden.
     */
    private fun updateDocumentTypesVisibility() {
        if (TortavikLensHelper.settings.showDocumentTypes) {
            binding.recycleViewDocumentTypePicker.isVisible = true
        } else {
            binding.recycleViewDocumentTypePicker.isInvisible = true
        }
    }

    /**
     * This setup settings document types
     */
    private fun setupDocumentTypes() {
        // The list is cleared first so that a repeat call does not duplicate labels. If the
        // fragment is not added, the list stays empty but the picker below is still set up.
        captureFragment.documentTypesList.clear()

        if (captureFragment.isAdded) {

            // Labels follow the order of settings.documentTypes, and a null or empty setting
            // leaves the list empty. Each label passes through readDefaultDocTypeSelected, which
            // records it on the fragment when it is the configured default.
            TortavikLensHelper.settings.documentTypes?.let { documentsTypes ->
                if (documentsTypes.isNotEmpty()) {

                    documentsTypes.forEach {
                        // This when is an expression over DocumentType with no else branch, so a
                        // new enum value needs a branch here. It also needs matching label
                        // handling in switchDocumentTypes and checkSelectedDocumentType, which map
                        // back by comparing label text.
                        val label = when (it) {

                            DocumentType.RECEIPT -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_receipt_label), DocumentType.RECEIPT)
                            }

                            DocumentType.LONG_RECEIPT -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_long_receipt_label), DocumentType.LONG_RECEIPT)
                            }

                            DocumentType.BILL -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_bill_label), DocumentType.BILL)
                            }

                            DocumentType.OTHER -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_other_label), DocumentType.OTHER)
                            }

                            DocumentType.ANY_DOCUMENT -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_any_document_label), DocumentType.ANY_DOCUMENT)
                            }

                            DocumentType.CREDIT_CARD -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_credit_card_label), DocumentType.CREDIT_CARD)
                            }

                            DocumentType.BUSINESS_CARD -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_business_card_label), DocumentType.BUSINESS_CARD)
                            }

                            DocumentType.CHECK -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_check_label), DocumentType.CHECK)
                            }

                            DocumentType.CODE -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_code_label), DocumentType.CODE)
                            }

                            DocumentType.W2 -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_w2_label), DocumentType.W2)
                            }

                            DocumentType.W9 -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_w9_label), DocumentType.W9)
                            }

                            DocumentType.BARCODES -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_barcode_label), DocumentType.BARCODES)
                            }

                            DocumentType.BANK_STATEMENTS -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_bank_statements_label), DocumentType.BANK_STATEMENTS)
                            }

                            DocumentType.INSURANCE_CARD -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_insurance_card_label), DocumentType.INSURANCE_CARD)
                            }

                            DocumentType.PASSPORT -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_passport_label), DocumentType.PASSPORT)
                            }

                            DocumentType.DRIVER_LICENSE -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_driver_license_label), DocumentType.DRIVER_LICENSE)
                            }

                            DocumentType.NUTRITION_FACTS -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_nutrition_facts_label), DocumentType.NUTRITION_FACTS)
                            }

                            DocumentType.SHIPPING_LABEL -> {
                                readDefaultDocTypeSelected(getStringForResource(R.string.tortavik_lens_shipping_label_label), DocumentType.SHIPPING_LABEL)
                            }
                        }

                        // Picker positions are indexes into documentTypesList; later code turns a
                        // position back into a kind by comparing these label strings with string
                        // resources.
                        captureFragment.documentTypesList.add(label)
                    }
                }
            }
        }

        captureFragment.context?.let {

            // Side padding is half the screen width minus 30 dp. For example, a 1080 px screen at
            // 3x density gives 540 − 90 = 450 px on each side.
            val paddingSides = (ScreenHelper.getScreenWidth(it) / 2) - ScreenHelper.dpToPx(it, 30)
            binding.recycleViewDocumentTypePicker.setPadding(paddingSides, 0, paddingSides, 0)

            with(binding.recycleViewDocumentTypePicker) {
                // The slider reports the position it settles on, and a tap on an item also reports
                // one; both paths go to onDocumentTypeSelected.
                layoutManager = SliderLayoutManager(it).apply {
                    setCallback(object : SliderLayoutManager.OnItemSelectedListener {
                        override fun onItemSelected(layoutPosition: Int) {
                            onDocumentTypeSelected(layoutPosition)
                        }
                    })
                }

                adapter = PickerAdapter().apply {
                    setData(captureFragment.documentTypesList)
                    setCallback(object : PickerAdapter.OnItemClickListener {
                        override fun onItemClicked(view: View) {
                            // A tap scrolls to the item and also selects it at once. If the slider
                            // then reports the same position again, switchDocumentTypes ignores it
                            // because it equals selectedDocumentIndex.
                            binding.recycleViewDocumentTypePicker.smoothScrollToPosition(
                                binding.recycleViewDocumentTypePicker.getChildLayoutPosition(view)
                            )

                            onDocumentTypeSelected(binding.recycleViewDocumentTypePicker.getChildLayoutPosition(view))
                        }
                    })
                }
            }
        }
    }

    /**
     * Marks the label as the selected one when its type is the configured default; returns the label.
     */
    private fun readDefaultDocTypeSelected(label: String, documentType: DocumentType): String {
        val defaultSelectedDocumentType = TortavikLensHelper.settings.defaultSelectedDocumentType
        // A null default never matches, so documentTypeSelectedString keeps its earlier value.
        // When the default's label appears more than once, the last one processed wins.
        if (defaultSelectedDocumentType != null && defaultSelectedDocumentType == documentType) {
            captureFragment.documentTypeSelectedString = label
        }
        return label
    }

    private fun setupBrowseAndInfoListeners() {
        binding.browseIcon.setOnClickListener {
            captureFragment.openBrowserOption()
        }

        binding.infoView.setOnClickListener {
            // When settings.isReactNative is set, the info tap is posted on the default EventBus
            // as a LensWombatUpdateEvent carrying status and msg fields. Otherwise InfoActivity is
            // started from the fragment.
            if (TortavikLensHelper.settings.isReactNative) {
                val jsonObject = JSONObject()

                jsonObject.put("status", "open")
                jsonObject.put("msg", "info_button")

                EventBus.getDefault().post(LensWombatUpdateEvent(jsonObject))
            } else {
                val intent = Intent(captureFragment.activity, InfoActivity::class.java)

                captureFragment.startActivity(intent)
            }
        }
    }

    /**
     * Method:
     * -------------
     * Show guide UI for take long receipt
     */
    private fun showGuideIfNeeded() {
        // guideCounter is a stored countdown. Each long-receipt selection while it is positive
        // lowers it by one and shows the guide, so a value of 3 shows it on the next three
        // selections. The close listener is attached whenever the counter was positive, even with
        // no context.
        if (preferences.guideCounter > 0) {
            captureFragment.context?.let { _ ->
                preferences.guideCounter -= 1
                showLongReceiptUi()
                startLongReceiptAnimation()
            }

            binding.closeAnimation.setOnClickListener {
                hideLongReceiptUi()
            }
        }
    }

    /**
     * This only ever makes the button visible; when switchCameraIsOn is false, the button keeps
     * whatever visibility the layout gave it.
     */
    private fun setupSwitchCameraButton() {
        if (TortavikLensHelper.settings.switchCameraIsOn) {
            binding.switchCamera.isVisible = true
        }

        binding.switchCamera.setOnClickListener {
            captureFragment.cameraManager.switchCamera()
        }
    }

    private fun setupZoomButton() {
        binding.btnZoom.setOnClickListener {
            // Checked maps to 2.0 and unchecked to 1.0. The level is saved so that applyZoomLevel
            // can restore it and the checked state on resume.
            val level = if (binding.btnZoom.isChecked) 2.0f else 1.0f

            preferences.zoomLevel = level

            captureFragment.cameraManager.zoomCamera(level)
        }
    }

    private fun applyCustomFont() {
        FontHelper.applyCustomFont(binding.root, null)
    }

    /**
     * This setup capture button
     */
    private fun setupCaptureButton() {
        binding.btnCapture.setOnClickListener {
            // Both timers get the same clock reading at the moment of the tap, before
            // performCapture starts.
            captureFragment.startTimeForOverallProcess = System.currentTimeMillis()
            captureFragment.startTimeForProcess = System.currentTimeMillis()
            AnalyticsHelper.log(AnalyticsEvent.CAMERA_CAPTURE, captureFragment.context, AnalyticsParams.SOURCE,
                "capture_button")
            performCapture()
        }
    }

    private fun performCapture() {
        // Long receipts go through the fragment's stitching check; every other kind captures a
        // single document.
        when (captureFragment.documentTypeSelected) {
            DocumentKind.LONG_RECEIPT -> captureFragment.checkStitching()
            else -> captureFragment.captureDocument()
        }
    }

    /**
     * Method:
     * -------------
     * Close camera screen
     */
    fun closeCaptureFragment() {
        // With one or more pages counted in the session, the user must confirm before leaving, and
        // declining only logs. With zero, the screen closes at once. If the counter is positive
        // but there is no context, nothing happens.
        if (preferences.galleryCounter >= 1) {
            captureFragment.context?.let {
                val title = it.getString(R.string.tortavik_lens_dlg_title_cancel_capturing)
                val message = it.getString(R.string.tortavik_lens_dlg_message_cancel_capturing)
                DialogsHelper.askConfirm(it, title, message, {
                    AnalyticsHelper.log(AnalyticsEvent.CAMERA_BACK_CANCEL_SCAN_CONFIRM, it)

                    closeCameraScreen()
                }, {
                    AnalyticsHelper.log(AnalyticsEvent.CAMERA_BACK_CANCEL_SCAN_IGNORE, it)
                })
            }
        } else {
            closeCameraScreen()
        }
    }

    private fun closeCameraScreen() {
        // The stored counter is reset before the activity finishes, so the count does not carry
        // over to the next capture screen.
        preferences.galleryCounter = 0
        AnalyticsHelper.log(AnalyticsEvent.CAMERA_CLOSE, captureFragment.context, AnalyticsParams.SOURCE, "closeButton")
        captureFragment.activity?.finish()
    }

    /**
     * This setup close button flow
     */
    private fun setupCloseButton() {
        binding.cancel.setOnClickListener {
            closeCaptureFragment()
        }
    }

    private fun setupMoreMenuButton() {
        binding.options.setOnClickListener {
            AnalyticsHelper.log(AnalyticsEvent.CAMERA_MENU_OPEN, captureFragment.activity)
            // The sheet gets the fragment as its settings contract and this manager as listener,
            // so changes made there come back through onSettingsUpdate and
            // onFileSelectedFromExplorer.
            val bottomSheetFragment = SettingsBottomSheet()
            bottomSheetFragment.setSettingsContract(captureFragment)
            bottomSheetFragment.setOnSettingsListener(this@CaptureFragmentUIManager)
            captureFragment.activity?.let {
                it.supportFragmentManager?.let { fragmentManager ->
                    bottomSheetFragment.show(
                            fragmentManager,
                            "BottomSheetFragment")
                }
            }
        }
    }

    private fun setupToastCloseButton() {
        binding.textViewClose.setOnClickListener{
            binding.snackbar.isVisible = false
        }
    }

    private fun updateDetectIndicator() {
        captureFragment.context?.let {
            val detect = preferences.detect
            // The hud follows preferences.detect. INVISIBLE keeps its space when detection is off.
            binding.hud.visibility =
                    if (detect) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Each snackbar variant has its own stored count and is shown only while that count is 2 or
     * less, then incremented. Starting from 0, it shows on three calls (counts 0, 1, 2) and stays
     * hidden from then on.
     */
    private fun showCameraToast() {
        captureFragment.context?.let {
            // A picker holding only the check label uses the landscape text and its own counter;
            // any other list keeps the snackbar's existing text.
            if (captureFragment.documentTypesList.size == 1 && captureFragment.documentTypesList.get(0) == captureFragment.getString(R.string.tortavik_lens_check_label)) {
                var value = preferences.cameraLandscapeToastCount
                if (value > 2) {
                    binding.snackbar.isVisible = false
                } else {
                    binding.snackbarText.text = captureFragment.getText(R.string.tortavik_lens_camera_snackbar_landscape)
                    binding.snackbar.isVisible = true
                    preferences.cameraLandscapeToastCount = ++value
                }
            } else {
                var value = preferences.cameraToastCount
                if (value > 2) {
                    binding.snackbar.isVisible = false
                } else {
                    binding.snackbar.isVisible = true
                    preferences.cameraToastCount = ++value
                }
            }

            // When the first label is the code label, the snackbar is hidden here, after the
            // counter above has already been raised.
            if (captureFragment.documentTypesList.isNotEmpty()) {
                if (captureFragment.documentTypesList.get(0) == captureFragment.getString(R.string.tortavik_lens_code_label)) {
                    binding.snackbar.isVisible = false
                }
            }
        }
    }

    private fun updateAutoCaptureState() {
        captureFragment.context?.let {

            // The rotating ring follows handsFreeDocumentCapture. The auto-capture start event is
            // logged on every call with it on, which includes each settings update.
            if (preferences.handsFreeDocumentCapture) {
                AnalyticsHelper.log(AnalyticsEvent.CAMERA_AUTO_CAPTURE_START, captureFragment.context, null, null)
                showAutoCaptureProgress()
            } else {
                hideAutoCaptureProgress()
            }
        }
    }

    private fun showAutoCaptureProgress() {
        captureFragment.context?.let {
            binding.autoCaptureProgressBar.isVisible = true
            // The bar gets a fixed partial fill and then the tortavik_lens_rotate animation;
            // hideAutoCaptureProgress clears that animation before hiding the bar.
            binding.autoCaptureProgressBar.progress = 85

            val anim = AnimationUtils.loadAnimation(it, R.anim.tortavik_lens_rotate)
            binding.autoCaptureProgressBar.startAnimation(anim)
        }
    }

    private fun hideAutoCaptureProgress() {
        binding.autoCaptureProgressBar.clearAnimation()
        binding.autoCaptureProgressBar.isInvisible = true
    }

    private fun updateAutoCaptureButtons() {
        captureFragment.context?.let {
            // With autoLightDetection on, both torch buttons are hidden; otherwise
            // updateTorchButtons picks one and syncs its icon. setTorchEnabled and onResume call
            // this after changing the torch.
            if (preferences.autoLightDetection) {
                hideAutoCaptureControls()
            } else {
                updateTorchButtons()
            }
        }
    }

    private fun updatePoweredByVisibility() {
        // The click listener is attached even when the view is hidden; a tap opens an external
        // link with ACTION_VIEW.
        binding.poweredBeTortavik.isVisible = preferences.isShowPoweredByTortavik

        binding.poweredBeTortavik.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.scanner-vendor.example/lens/mobile-document-scanner/?utm_source=lens&utm_id=poweredby&ref=poweredby"))
            captureFragment.startActivity(intent)
        }
    }

    private fun updateZoomVisibility() {

        if (TortavikLensHelper.settings.zoomIsOn) {
            binding.zoom.isVisible = true
        } else {
            binding.zoom.isInvisible = true
        }
    }

    private fun updateMoreMenuVisibility() {
        // With the more menu on, the info and browse buttons keep their current visibility; with
        // it off, updateInfoButtonVisibility decides them.
        if (TortavikLensHelper.settings.moreMenuIsOn) {
            binding.options.isVisible = true
        } else {
            binding.options.isVisible = false

            updateInfoButtonVisibility()
        }
    }

    /**
     * Method:
     * -------------
     * Apply settings default, torch mode, document type, etc...
     */
    private fun applySettings() {
        // This runs from onViewCreated and again on each onSettingsUpdate, so each listener is
        // replaced and each visibility recomputed. The browse steps run last so that
        // updateBrowseVisibility reads any visibility updateInfoButtonVisibility has just set.
        setupCaptureButton()
        updateDocumentTypesVisibility()
        setupFlashListeners()
        setupGalleryListeners()
        setupCloseButton()
        setupMoreMenuButton()
        setupToastCloseButton()
        setupZoomButton()
        setupSwitchCameraButton()

        applyCustomFont()
        updateGalleryVisibility()
        updateAutoCaptureState()
        updateAutoCaptureButtons()
        updateZoomVisibility()
        updatePoweredByVisibility()
        updateMoreMenuVisibility()

        setupBrowseAndInfoListeners()
        updateBrowseVisibility()
    }

    private fun updateTorchButtons() {
        // The small torch button is used once the session counter is positive, the large one
        // otherwise.
        if (preferences.galleryCounter > 0) {
            binding.flFlashlight.isGone = true
            binding.flashlightSmall.isVisible = true
        } else {
            binding.flFlashlight.isVisible = true
            binding.flashlightSmall.isGone = true
        }

        val imageTower = if (captureFragment.cameraManager.isTorchOn) {
            R.drawable.ic_tortavik_lens_torch
        } else {
            R.drawable.ic_tortavik_lens_torch_slash
        }

        // Both torch resources must be layer-list drawables or this cast throws, and
        // requireContext throws if the fragment is detached. The same drawable is set on both
        // boxes.
        val background = (ContextCompat.getDrawable(captureFragment.requireContext(), imageTower) as LayerDrawable)

        binding.chkFlashlight.background = background
        binding.chkFlashlightSmall.background = background

        // The stored torch flag mirrors the camera's state at the end of every refresh.
        preferences.torchModeEnabled = captureFragment.cameraManager.isTorchOn
    }

    private fun hideAutoCaptureControls() {
        binding.flFlashlight.isGone = true
        binding.flashlightSmall.isGone = true
    }

    private fun updateBackPreview() {
        // The preview frame shows only when the counter is positive, and only then is the first
        // stored file loaded into it.
        binding.frameBackPreview.isVisible = preferences.galleryCounter > 0

        if (preferences.galleryCounter > 0) {
            loadLastCapturedPreview()
        }
    }
    private fun updateBackPreviewCounter() {
        updateStitchCounter()
        updateBackPreview()
    }

    private fun updateStitchCounter() {
        // The count text is always updated, while its container's visibility follows
        // showStitchCounterNumber.
        binding.backPreviewCounterPhotosContainer.isVisible = TortavikLensHelper.settings.showStitchCounterNumber
        binding.tvBackPreviewCounterLabel.text = preferences.galleryCounter.toString()
    }

    private fun updateCaptureIcon() {
        captureFragment.context?.let {
            // Manual capture gets the white camera icon and no ring; hands-free gets the other
            // icon and the ring. onResume applies the same rule.
            binding.btnCapture.background =
                if (!preferences.handsFreeDocumentCapture) {
                    binding.autoCaptureProgressBar.isGone = true
                    ContextCompat.getDrawable(it, R.drawable.ic_tortavik_lens_camera_white)
                } else {
                    binding.autoCaptureProgressBar.isVisible = true
                    ContextCompat.getDrawable(it, R.drawable.ic_tortavik_lens_camera)
                }
        }
    }

    private fun showLongReceiptUi() {
        binding.tourAnimationLayout.isVisible = true

        // The stitching card becomes INVISIBLE, not GONE, while the guide covers it, so it keeps
        // its place in the layout.
        binding.lyStitching.cardView.isInvisible = true
    }

    private fun hideLongReceiptUi() {
        binding.tourAnimationLayout.isGone = true

        binding.lyStitching.cardView.isVisible = true

        // The animation is only stopped, not released, so startLongReceiptAnimation can restart
        // the same drawable later.
        frameAnimation?.let {
            if (it.isRunning) {
                it.stop()
            }
        }
    }

    private fun showStitchingOverlay() {
        lyStitchingBinding.container.isVisible = true
    }

    private fun hideStitchingOverlay() {
        lyStitchingBinding.container.isGone = true
    }

    /**
     * Every branch of switchDocumentTypes except long receipt and code-only cases calls this to
     * remove both the overlay and the guide.
     */
    private fun hideAllStitchingUi() {
        hideStitchingOverlay()
        hideLongReceiptUi()
    }

    private fun getStringForResource(stringResource: Int): String = captureFragment.getString(stringResource)

    private fun updateOtherDocumentControls() {
        // This acts only when the current kind is OTHER; browse and gallery then follow the
        // other-type settings. updateOtherTypeButtons applies the same rule starting from a picker
        // position.
        if (captureFragment.documentTypeSelected == DocumentKind.OTHER) {
            binding.browseIcon.isVisible = TortavikLensHelper.settings.browseOtherIsOn
            binding.flGallery.isInvisible = !TortavikLensHelper.settings.galleryOtherIsOn
        }
    }

    /**
     * Sets the counter to zero, writes both entries to the export log, and then replaces the
     * session with a new one. Callers must refresh the counter views afterwards, as the dialog in
     * onDocumentTypeSelected does with updateBackPreviewCounter.
     */
    private fun resetCaptureSession() {
        preferences.galleryCounter = 0
        ExportLogsHelper.appendLog("sessionDropped()", captureFragment.context)
        ExportLogsHelper.appendLog("showCamera()", captureFragment.context)
        SessionHelper.dropSession()
        SessionHelper.startNewSession()
    }

    private fun updateInfoButtonVisibility() {
        // Any non-null showInfoButton shows info and browse and swaps the close icon; null hides
        // both with GONE.
        if (TortavikLensHelper.settings.showInfoButton != null) {
            binding.infoView.visibility = View.VISIBLE
            binding.browseIcon.visibility = View.VISIBLE

            binding.cancel.setImageResource(R.drawable.ic_tortavik_lens_xmark)

            updateOtherDocumentControls()
        } else {
            binding.infoView.visibility = View.GONE
            binding.browseIcon.visibility = View.GONE
        }
    }

    private fun animateHeight(view: View, targetHeight: Int, deltaValue: Int, duration: Long) {
        // The animation runs from the current layoutParams height to that height plus deltaValue,
        // writing each value back to layoutParams so the view is laid out again.
        // HeightAnimationListener then forces targetHeight. A zero or negative duration does
        // nothing, not even setting the target.
        if (duration > 0) {
            val valueAnimator = ValueAnimator.ofInt(view.layoutParams.height, view.layoutParams.height + deltaValue)

            valueAnimator.duration = duration

            LogHelper.d("TRACK_CAMERA", "valueAnimator: ${view.layoutParams.height}, ${view.layoutParams.height + deltaValue}")

            valueAnimator.addUpdateListener {
                val value = valueAnimator.animatedValue as Int

                view.layoutParams.let {
                    it.height = value
                    view.layoutParams = it
                }
            }

            val animatorListener = HeightAnimationListener(view, targetHeight)

            valueAnimator.addListener(animatorListener)

            valueAnimator.start()
        }
    }

    private fun loadLastCapturedPreview() {
        // The first file of the first session document is used. A null or empty session list, or a
        // name with no file on disk, leaves the preview image as it was.
        SessionHelper.getSessionDocuments()?.firstOrNull()?.files?.firstOrNull()?.let { fileName ->
            val file = FilesHelper.getFileByName(captureFragment.requireContext(), fileName)

            if (file.isFile) {
                ImageViewHelper.loadImage(binding.imageCircleBackPreview.context, binding.imageCircleBackPreview, file)
            }
        }
    }

    private fun applyZoomLevel() {
        val value = preferences.zoomLevel

        captureFragment.cameraManager.zoomCamera(value)

        // The button is checked for any stored level above 1.0, so a saved 2.0 restores the
        // checked state.
        binding.btnZoom.isChecked = value > 1.0f
    }

    private fun onDocumentTypeSelected(layoutPosition: Int) {
        // With the info button configured, re-picking the stored last position only refreshes the
        // other-type browse and gallery buttons and returns without switching.
        if (TortavikLensHelper.settings.showInfoButton != null
                && layoutPosition == preferences.lastSelectedDocumentType) {
            updateOtherTypeButtons(layoutPosition)
            return
        }

        // Switching away mid-session needs confirmation when all of these hold: a positive
        // counter, a valid new position different from the current one, stitchIsOn off and
        // stitchOtherIsOn on. For example, two pages then Receipt to Bill opens the dialog;
        // confirming resets the session and switches, and declining scrolls back to the stored
        // position.
        if (preferences.galleryCounter >= 1 && captureFragment.isAdded
                && layoutPosition >= 0 && layoutPosition < captureFragment.documentTypesList.size
                && layoutPosition != selectedDocumentIndex
                && !TortavikLensHelper.settings.stitchIsOn
                && TortavikLensHelper.settings.stitchOtherIsOn) {
            // While the dialog is open, further callbacks fall through to the return below without
            // switching, so the picker can rest on a new label while the old type stays active.
            if (!cancelDialogShown) {
                cancelDialogShown = true

                captureFragment.context?.let {
                    val title = it.getString(R.string.tortavik_lens_dlg_title_cancel_capturing)
                    val message = it.getString(R.string.tortavik_lens_dlg_message_cancel_capturing)
                    DialogsHelper.askConfirm(it, title, message, {
                        AnalyticsHelper.log(AnalyticsEvent.CAMERA_BACK_CANCEL_SCAN_CONFIRM, captureFragment.context)
                        resetCaptureSession()
                        updateBackPreviewCounter()

                        switchDocumentTypes(layoutPosition)

                        preferences.lastSelectedDocumentType = layoutPosition

                        cancelDialogShown = false
                    }, {
                        AnalyticsHelper.log(AnalyticsEvent.CAMERA_BACK_CANCEL_SCAN_IGNORE, captureFragment.context)

                        binding.recycleViewDocumentTypePicker.smoothScrollToPosition(preferences.lastSelectedDocumentType)

                        cancelDialogShown = false
                    })
                }
            }

            // Returning here leaves lastSelectedDocumentType at the old position until the user
            // confirms.
            return
        }

        // The position is stored before switching; switchDocumentTypes then checks the range and
        // the fragment state itself.
        preferences.lastSelectedDocumentType = layoutPosition

        switchDocumentTypes(layoutPosition)
    }

    internal fun switchDocumentTypes(index: Int) {
        // An out-of-range index, a detached fragment, or the same index as now does nothing, so
        // repeated callbacks for one position are harmless.
        if (captureFragment.isAdded && index >= 0 && index < captureFragment.documentTypesList.size) {
            if (index != selectedDocumentIndex) {
                selectedDocumentIndex = index

                // Restoring first means that leaving credit card puts the global flag back before
                // handsFreeDocumentCapture is derived from it. For example, global off is saved,
                // forced on for credit card, and back to off when Bill is picked next.
                savedAutoCaptureIsOn?.let {
                    TortavikLensHelper.settings.autoCaptureIsOn = it
                    savedAutoCaptureIsOn = null
                }
                captureFragment.preferences.handsFreeDocumentCapture = TortavikLensHelper.settings.autoCaptureIsOn

                // The kind is chosen by comparing the label with string resources. A label that
                // matches no branch leaves documentTypeSelected unchanged, though it is still
                // logged below.
                val selectedLabel = captureFragment.documentTypesList[index]

                // Long receipt shows the stitching overlay, maybe the guide, and clears the focus
                // box left by the code type.
                if (selectedLabel == getStringForResource(R.string.tortavik_lens_long_receipt_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.LONG_RECEIPT

                    captureFragment.captureFragmentUIManager.showStitchingOverlay()
                    captureFragment.captureFragmentUIManager.showGuideIfNeeded()
                    captureFragment.captureFragmentUIManager.clearGreenBox()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_receipt_label)) {
                    // Receipt and Other call onSettingsUpdate, which re-runs applySettings and
                    // updateCaptureIcon so the capture icon matches the new hands-free value. Bill
                    // and the later plain branches leave the icon as it was.
                    captureFragment.documentTypeSelected = DocumentKind.RECEIPT

                    onSettingsUpdate()
                    // Initialize layout again
                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_bill_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.BILL

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_other_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.OTHER

                    // Other takes its hands-free value from autoCaptureOtherIsOn instead of the
                    // global flag. It is set before onSettingsUpdate so the icon reflects it.
                    captureFragment.preferences.handsFreeDocumentCapture = TortavikLensHelper.settings.autoCaptureOtherIsOn

                    onSettingsUpdate()
                    // Initialize layout again
                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_any_document_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.ANY_DOCUMENT

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_credit_card_label)) {
                    // Credit cards always use auto capture, and this also switches on the global
                    // autoCaptureIsOn setting. Its previous value is restored when the user moves
                    // to another type.
                    captureFragment.preferences.handsFreeDocumentCapture = true

                    // The global value is saved just before being forced on, so the restore step
                    // above can put it back on the next switch.
                    savedAutoCaptureIsOn = TortavikLensHelper.settings.autoCaptureIsOn
                    TortavikLensHelper.settings.autoCaptureIsOn = true

                    onSettingsUpdate()

                    captureFragment.documentTypeSelected = DocumentKind.CREDIT_CARD

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_business_card_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.BUSINESS_CARD

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_check_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.CHECK

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_code_label)) {
                    // Code is the only kind that also builds a new focus overlay through
                    // setupGreenBox.
                    captureFragment.documentTypeSelected = DocumentKind.CODE

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()

                    captureFragment.captureFragmentUIManager.setupGreenBox()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_w2_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.W2

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_w9_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.W9

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_bank_statements_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.BANK_STATEMENTS

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_barcode_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.BARCODES

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_insurance_card_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.INSURANCE_CARD

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_passport_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.PASSPORT

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_driver_license_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.DRIVER_LICENSE

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_nutrition_facts_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.NUTRITION_FACTS

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                } else if (selectedLabel == getStringForResource(R.string.tortavik_lens_shipping_label_label)) {
                    captureFragment.documentTypeSelected = DocumentKind.SHIPPING_LABEL

                    captureFragment.captureFragmentUIManager.hideAllStitchingUi()
                }

                // The selected kind's name is logged after every accepted switch, including when
                // no branch matched.
                AnalyticsHelper.log(AnalyticsEvent.CAMERA_DOCUMENT_TYPE_SELECTED, captureFragment.context, AnalyticsParams.DOCUMENT_TYPE,
                    captureFragment.documentTypeSelected.name)


            }
        }
    }

    internal fun clearGreenBox() {
        // The box is emptied and then redrawn so the cleared state appears at once.
        captureFragment.imageProcessorListener.box.clear()

        captureFragment.imageProcessorListener.box.invalidate()
    }

    internal fun heightAnimation(image: Bitmap) {
        val lyStitching = captureFragment.lyStitchingBinding

        with(lyStitching) {
            // The scale fits the bitmap to the preview's width. For example, a 1000×3000 image in
            // a 500 px-wide preview gives scale 0.5 and a currentHeight of 1500. The bitmap is
            // scaled to that size with filtering off.
            val scale: Float = previewImage.width.toFloat() / image.width
            val imageHeight = image.height
            val currentHeight = scale * imageHeight

            val bmpResized = Bitmap.createScaledBitmap(image, previewImage.width, currentHeight.toInt(), false)
            // When the scaled strip is taller than the preview view, lastStitchHeight is first
            // raised to at least the view's height. previewImage then grows by the difference at
            // 10 ms per pixel; for example, 1200 to 1500 is 300 px over 3000 ms.
            if (currentHeight > previewImage.height.toFloat()) {
                if (lastStitchHeight < previewImage.height) {
                    lastStitchHeight = previewImage.height.toFloat()
                }
                previewImage.setImageBitmap(bmpResized)
                previewImage.layoutParams.let {
                    it.height = previewImage.height
                }

                val extraHeight = currentHeight - lastStitchHeight.toFloat()

                LogHelper.d("TRACK_CAMERA", "Delta: $extraHeight")

                animateHeight(previewImage, currentHeight.toInt(), extraHeight.toInt(), extraHeight.toInt() * 10L)

                lastStitchHeight = currentHeight
            } else {
                // The first strip that fits gets its height set directly, with no animation, and
                // becomes the baseline.
                if (lastStitchHeight.toFloat() == 0f) {
                    lastStitchHeight = currentHeight

                    previewImage.setImageBitmap(bmpResized)
                    previewImage.layoutParams.let {
                        it.height = currentHeight.toInt()
                    }

                    previewImage.layoutParams.let {
                        it.height = currentHeight.toInt()
                    }
                } else {
                    // A later strip that still fits gets its height set at once, and the scroll
                    // container animates by the change. A smaller height gives a negative delta
                    // and duration, which animateHeight skips.
                    previewImage.setImageBitmap(bmpResized)
                    previewImage.layoutParams.let {
                        it.height = currentHeight.toInt()
                        previewImage.layoutParams = it
                    }

                    val extraHeight = currentHeight - lastStitchHeight.toFloat()

                    animateHeight(previewScroll, currentHeight.toInt(), extraHeight.toInt(), extraHeight.toInt() * 10L)

                    lastStitchHeight = currentHeight
                }
            }

            // The scroll view is sent toward its bottom after every strip.
            previewScroll.smoothScrollTo(0, previewScroll.bottom)
        }
    }

    private fun updateGalleryVisibility() {
        if (TortavikLensHelper.settings.galleryIsOn) {
            binding.flGallery.isVisible = true
        } else {
            // INVISIBLE keeps the gallery frame's space when the gallery is off.
            binding.flGallery.isInvisible = true
        }
    }

    private fun updateBrowseVisibility() {
        // A browse button that is already visible, for example from updateInfoButtonVisibility,
        // stays visible; otherwise showBrowserButton decides.
        if (binding.browseIcon.isVisible) {
            binding.browseIcon.isVisible = true
        } else {
            binding.browseIcon.isVisible = TortavikLensHelper.settings.showBrowserButton
        }
    }

    private fun updateOtherTypeButtons(index: Int) {
        // The index must be valid in documentTypesList or the lookup throws. With no context, the
        // comparison is false and nothing changes.
        val selectedLabel = captureFragment.documentTypesList[index]
        val isOtherLabel = (selectedLabel == captureFragment.context?.getString(R.string.tortavik_lens_other_label))

        if (isOtherLabel) {
            binding.browseIcon.isVisible = TortavikLensHelper.settings.browseOtherIsOn
            binding.flGallery.isInvisible = !TortavikLensHelper.settings.galleryOtherIsOn
        }
    }

    private fun setTorchEnabled(enabled: Boolean) {
        // The torch is set first so that the button refresh reads the new isTorchOn.
        captureFragment.cameraManager.torchMode(enabled)

        updateAutoCaptureButtons()
    }

    override fun onFileSelectedFromExplorer(uri: Uri) {
        // Files picked from the settings sheet's explorer are passed straight to the fragment for
        // processing.
        captureFragment.processFileSelected(uri)
    }

    internal fun hideStitchButton() {
        captureFragment.context?.let {
            // The plain camera icon replaces the stitching icon that showStitchButton sets.
            binding?.btnCapture?.background = ContextCompat.getDrawable(it, R.drawable.ic_tortavik_lens_camera)
        }
    }

    internal fun showStitchButton() {
        captureFragment.context?.let {
            binding.btnCapture.background = ContextCompat.getDrawable(it, R.drawable.ic_tortavik_lens_camera_stitching)
        }
    }

    fun onViewCreated() {
        // The labels are built before applySettings, so picker visibility and listeners apply to a
        // filled list.
        setupDocumentTypes()

        updateDetectIndicator()
        updateLastImagePreview()

        applySettings()
    }

    fun onResume() {
        // On each resume the torch is forced off, which also stores false. The capture icon and
        // ring are then set by the same hands-free rule as updateCaptureIcon.
        binding.cameraPreviewBitmap.isVisible = false

        applyZoomLevel()

        updateBackPreviewCounter()

        showCameraToast()

        setTorchEnabled(false)

        updateAutoCaptureButtons()

        captureFragment.context?.let {
            if (preferences.handsFreeDocumentCapture) {
                binding.autoCaptureProgressBar.isVisible = true
                binding.btnCapture.background = ContextCompat.getDrawable(it, R.drawable.ic_tortavik_lens_camera)
            } else {
                binding.autoCaptureProgressBar.isGone = true
                binding.btnCapture.background = ContextCompat.getDrawable(it, R.drawable.ic_tortavik_lens_camera_white)
            }
        }
    }

    /**
     * This method override settings method for listen update on the application
     */
    override fun onSettingsUpdate() {
        // This runs for changes from the settings sheet and from the Receipt, Other and
        // credit-card switches.
        applySettings()
        updateCaptureIcon()
    }

    fun checkSelectedDocumentType() {
        // The map is built in insertion order, starting with the long-receipt label.
        val mapDocumentType = mapOf(
                captureFragment.getString(R.string.tortavik_lens_long_receipt_label) to DocumentKind.LONG_RECEIPT,
                captureFragment.getString(R.string.tortavik_lens_receipt_label) to DocumentKind.RECEIPT,
                captureFragment.getString(R.string.tortavik_lens_bill_label) to DocumentKind.BILL,
                captureFragment.getString(R.string.tortavik_lens_other_label) to DocumentKind.OTHER,
                captureFragment.getString(R.string.tortavik_lens_any_document_label) to DocumentKind.ANY_DOCUMENT,
                captureFragment.getString(R.string.tortavik_lens_credit_card_label) to DocumentKind.CREDIT_CARD,
                captureFragment.getString(R.string.tortavik_lens_business_card_label) to DocumentKind.BUSINESS_CARD,
                captureFragment.getString(R.string.tortavik_lens_check_label) to DocumentKind.CHECK,
                captureFragment.getString(R.string.tortavik_lens_code_label) to DocumentKind.CODE,
                captureFragment.getString(R.string.tortavik_lens_w2_label) to DocumentKind.W2,
                captureFragment.getString(R.string.tortavik_lens_w9_label) to DocumentKind.W9,
                captureFragment.getString(R.string.tortavik_lens_bank_statements_label) to DocumentKind.BANK_STATEMENTS,
                captureFragment.getString(R.string.tortavik_lens_barcode_label) to DocumentKind.BARCODES,
                captureFragment.getString(R.string.tortavik_lens_insurance_card_label) to DocumentKind.INSURANCE_CARD,
                captureFragment.getString(R.string.tortavik_lens_passport_label) to DocumentKind.PASSPORT,
                captureFragment.getString(R.string.tortavik_lens_driver_license_label) to DocumentKind.DRIVER_LICENSE,
                captureFragment.getString(R.string.tortavik_lens_nutrition_facts_label) to DocumentKind.NUTRITION_FACTS,
                captureFragment.getString(R.string.tortavik_lens_shipping_label_label) to DocumentKind.SHIPPING_LABEL)

        // An unknown label maps to RECEIPT. A stored position outside the list throws and is
        // caught, and the first map entry, LONG_RECEIPT, is used instead. For example, with two
        // labels and a stored 5, the result is LONG_RECEIPT. Only the fragment's kind changes; the
        // UI and selectedDocumentIndex do not.
        try {
            val documentType = captureFragment.documentTypesList[captureFragment.preferences.lastSelectedDocumentType]
            captureFragment.documentTypeSelected = mapDocumentType[documentType] ?: DocumentKind.RECEIPT
        } catch (exception: Exception) {
            LogHelper.e("TRACK_CAMERA", "lastSelectedDocumentType invalid", exception)

            captureFragment.documentTypeSelected = mapDocumentType.entries.iterator().next().value
        }
    }

    internal fun showDocumentTypesLayout() {
        // Showing respects showDocumentTypes, while hiding always makes the picker INVISIBLE.
        if (TortavikLensHelper.settings.showDocumentTypes) {
            binding.recycleViewDocumentTypePicker.isVisible = true
        }
    }

    internal fun hideDocumentTypesLayout() {
        binding.recycleViewDocumentTypePicker.isInvisible = true
    }

    /**
     * Method:
     * -------------
     * Update progress animation when user hold take a picture for hand free mode
     *
     * @param percentage: Float
     */
    internal fun updateAutoCaptureProgress(percentage: Float) {
        LogHelper.d("TRACK_CAMERA", "progress auto-capture: $percentage")

        // This may be called from any thread; the write is posted to the UI thread and skipped
        // unless the fragment is ready. The fraction is truncated into progress, so 0.427 gives
        // 42.
        captureFragment.activity?.runOnUiThread {
            if (captureFragment.isFragmentReady()) {
                binding.autoCaptureProgressBar.progress = (percentage * 100).toInt()
            }
        }
    }

    private fun setupGreenBox() {
        // Old overlay views are removed before a new FocusOverlayView is added, so only one
        // overlay stays in the container.
        captureFragment.lytLinearGreenBox.removeAllViews()
        greenBoxView?.invalidate()
        captureFragment.context?.let {
            greenBoxView = FocusOverlayView(it, null)

            // Each OCR setting is optional; height and width are truncated to Int, and the corner
            // radius is converted from dp to pixels.
            TortavikLensHelper.settings.ocrViewHeight?.let { height ->
                greenBoxView?.rateHeight = height.toInt()
            }

            TortavikLensHelper.settings.ocrViewWidth?.let { width ->
                greenBoxView?.rateWidth = width.toInt()
            }

            TortavikLensHelper.settings.ocrViewCornerRadius?.let { ocrViewCornerRadius ->
                val radius = ViewHelper.dpToPxFloat(it, ocrViewCornerRadius.toInt())
                greenBoxView?.roundedCorner = radius
            }

            captureFragment.lytLinearGreenBox.addView(greenBoxView)
        }
    }

    /**
     * Method:
     * -------------
     * Start Animation for long receipt take images
     */
    private fun startLongReceiptAnimation() {
        val documentTypes = TortavikLensHelper.settings.documentTypes

        // The guide animation is used only when LONG_RECEIPT is among the configured types. An
        // existing drawable is restarted if it has stopped.
        if (documentTypes != null) {
            if (documentTypes.contains(DocumentType.LONG_RECEIPT)) {
                frameAnimation?.let {
                    if (!it.isRunning) {
                        it.start()
                    }
                } ?: run {
                    // On the first load, a single-thread executor builds the drawable off the main
                    // thread. It is then set as the background and started through a main-looper
                    // handler. A failure is logged, and the guide stays without animation.
                    captureFragment.context?.let { context ->
                        val myExecutor = Executors.newSingleThreadExecutor()
                        val myHandler = Handler(Looper.getMainLooper())

                        myExecutor.execute {
                            try {
                                FrameAnimationHelper.getAnimationDrawable(context)?.let { drawable ->
                                    frameAnimation = drawable

                                    myHandler.post {
                                        binding.tourAnimationImage.background = drawable

                                        drawable.start()
                                    }
                                }
                            } catch (exception: Exception) {
                                LogHelper.e("TRACK_CAMERA", "Can't load long receipt animation", exception)
                            }
                        }
                    }
                }
            }
        }
    }

}
