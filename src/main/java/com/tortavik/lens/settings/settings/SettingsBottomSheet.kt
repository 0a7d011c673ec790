/*
 * Shows the camera settings as a bottom sheet of switches, each kept in step with a value stored
 * in Preferences. When the view is created, each switch is first loaded from the stored values and
 * then given a listener that writes the new value back and logs an analytics event. Some options
 * are hidden from flags in TortavikLensHelper.settings and from HeaderHelper. A browse button
 * opens the system file picker, and the chosen URI goes to the SettingsListener. Tapping the
 * version text several times quickly can toggle a hidden logging preference.
 */
package com.tortavik.lens.settings.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tortavik.lens.R
import com.tortavik.lens.databinding.SettingsBottomSheetBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.preferences.Preferences
import unnamed.FontHelper

class SettingsBottomSheet : BottomSheetDialogFragment() {

    private lateinit var binding: SettingsBottomSheetBinding
    /**
     * Host callback for setting changes and picked files; while it is null, those notifications
     * are skipped.
     */
    private var settingsListener: SettingsListener? = null
    /**
     * Set in onViewCreated before any method that reads or writes switches runs.
     */
    private lateinit var preferences: Preferences
    private var settingsContract: SettingsContract? = null

    fun setOnSettingsListener(listener: SettingsListener?) {
        settingsListener = listener
    }

    fun setSettingsContract(contract: SettingsContract?) {
        settingsContract = contract
    }

    companion object {
    }

    /**
     * Keeps the inflated binding so every later setup step can reach the views through it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SettingsBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The analytics close event is sent whenever the fragment is destroyed, whatever dismissed
        // it.
        logEvent(AnalyticsEvent.CAMERA_MENU_CLOSE)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Preferences must be assigned here, because populateSettings and every switch listener
        // use it.
        context?.let { ctx ->
            preferences = Preferences(ctx)
        }
        // Switches get their stored values before listeners are attached; otherwise setting
        // isChecked would fire the listeners, write the same values back and log change events the
        // user never made.
        populateSettings()
        setupSwitchListeners()
        // The result launcher is registered while the view is being created, before the fragment
        // starts, as the activity result API requires.
        registerFileSelector()
        updatePartnerVisibility()
        showVersion()
        onEmptySetup()
        setupVersionClick()
        logScreenShown()

        FontHelper.applyCustomFont(binding.root, null)
    }
    
    private fun onEmptySetup() {
    }
    
    private fun setupSwitchListeners() {
        // Each listener follows one pattern: save the new state to Preferences, then log its own
        // event with the state as the status.
        binding.switchAfterCloseCamera.setOnCheckedChangeListener { _, isChecked ->
            preferences.setAfterCaptureCloseView(isChecked)
            logSettingChanged(AnalyticsEvent.SETTINGS_AUTO_CLOSE_CHANGED, isChecked)
        }

        binding.switchAutoBlurDetection.setOnCheckedChangeListener { _, isChecked ->
            preferences.setBlurDetection(isChecked)
            logSettingChanged(AnalyticsEvent.SETTINGS_BLUR_DETECTION_CHANGED, isChecked)
        }

        binding.switchAutoGlareDetection.setOnCheckedChangeListener { _, isChecked ->
            preferences.setGlareDetection(isChecked)
            logSettingChanged(AnalyticsEvent.SETTINGS_GLARE_DETECTION_CHANGED, isChecked)
        }

        binding.switchAutoDocumentDetectCrop.setOnCheckedChangeListener { _, isChecked ->
            preferences.setAutoDocumentDetectCrop(isChecked)
            logSettingChanged(AnalyticsEvent.SETTINGS_DOC_DETECTION_CHANGED, isChecked)
        }

        binding.switchAutoLightDetection.setOnCheckedChangeListener { _, isChecked ->
            preferences.setAutoLightDetection(isChecked)
            logSettingChanged(AnalyticsEvent.SETTINGS_AUTO_TORCH_CHANGED, isChecked)
            // Auto light detection also tells the host right away, so the camera screen can react
            // without reopening.
            settingsListener?.onSettingsUpdate()
        }

        binding.switchBackup.setOnCheckedChangeListener { _, isChecked ->
            preferences.setBackUpImageInGallery(isChecked)
            logSettingChanged(AnalyticsEvent.SETTINGS_BACK_UP_CHANGED, isChecked)
        }

        binding.switchHandsFree.setOnCheckedChangeListener { _, isChecked ->
            preferences.setHandsFreeDocumentCapture(isChecked)
            // Besides the stored preference, the in-memory auto-capture flag is updated so the
            // running capture session sees the change at once.
            TortavikLensHelper.settings.autoCaptureIsOn = isChecked
            logSettingChanged(AnalyticsEvent.SETTINGS_AUTO_CAPTURE_CHANGED, isChecked)
            settingsListener?.onSettingsUpdate()
        }

        binding.switchCollectCategory.setOnCheckedChangeListener { _, isChecked ->
            preferences.setCollectCategory(isChecked)
            logSettingChanged(AnalyticsEvent.SETTINGS_UPFRONT_CATEGORY_CHANGED, isChecked)
        }

        binding.switchCollectTag.setOnCheckedChangeListener { _, isChecked ->
            preferences.setCollectTag(isChecked)
            logSettingChanged(AnalyticsEvent.SETTINGS_UPFRONT_TAGS_CHANGED, isChecked)
        }

        binding.switchCollectProject.setOnCheckedChangeListener { _, isChecked ->
            preferences.setCollectProjectCustomer(isChecked)
            logSettingChanged(AnalyticsEvent.SETTINGS_UPFRONT_PROJECT_CHANGED, isChecked)
        }

        binding.switchCollectCostCodes.setOnCheckedChangeListener { _, isChecked ->
            preferences.setCollectCostCodes(isChecked)
            logSettingChanged(AnalyticsEvent.SETTINGS_UPFRONT_COST_CODES_CHANGED, isChecked)
        }

        binding.switchCollectNotes.setOnCheckedChangeListener { _, isChecked ->
            preferences.setCollectNotes(isChecked)
            logSettingChanged(AnalyticsEvent.SETTINGS_UPFRONT_NOTES_CHANGED, isChecked)
        }

        binding.switchCollectExternalId.setOnCheckedChangeListener { _, isChecked ->
            preferences.setCollectExternalId(isChecked)
            logSettingChanged(AnalyticsEvent.SETTINGS_UPFRONT_EXTERNAL_ID_CHANGED, isChecked)
        }

        applySwitchTints()
    }

    private fun populateSettings() {
        // <<<<<< THEME COLORS
        context?.also {ctx->
            val backgroundDrawable = ContextCompat.getDrawable(ctx, R.drawable.background_dialogs_view_tortavik_lens)
            // The drawable is wrapped before tinting so the tint is applied to the wrapper rather
            // than the shared resource.
            backgroundDrawable?.let { DrawableCompat.wrap(it) }?.apply {
                DrawableCompat.setTint(this, ThemeHelper.getSecondaryColorFromTortavikSettings(ctx))
                binding.layout.background = this
            }
        }
        // THEME COLORS >>>>>>

        binding.switchAfterCloseCamera.isChecked = preferences.getAfterCaptureCloseView()
        binding.switchAutoBlurDetection.isChecked = preferences.getBlurDetection()
        binding.switchAutoGlareDetection.isChecked = preferences.getGlareDetection()
        binding.switchAutoDocumentDetectCrop.isChecked = preferences.getAutoDocumentDetectCrop()
        binding.switchAutoLightDetection.isChecked = preferences.getAutoLightDetection()
        binding.switchBackup.isChecked = preferences.getBackUpImageInGallery()
        binding.switchHandsFree.isChecked = preferences.getHandsFreeDocumentCapture()
        binding.switchCollectCategory.isChecked = preferences.getCollectCategory()
        binding.switchCollectTag.isChecked = preferences.getCollectTag()
        binding.switchCollectProject.isChecked = preferences.getCollectProjectCustomer()
        binding.switchCollectCostCodes.isChecked = preferences.getCollectCostCodes()
        binding.switchCollectNotes.isChecked = preferences.getCollectNotes()
        binding.switchCollectExternalId.isChecked = preferences.getCollectExternalId()

        // takeIf returns GONE only when the flag is false; for example, browseIsOn = false hides
        // the import card, and true makes the elvis fall back to VISIBLE.
        binding.importCard.visibility = View.GONE.takeIf { !TortavikLensHelper.settings.browseIsOn } ?: View.VISIBLE
        binding.afterScanCloseCameraContainer.visibility = View.GONE.takeIf { !TortavikLensHelper.settings.afterScanCloseCameraIsOn } ?: View.VISIBLE

        // Only the first configured document type is checked; if it matches LONG_RECEIPT the
        // auto-capture row is hidden, otherwise the layout's own visibility is kept.
        TortavikLensHelper.settings.documentTypes?.first()?.value?.let {documentType->
            if (documentType == DocumentType.LONG_RECEIPT.value) {
                binding.autoCaptureLayout.visibility = View.GONE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showVersion() {
        binding.txtVersion.text = "${getString(R.string.tortavik_lens_version)} 2.1.0.0 (100970)"
    }

    private fun setupVersionClick() {
        binding.txtVersion.setOnClickListener { v->
            onVersionTap(v)
        }
    }

    private fun updatePartnerVisibility() {
        // Partners never see the collect-upfront card; everyone else always does.
        if (HeaderHelper.isPartner()) {
            binding.collectUpfrontCard.visibility = View.GONE
        } else {
            binding.collectUpfrontCard.visibility = View.VISIBLE
        }
    }

    private fun registerFileSelector() {
        val selectFileLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                checkFileSelected(result)
            }

        binding.btnBrowse.setOnClickListener { v ->
            openFileBrowser(selectFileLauncher, v)
        }
    }

    private fun openFileBrowser(selectFileLauncher: ActivityResultLauncher<Intent>, view: View?) {
        logEvent(AnalyticsEvent.BROWSER_OPEN)

        // GET_CONTENT with the openable category asks only for files that can be opened as
        // streams, while the wildcard type plus EXTRA_MIME_TYPES narrows the picker to images and
        // PDFs.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.putExtra(
            Intent.EXTRA_MIME_TYPES,
            arrayOf("image/*", "application/pdf")
        )
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        selectFileLauncher.launch(intent)
    }


    /**
     * Runs when the picker returns, whether a file was chosen or not.
     */
    private fun checkFileSelected(result: ActivityResult?) {
        logEvent(AnalyticsEvent.BROWSER_CLOSE)

        // The sheet is dismissed on every result, including a cancel, before the result is
        // examined.
        dismiss()

        if (result?.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val selectedFileUri = data?.data
            // A successful result without a data URI counts as an invalid file: a toast is shown
            // and the listener is not called.
            if (selectedFileUri == null) {
                Toast.makeText(context, "File not valid", Toast.LENGTH_LONG).show()
                return
            }

            settingsListener?.onFileSelectedFromExplorer(selectedFileUri)
        }
    }

    private fun logScreenShown() {
        AnalyticsHelper.log(AnalyticsEvent.SCREEN_SHOW, context, AnalyticsParams.TYPE, "settings")
    }

    private fun logEvent(event: AnalyticsEvent) {
        AnalyticsHelper.log(event, context)
    }

    private fun logSettingChanged(event: AnalyticsEvent, isChecked: Boolean) {
        // The state is sent as the text "true" or "false" under the STATUS parameter.
        AnalyticsHelper.log(event, context, AnalyticsParams.STATUS, if (isChecked) "true" else "false")
    }

    private fun tintSwitch(s: Switch) {
        // Without an attached activity the switch keeps its default tint.
        val context = activity ?: return
        val primary =
            ThemeHelper.getPrimaryColorFromTortavikSettings(context)          // contexto Android
        // An alpha of 77 out of 255 is about 30 percent; for example, a primary color of
        // 0xFF2196F3 becomes a track color of 0x4D2196F3.
        val primaryTrack =
            Color.argb(
                77,
                Color.red(primary),
                Color.green(primary),
                Color.blue(primary)
            )       // 30 % alfa

        // Thumb: primary cuando está ON, blanco cuando está OFF
        DrawableCompat.setTintList(
            s.thumbDrawable,
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(primary, Color.WHITE)
            )
        )

        // Track: primary al 30 % cuando está ON, negro al 30 % cuando está OFF
        DrawableCompat.setTintList(
            s.trackDrawable,
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(primaryTrack, Color.parseColor("#4D000000"))
            )
        )
    }

    /**
     * All thirteen switches wired in setupSwitchListeners are tinted here; a new switch needs an
     * entry in both methods.
     */
    private fun applySwitchTints() {
        tintSwitch(binding.switchAfterCloseCamera)
        tintSwitch(binding.switchAutoBlurDetection)
        tintSwitch(binding.switchAutoGlareDetection)
        tintSwitch(binding.switchAutoDocumentDetectCrop)
        tintSwitch(binding.switchAutoLightDetection)
        tintSwitch(binding.switchBackup)

        tintSwitch(binding.switchHandsFree)

        tintSwitch(binding.switchCollectCategory)
        tintSwitch(binding.switchCollectTag)
        tintSwitch(binding.switchCollectProject)
        tintSwitch(binding.switchCollectNotes)
        tintSwitch(binding.switchCollectExternalId)
        tintSwitch(binding.switchCollectCostCodes)
    }

    /**
     * lastClickTime marks the first tap of the current series; 0 means no series has started.
     */
    private var lastClickTime: Long = 0
    /**
     * Number of version taps in the current series.
     */
    private var clickCount = 0

    private fun onVersionTap(view: View?) {
        // The tap counter only works while saveLogsIsOn is enabled; otherwise taps do nothing.
        if (TortavikLensHelper.settings.saveLogsIsOn) {
            val currentTime = System.currentTimeMillis()
            // Si ha pasado mucho tiempo desde el último clic (más de 5 segundos)
            if (lastClickTime == 0L || currentTime - lastClickTime > 5000) {
                clickCount = 1
                lastClickTime = currentTime
            } else {
                clickCount++
            }
            // Only the sixth tap toggles the value; further taps in the same window keep raising
            // the count without toggling again.
            if (clickCount == 6) {
                // The stored flag is inverted, so each completed series switches the hidden logs
                // on or off.
                preferences.setSecretLogsOn(!preferences.isSecretLogsOn)
                Toast.makeText(
                    context,
                    "Secret Logs enabled: ${preferences.isSecretLogsOn}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
