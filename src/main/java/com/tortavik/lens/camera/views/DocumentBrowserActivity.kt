/*
 * Hosts a document-browsing fragment inside a full-screen content activity and shows a single
 * progress view for it. When the fragment reports a save, the first session document is handed to
 * a foreground upload service, and the activity closes with RESULT_OK. Window flags block
 * screenshots when the settings disable them.
 */
package com.tortavik.lens.camera.views

import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.google.android.material.tabs.TabLayout
import com.tortavik.lens.R
import com.tortavik.lens.camera.listener.DocumentProcessingListener
import com.tortavik.lens.customviews.contentFragment.BaseContentActivity
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.databinding.DocumentBrowserBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.service.UploadDocumentsService

class DocumentBrowserActivity : BaseContentActivity(), DocumentProcessingListener {
    private lateinit var binding: DocumentBrowserBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Flags are set before the content view is attached. FLAG_SECURE keeps the window out of
        // screenshots and non-secure displays.
        if (!TortavikLensHelper.settings.enableScreenshots) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        binding = DocumentBrowserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The binding must be set as content view first, because the fragment is placed into
        // tortavik_lens_lyt_content inside it.
        if (savedInstanceState == null) {
            startFragment(DocumentBrowserFragment.startNewSession(), AnimationsHelper.APPEAR_FROM_BOTTOM)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // onDestroy also runs when the activity is recreated after a configuration change, so
        // SESSION_END is logged then as well.
        AnalyticsHelper.log(AnalyticsEvent.SESSION_END, this)
    }

    override fun onResume() {
        super.onResume()

        // Reapplied on every resume, so the indicator and status bar take the colours from the
        // current settings each time the activity returns to the foreground.
        applyBrandColors()
    }

    private fun applyBrandColors() {
        binding.indicator.setIndicatorColor(ThemeHelper.getPrimaryColorFromTortavikSettings(this))
        ThemeHelper.setSecondaryColorToStatusBar(this)
    }

    override fun getFragmentHolderViewId() = R.id.tortavik_lens_lyt_content

    override fun showProgress() {
        binding.progress.visibility = View.VISIBLE
    }

    override fun showProgress(title: String) {
        // The title is ignored; only the plain progress view is shown.
        showProgress()
    }

    override fun showProgress(titleId: Int) {
        showProgress()
    }

    override fun hideProgress() {
        // Fading runs only from the visible state, so hiding an already hidden indicator does
        // nothing.
        if (binding.progress.visibility == View.VISIBLE) {
            AnimationsHelper.startFadeOutAnimation(binding.progress, 150, true)
        }
    }

    override fun getApplicationFragment(): Application {
        return this.application
    }

    override fun getTabLayout(): TabLayout? {
        return null
    }

    override fun hasOngoingProcesses(): Boolean {
        return false
    }

    override fun onSavePDFDocument() {
        super.onSavePDFDocument()
        // true selects the PDF form of the upload intent; onSaveDocument passes false.
        startUpload(true)
        setResult(RESULT_OK)
        finish()
    }

    override fun onSaveDocument() {
        super.onSaveDocument()
        startUpload(false)

        setResult(RESULT_OK)
        finish()
    }

    override fun onSaveDictateDocument() {
        // Unlike the other save callbacks, this one starts no upload and keeps the activity open.
        super.onSaveDictateDocument()
    }

    private fun startUpload(isPDF: Boolean) {
        // Only the first document of the session is sent. A null session list, a missing sessionId
        // or an empty file list starts no service.
        SessionHelper.getSessionDocuments()?.first()?.let {
            if (it.sessionId != null && it.files.isNotEmpty()) {
                startForegroundService(UploadDocumentsService.createUploadIntent(this, it, isPDF))
            }
        }
    }
}
