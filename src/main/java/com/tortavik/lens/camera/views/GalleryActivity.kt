/*
 * Hosts the gallery-picking fragment and turns its save callback into one of three outcomes:
 * attaching files to a receipt, uploading the whole session as one document, or splitting it into
 * one document per file. When several documents are detected, a dialog asks the user to choose,
 * and its yes and no handlers pick between the last two. Every path first sets the activity result
 * through finishWithResult and then starts a foreground service from the session held by
 * SessionHelper.
 */
package com.tortavik.lens.camera.views

import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.google.android.material.tabs.TabLayout
import com.tortavik.lens.R
import com.tortavik.lens.TortavikLens
import com.tortavik.lens.camera.dialogs.MultipleUploadDialog
import com.tortavik.lens.camera.listener.DocumentProcessingListener
import com.tortavik.lens.customviews.contentFragment.BaseContentActivity
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.databinding.GalleryBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.models.DocumentUploadModel
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.service.UploadDocumentsService
import org.json.JSONObject
import java.util.UUID

class GalleryActivity: BaseContentActivity(), DocumentProcessingListener, MultipleUploadDialog.MultipleUploadListener {
    private lateinit var binding: GalleryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!TortavikLensHelper.settings.enableScreenshots) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        binding = GalleryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Unlike DocumentBrowserActivity, this runs on every creation, including recreation with a
        // saved state.
        startFragment(GalleryFragment.startNewSession(), AnimationsHelper.APPEAR_FROM_BOTTOM)
        // Each creation logs a GALLERY_OPEN event with type "gallery".
        AnalyticsHelper.log(AnalyticsEvent.GALLERY_OPEN, this, AnalyticsParams.TYPE, "gallery")
    }

    override fun onDestroy() {
        super.onDestroy()
        AnalyticsHelper.log(AnalyticsEvent.SESSION_END, this)
    }

    override fun onResume() {
        super.onResume()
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
        showProgress()
    }

    override fun showProgress(titleId: Int) {
        showProgress()
    }

    override fun hideProgress() {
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

    // DocumentProcessingListener
    override fun onSavePDFDocument() {
        // No upload and no finish happen here; saving as PDF only runs the default behaviour.
        super.onSavePDFDocument()
    }

    override fun onSaveDocument() {
        // Attach mode skips the session-size and stitching checks entirely.
        if (TortavikLensHelper.settings.attachDocumentMode) {
            finishWithResult()
            attachDocuments()
            return
        }
        // Check session header
        SessionHelper.getSessionDocuments()?.first()?.let {
            // More than one document in the session
            if (it.sessionSize > 1 && TortavikLensHelper.settings.multipleDocumentsIsOn) {
                showDetectedDialog()
                return
            }
            // Only when all three multi-page capture modes are off are extra pages dropped.
            if (
                !TortavikLensHelper.settings.stitchIsOn
                && !TortavikLensHelper.settings.stitchOtherIsOn
                && !TortavikLensHelper.settings.multiplePagesCaptureIsOn
            ) {
                // If there were some set for multiple pages, clean up
                SessionHelper.getSessionDocuments()?.first()?.let { currentDoc ->
                    if (currentDoc.sessionSize > 1) {
                        // Keeps only files equal to the first one; files [a, b, c] become [a].
                        currentDoc.files.retainAll {
                            it == currentDoc.files.first()
                        }
                    }
                }
            }
            // finish() only schedules the activity's end, so the upload started next still runs
            // from this context.
            finishWithResult()
            uploadSession()
        }
    }

    override fun onSaveDictateDocument() {
        super.onSaveDictateDocument()
    }

    // MultipleUploadListener
    override fun onNoClicked(): Boolean {
        // "No" means the pages are separate documents, so each file is uploaded as its own
        // document.
        finishWithResult()
        splitSessionIntoDocuments()
        return true
    }

    override fun onYesClick(): Boolean {
        // "Yes" uploads the whole session as one document.
        finishWithResult()
        uploadSession()
        return true
    }

    private fun showDetectedDialog() {
        // The activity passes itself as listener, so the dialog's answer comes back through
        // onYesClick and onNoClicked.
        MultipleUploadDialog()
            .show(this, supportFragmentManager, "document_detected", this)
    }

    private fun uploadSession() {
        SessionHelper.getSessionDocuments()?.first()?.let {
            // A session without an id or without files starts no upload.
            if (it.sessionId != null && it.files.isNotEmpty()) {
                startForegroundService(UploadDocumentsService.createUploadIntent(this, it))
            }
        }
    }

    private fun attachDocuments() {
        SessionHelper.getSessionDocuments()?.first()?.let {
            // When no receipt id is set, nothing is attached.
            TortavikLensHelper.settings.receiptId?.let { id ->
                startForegroundService(UploadDocumentsService.createAttachDocumentIntent(this, id, it.files))
            }
        }
    }

    private fun splitSessionIntoDocuments() {
        val source = SessionHelper.getSessionDocuments()?.first()
        // hasItems falls back to 1 when there is no session document.
        val hasItems = source?.sessionSize ?: 1
        notifyMultipleDocuments(hasItems)
        val toSplit = SessionHelper.getSessionDocuments()?.first()
        // The session list is replaced before the loop. The original document survives only in
        // toSplit, and the new documents are added to the fresh list.
        SessionHelper.setSessionDocuments(ArrayList())
        toSplit?.files?.let {
            for (index in it.indices) {
                // A dashless random UUID has 32 hex characters; the first 16 form the new document
                // id.
                val newId = UUID.randomUUID().toString().replace("-", "").substring(0, 16)
                val newDocument = DocumentUploadModel(newId)
                newDocument.documentType = toSplit.documentType
                newDocument.files = ArrayList()
                newDocument.meta = ArrayList()
                newDocument.files.add(it[index])
                // Meta is paired by index with files, so each new document gets the meta entry at
                // the same position as its file.
                newDocument.meta.add(toSplit.meta[index])
                SessionHelper.getSessionDocuments()?.add(newDocument)
            }
        }

        // All split documents go to the service in a single multi-upload intent.
        SessionHelper.getSessionDocuments()?.let { startForegroundService(
                UploadDocumentsService.createMultiUploadIntent(this, it)) }
    }

    // Listener communication
    private fun notifyMultipleDocuments(amount: Int) {
        // Sent only when the multiple-documents setting is on; for 3 documents the payload is
        // {"status":"start","msg":"on_multiple_documents","data":3}.
        if (TortavikLensHelper.settings.multipleDocumentsIsOn) {
            val obj = JSONObject()
            obj.put("status", "start")
            obj.put("msg", "on_multiple_documents")
            // put returns the same JSONObject, so json and obj are one object.
            val json = obj.put("data", amount)
            TortavikLens.delegateLensUpdate(json)
        }
    }

    private fun finishWithResult() {
        // With both menus on, the user's stored preference decides whether the caller sees
        // RESULT_OK. Otherwise the closeCameraOnSubmit setting decides.
        if (TortavikLensHelper.settings.moreMenuIsOn && TortavikLensHelper.settings.moreSettingsMenuIsOn) {
            if (Preferences(this).afterCaptureCloseView) {
                setResult(RESULT_OK)
            } else {
                setResult(RESULT_CANCELED)
            }
        } else {
            if (TortavikLensHelper.settings.closeCameraOnSubmit) {
                setResult(RESULT_OK)
            } else {
                setResult(RESULT_CANCELED)
            }
        }

        finish()
    }
}
