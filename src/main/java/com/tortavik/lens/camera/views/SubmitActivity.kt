/*
 * Hosts the confirm-and-submit step for a captured document. It builds a ConfirmCropFragment from
 * the intent extras and reacts to the save callbacks from DocumentProcessingListener. It chooses
 * between attaching to a receipt, one upload, one upload per image, or asking the user through
 * MultipleUploadDialog. Each of these paths first runs closeCaptureFlow to set the result and
 * usually finish, then starts UploadDocumentsService in the foreground. finish() only schedules
 * the close, so the upload still starts. The session data is shared through the first entry of
 * SessionHelper's document list.
 */
package com.tortavik.lens.camera.views

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.google.android.material.tabs.TabLayout
import com.tortavik.lens.TortavikLens
import com.tortavik.lens.camera.dialogs.MultipleUploadDialog
import com.tortavik.lens.camera.listener.DocumentProcessingListener
import com.tortavik.lens.customviews.contentFragment.BaseContentActivity
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.databinding.SubmitBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.CloseCaptureActivityEvent
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.models.DocumentUploadModel
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.service.UploadDocumentsService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.UUID

class SubmitActivity : BaseContentActivity(),
    DocumentProcessingListener,
    MultipleUploadDialog.MultipleUploadListener {

    private lateinit var binding: SubmitBinding

    /**
     * EventBus calls this on the main thread while the activity is registered, from the end of
     * onCreate until onDestroy, so any posted CloseCaptureActivityEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseCaptureActivityEvent(event: CloseCaptureActivityEvent) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen recording of this window unless the settings
        // allow them.
        if (!TortavikLensHelper.getSettings().enableScreenshots) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE,
            )
        }
        binding = SubmitBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without extras no fragment is started and the activity finishes. The lines after this
        // block still run, so it is still registered with EventBus and unregistered again in
        // onDestroy.
        val extras = intent.extras
        if (extras != null) {
            // Get Intent data
            val blurDetected: Boolean = extras.getBoolean("blur_detected")
            val blurScore: Float = extras.getFloat("blur_score")
            val glareDetected: Boolean = extras.getBoolean("glare_detected")
            val isCropped: Boolean = extras.getBoolean("is_cropped")
            val documentDetected: Boolean = extras.getBoolean("document_detected")
            val startOverallTime: Long = extras.getLong("start_overall_time")
            val startProcessTime: Long = extras.getLong("start_process_time")

            // Start Fragment
            val fragment = ConfirmCropFragment.createConfirmCropFragment(
                -1,
                blurDetected,
                blurScore,
                glareDetected,
                isCropped,
                documentDetected,
                startOverallTime,
                startProcessTime,
            )
            startFragment(fragment, AnimationsHelper.APPEAR_FROM_RIGHT)
        } else {
            // No intent data passed, close activity.
            finish()
        }
        binding.indicator.setIndicatorColor(ThemeHelper.getPrimaryColorFromTortavikSettings(this))
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun showProgress() {
        binding.progress.visibility = View.VISIBLE
    }

    /**
     * The title is ignored; both overloads only show the shared progress view.
     */
    override fun showProgress(title: String) {
        showProgress()
    }

    override fun showProgress(titleId: Int) {
        showProgress()
    }

    override fun hideProgress() {
        // The fade-out runs only while the view is shown, so a second hideProgress call does not
        // animate it again.
        if (binding.progress.visibility == View.VISIBLE) {
            AnimationsHelper.startFadeOutAnimation(binding.progress, 150L, true)
        }
    }

    override fun getTabLayout(): TabLayout? {
        return null
    }

    override fun hasOngoingProcesses(): Boolean {
        return false
    }

    /**
     * A "no" answer splits the session into one upload per image, while onYesClick sends all
     * images as one session.
     */
    override fun onNoClicked(): Boolean {
        closeCaptureFlow()
        uploadMultipleSessions()
        return true
    }

    override fun onYesClick(): Boolean {
        closeCaptureFlow()
        uploadSingleSession()
        return true
    }

    override fun getApplicationFragment(): Application {
        return this.application
    }

    /**
     * The result code follows the afterCaptureCloseView preference: RESULT_OK when it is set,
     * RESULT_CANCELED otherwise.
     */
    override fun onSaveDictateDocument() {
        if (Preferences(this).afterCaptureCloseView) {
            setResult(Activity.RESULT_OK)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    /**
     * The checks run in order: attach mode first, then check-sequence mode for check documents,
     * then single versus multiple. For example, sessionSize 3 with multipleDocumentsIsOn shows the
     * dialog, while sessionSize 3 without it uploads one session.
     */
    override fun onSaveDocument() {
        if (TortavikLensHelper.getSettings().attachDocumentMode) {
            closeCaptureFlow()
            attachDocumentToReceipt()
            return
        }
        val docType = SessionHelper.getSessionDocuments()?.first()?.documentType
        if (docType == DocumentType.CHECK.value && TortavikLensHelper.getSettings().checkSequenceMode) {
            closeCaptureFlow()
            uploadSingleSession()
            return
        }
        val session = SessionHelper.getSessionDocuments()?.first()
        if (session != null) {
            val isSingleSession = session.sessionSize <= 1
            if (isSingleSession || !TortavikLensHelper.getSettings().multipleDocumentsIsOn) {
                val isStitchOn =
                    TortavikLensHelper.getSettings().stitchIsOn || TortavikLensHelper.getSettings().stitchOtherIsOn
                val isMultiplePage = TortavikLensHelper.getSettings().multiplePagesCaptureIsOn
                // With neither stitching nor multi-page capture on, only the first image is kept.
                // retainAll keeps entries equal to the first path, so files [a, b, c] become [a].
                if (!isStitchOn && !isMultiplePage) {
                    val sessionDoc = SessionHelper.getSessionDocuments()?.first()
                    if (sessionDoc != null) {
                        if (sessionDoc.sessionSize > 1) {
                            sessionDoc.files.retainAll { it == sessionDoc.files.first() }
                        }
                    }
                }
                closeCaptureFlow()
                uploadSingleSession()
            } else {
                showDocumentDetectedDialog()
            }
        }
    }

    override fun onSavePDFDocument() {
        super.onSavePDFDocument()
    }

    /**
     * Only the submitWithoutClose branch leaves the activity open. It tells the delegate and sets
     * RESULT_CANCELED, so the upload that callers start next runs while this screen stays.
     */
    private fun closeCaptureFlow() {
        if (TortavikLensHelper.getSettings().submitWithoutClose) {
            val map = JSONObject()
            map.put("status", "update")
            map.put("msg", "submit_without_close")
            TortavikLens.delegateLensUpdate(map)
            setResult(Activity.RESULT_CANCELED)
        } else if (TortavikLensHelper.getSettings().moreMenuIsOn && TortavikLensHelper.getSettings().moreSettingsMenuIsOn) {
            if (Preferences(this).afterCaptureCloseView) {
                setResult(Activity.RESULT_OK)
            } else {
                setResult(Activity.RESULT_CANCELED)
            }
            finish()
        } else if (TortavikLensHelper.getSettings().closeCameraOnSubmit) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun showDocumentDetectedDialog() {
        MultipleUploadDialog()
            .show(this, supportFragmentManager, "document_detected", this)
    }

    /**
     * Nothing is started when there is no session or when receiptId is null, because the let then
     * yields no intent.
     */
    private fun attachDocumentToReceipt() {
        val session = SessionHelper.getSessionDocuments()?.first()
        if (session != null) {
            val sId = TortavikLensHelper.getSettings().receiptId
            val serviceIntent =
                sId?.let { UploadDocumentsService.createAttachDocumentIntent(this, it, session.files) }
            if (serviceIntent != null) {
                startForegroundService(serviceIntent)
            }
        }
    }

    /**
     * Both counts sent to the listeners are the session's sessionSize, and multiple_transactions
     * is true.
     */
    private fun uploadMultipleSessions() {
        val sessionSize = SessionHelper.getSessionDocuments()?.first()?.sessionSize ?: 1
        val sessionCount = SessionHelper.getSessionDocuments()?.first()?.sessionSize ?: 1
        notifyMultipleDocuments(sessionSize, sessionCount, true)
        // The first session is read before the shared list is replaced with an empty one, which
        // the loop below then fills again with one session per file.
        val firstSession = SessionHelper.getSessionDocuments()?.first()
        SessionHelper.setSessionDocuments(arrayListOf())
        if (firstSession != null) {
            val files = firstSession.files
            for (f in files.indices) {
                // A random UUID without its four dashes is 32 hex characters, and the first 16 are
                // used as the new session id.
                var id = UUID.randomUUID().toString()
                id = id.replace("-", "")
                id = id.substring(0, 16)
                val session = DocumentUploadModel(id)
                session.documentType = firstSession.documentType
                session.meta = arrayListOf()
                (session.files as ArrayList<String>).add(files[f])
                session.meta.add(firstSession.meta[f])
                SessionHelper.getSessionDocuments()?.add(session)
            }
        }
        // The whole rebuilt list, one DocumentUploadModel per image, goes to the service in a
        // single intent.
        val serviceIntent =
            SessionHelper.getSessionDocuments()?.let { UploadDocumentsService.createMultiUploadIntent(this, it) }
        if (serviceIntent != null) {
            startForegroundService(serviceIntent)
        }
    }

    /**
     * The listeners are told about one document with sessionSize images before any check. The
     * upload starts only when the session has a sessionId and at least one file.
     */
    private fun uploadSingleSession() {
        val sessionSize = SessionHelper.getSessionDocuments()?.first()?.sessionSize ?: 1
        notifyMultipleDocuments(1, sessionSize, false)
        val session = SessionHelper.getSessionDocuments()?.first()
        if (session != null && session.sessionId != null) {
            if (session.files.isNotEmpty()) {
                ExportLogsHelper.appendLog("SubmitActivity - files: ${session.files.size}", this)
                val serviceIntent = UploadDocumentsService.createUploadIntent(this, session)
                startForegroundService(serviceIntent)
            }
        }
    }

    /*
    Notifies TortavikLens communication listeners about multiple documents on same session
     */
    private fun notifyMultipleDocuments(documentsCount: Int, imagesCount: Int, multiTransactions: Boolean) {
        // Example payload: uploadSingleSession with 3 images sends data 1, images_count 3 and
        // multiple_transactions false.
        val map = JSONObject()
        map.put("status", "start")
        map.put("msg", "on_multiple_documents")
        map.put("data", documentsCount)
        map.put("multiple_transactions", multiTransactions)
        map.put("images_count", imagesCount)
        TortavikLens.delegateLensUpdate(map)
    }

    companion object
}
