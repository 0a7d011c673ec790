/*
 * Serves as the public entry point of the lens library, keeping all its working state in
 * TortavikLensHelper. configure fills that state with preferences, credentials, settings, the
 * application and the upload helper, which the other calls then read. Screen-opening and retry
 * calls run through runIfApplicationIsInitialized, mostly via the singleton action objects.
 * setDelegate registers this object on the default EventBus, and its subscribers turn lens events
 * into delegate calls. Success and update payloads are re-posted to the main looper, and the JSON
 * strings inside them are parsed into objects or arrays first.
 */
package com.tortavik.lens

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.widget.Toast
import com.tortavik.lens.camera.views.CaptureActivity
import com.tortavik.lens.cpp.GPUHelper
import com.tortavik.lens.extrahelpers.UploadImageHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.DeviceHelper
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.PartnerHelper
import com.tortavik.lens.helpers.UploadingProcessHelper
import com.tortavik.lens.helpers.UrlValidator
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.events.LensClosedEvent
import com.tortavik.lens.helpers.events.LensUpdateEvent
import com.tortavik.lens.helpers.events.LensWombatEndEvent
import com.tortavik.lens.helpers.events.LensWombatErrorEvent
import com.tortavik.lens.helpers.events.LensWombatUpdateEvent
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.service.UploadDocumentsService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object TortavikLens {

    /**
     * Null until setDelegate runs and again after removeDelegate; while null, every notify call
     * silently drops its event.
     */
    private var delegate: TortavikLensDelegate? = null
    private fun showInvalidUrlToast(url: String, application: Application) {
        // An empty URL never triggers the toast, and no toast is shown while tests run, even for
        // an invalid URL.
        if (url.isNotEmpty() && !UrlValidator.urlIsValid(url) && !Preferences(application).isRunningTest()) {
            Toast.makeText(application, "The URL [$url] is not valid.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Opens the capture screen in attach mode for the given id. The show actions reset
     * attachDocumentMode to false, so the mode lasts only until another session is opened that
     * way.
     */
    @JvmStatic
    fun attachDocument(documentId: String) {
        TortavikLensHelper.runIfApplicationIsInitialized {
            TortavikLensHelper.settings.attachDocumentMode = true
            TortavikLensHelper.settings.receiptId = documentId
            val intent = Intent(it.applicationContext, CaptureActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            it.startActivity(intent)
        }
    }

    /**
     * Copies stored choices into settings first, then applies mode overrides so they win. For
     * example, in long-receipt mode a stored handsFree value of true sets autoCaptureIsOn to true
     * and then back to false, and the stored value is cleared too.
     */
    private fun loadPreferencesIntoSettings() {
        TortavikLensHelper.settings.autoDocDetectionAndCropIsOn = TortavikLensHelper.preferences.autoDocumentDetectCrop
        TortavikLensHelper.settings.blurDetectionIsOn = TortavikLensHelper.preferences.blurDetection
        TortavikLensHelper.settings.glareDetectionIsOn = TortavikLensHelper.preferences.glareDetection
        TortavikLensHelper.settings.autoLightDetectionIsOn = TortavikLensHelper.preferences.autoLightDetection
        TortavikLensHelper.settings.autoCaptureIsOn = TortavikLensHelper.preferences.handsFreeDocumentCapture
        TortavikLensHelper.settings.backupDocsToGallery = TortavikLensHelper.preferences.backUpImageInGallery
        TortavikLensHelper.settings.closeCameraOnSubmit = TortavikLensHelper.preferences.afterCaptureCloseView
        // Credit-card and OCR modes turn off gallery backup in both settings and preferences, and
        // also turn off the gallery.
        if (TortavikLensHelper.isLensCreditCards || TortavikLensHelper.isLensOCR) {
            TortavikLensHelper.preferences.handsFreeDocumentCapture = TortavikLensHelper.settings.autoCaptureIsOn
            TortavikLensHelper.preferences.autoLightDetection = TortavikLensHelper.settings.autoLightDetectionIsOn
            TortavikLensHelper.preferences.backUpImageInGallery = false
            TortavikLensHelper.settings.backupDocsToGallery = false
            TortavikLensHelper.settings.galleryIsOn = false
        }
        if (TortavikLensHelper.isLensLongReceipt) {
            TortavikLensHelper.settings.autoCaptureIsOn = false
            TortavikLensHelper.preferences.handsFreeDocumentCapture = false
        }
    }

    /**
     * Also stores multipleDocuments, which loadPreferencesIntoSettings never reads back.
     */
    private fun savePreferencesFromSettings() {
        TortavikLensHelper.preferences.backUpImageInGallery = TortavikLensHelper.settings.backupDocsToGallery
        TortavikLensHelper.preferences.blurDetection = TortavikLensHelper.settings.blurDetectionIsOn
        TortavikLensHelper.preferences.glareDetection = TortavikLensHelper.settings.glareDetectionIsOn
        TortavikLensHelper.preferences.multipleDocuments = TortavikLensHelper.settings.multipleDocumentsIsOn
        TortavikLensHelper.preferences.autoLightDetection = TortavikLensHelper.settings.autoLightDetectionIsOn
        TortavikLensHelper.preferences.handsFreeDocumentCapture = TortavikLensHelper.settings.autoCaptureIsOn
        TortavikLensHelper.preferences.autoDocumentDetectCrop = TortavikLensHelper.settings.autoDocDetectionAndCropIsOn
        TortavikLensHelper.preferences.afterCaptureCloseView = TortavikLensHelper.settings.closeCameraOnSubmit
    }

    /**
     * Changes only the stored preference; settings.closeCameraOnSubmit picks it up when a later
     * configure loads preferences.
     */
    @JvmStatic
    fun checkCloseCamera( ) {
        TortavikLensHelper.preferences.afterCaptureCloseView = true
    }

    @JvmStatic
    fun closeCamera( ) {
        TortavikLensHelper.runIfApplicationIsInitialized(CloseCameraAction.instance)
    }

    /**
     * Order matters: syncSettingsWithPreferences reads both preferences and settings, so both are
     * assigned before it runs.
     */
    @JvmStatic
    fun configure(application: Application, tortavikLensCredentials: TortavikLensCredentials, settings: TortavikLensSettings?) {
        TortavikLensHelper.preferences = Preferences(application)
        showInvalidUrlToast(tortavikLensCredentials.url, application)
        HeaderHelper.setCredentials(tortavikLensCredentials)
        TortavikLensHelper.credentials = tortavikLensCredentials
        // A null settings argument falls back to defaults, but guideCounter below reads the
        // argument itself, so null gives 0.
        TortavikLensHelper.settings = settings ?: TortavikLensSettings()
        TortavikLensHelper.application = application
        TortavikLensHelper.uploadingProcessHelper = UploadingProcessHelper(application)
        TortavikLensHelper.isGPUSupported = GPUHelper.checkOpenCLInformation().isGPUSupported
        HeaderHelper.setIsPartner(PartnerHelper.checkIsPartner(application))
        TortavikLensHelper.checkCreditCardSettings()
        syncSettingsWithPreferences()
        TortavikLensHelper.preferences.guideCounter = settings?.showGuideCounter ?: 0

        // Only a warning: configuration has already finished, and nothing is blocked on that
        // device.
        if (DeviceHelper().deviceName.contains("Nexus 5X")) {
            Toast.makeText(application.applicationContext, "Device Nexus 5X not supported", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Runs the plain configure first, then maps a null validation result to false, so the callback
     * always gets a Boolean.
     */
    @JvmStatic
    fun configure(application: Application, tortavikLensCredentials: TortavikLensCredentials, settings: TortavikLensSettings?,
                  callback: (isValid: Boolean) -> Unit) {
        configure(application, tortavikLensCredentials, settings)
        PartnerHelper.validateClientId(null, application, true) { isValid ->
            callback.invoke(isValid ?: false)
        }
    }

    /**
     * Subscribers receive events only after setDelegate has registered this object, and each one
     * runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLensEvent(event:LensClosedEvent) {
        notifyLensClosed(event.getJson())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLensEvent(event: LensUpdateEvent) {
        delegateLensSuccess(event.json)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLensEvent(event: LensWombatUpdateEvent) {
        delegateLensUpdate(event.json)
    }

    /**
     * An end event takes the success path, as LensUpdateEvent does; only LensWombatUpdateEvent
     * reaches the update path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLensEvent(event: LensWombatEndEvent) {
        delegateLensSuccess(event.json)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLensEvent(event: LensWombatErrorEvent) {
        notifyLensError(event.json)
    }

    // Restores the stored user choices when the more menu is on; otherwise stores the given settings.
    private fun syncSettingsWithPreferences() {
        // On the first configure userSettingsEnabled is false, so the caller's settings are saved
        // and the flag is set. Later configures load the stored choices only when moreMenuIsOn is
        // true; otherwise the caller's settings overwrite them again.
        if (TortavikLensHelper.preferences.userSettingsEnabled && TortavikLensHelper.settings.moreMenuIsOn) {
            loadPreferencesIntoSettings()
        } else {
            TortavikLensHelper.preferences.userSettingsEnabled = true
            savePreferencesFromSettings()
        }
    }

    private fun notifyLensClosed(json: JSONObject) {
        delegate?.tortavikLensClose(json)
    }

    /**
     * A string value under data is replaced in place by its parsed object, so "{\"a\":1}" becomes
     * the object {"a":1}. If parsing fails, the string stays and the delegate is still notified.
     */
    private fun notifyLensSuccess(json: JSONObject) {
        if (json.has("data")) {
            try {
                json.put("data", JSONObject(json.getString("data")))
            }catch (e: JSONException) {
                LogHelper.d("TortavikLens", e.stackTraceToString())
            }
        }
        AnalyticsHelper.log(AnalyticsEvent.TORTAVIK_LENS_SUCCESS, TortavikLensHelper.application)
        delegate?.tortavikLensSuccess(json)
    }

    private fun notifyLensUpdate(json: JSONObject) {
        // Each key is parsed on its own, so a bad detected_objects string is kept as text while a
        // valid lcd_scores string still becomes an array.
        if (json.has("detected_objects")) {
            try {
                val jsonArray = JSONArray(json.getString("detected_objects"))
                json.put("detected_objects", jsonArray)
            }catch (e: JSONException) {
                LogHelper.d("TortavikLens", e.stackTraceToString())
            }
        }
        if (json.has("lcd_scores")) {
            try {
                val jsonArray = JSONArray(json.getString("lcd_scores"))
                json.put("lcd_scores", jsonArray)
            }catch (e: JSONException) {
                LogHelper.d("TortavikLens", e.stackTraceToString())
            }
        }
        delegate?.tortavikLensUpdate(json)
    }

    /**
     * Called straight from the main-thread subscriber, not re-posted. It logs the error, appends
     * the JSON indented by 2 to the export log and uploads the logs before the delegate hears of
     * it.
     */
    private fun notifyLensError(json: JSONObject) {
        AnalyticsHelper.log(AnalyticsEvent.TORTAVIK_LENS_ERROR, TortavikLensHelper.application, AnalyticsParams.VALUE, json.toString())
        ExportLogsHelper.appendLog(json.toString(2), TortavikLensHelper.application)
        TortavikLensHelper.runIfApplicationIsInitialized(UploadLogsAction.instance)
        delegate?.tortavikLensError(json)
    }

    /**
     * Posts to the main looper so the delegate runs on the main thread even when this is called
     * from another thread; with no looper the event is dropped.
     */
    @JvmStatic
    fun delegateLensSuccess(json: JSONObject) {
        val looper = TortavikLensHelper.application.mainLooper
        looper?.let {
            val mainHandler = Handler(it)
            mainHandler.post { notifyLensSuccess(json) }
        }
    }

    @JvmStatic
    fun delegateLensUpdate(json: JSONObject) {
        val looper = TortavikLensHelper.application.mainLooper
        looper?.let {
            val mainHandler = Handler(it)
            mainHandler.post { notifyLensUpdate(json) }
        }
    }

    @JvmStatic
    fun disableBlurDetection() {
        TortavikLensHelper.preferences.blurDetection = false
    }

    @JvmStatic
    fun disableViaVoiceAnimation() {
        TortavikLensHelper.preferences.viaVoiceAnimation = false
    }

    @JvmStatic
    fun discardAll() {
        TortavikLensHelper.uploadingProcessHelper.discardAll()
    }

    @JvmStatic
    fun discardUpload(packageId: String) {
        TortavikLensHelper.uploadingProcessHelper.discard(packageId)
    }

    /**
     * Returns a fresh list of upload ids in processDataList order, or an empty one when nothing is
     * queued, so editing it leaves the queue untouched.
     */
    @JvmStatic
    fun packagesInQueue(): ArrayList<String> {
        val packages: ArrayList<String> = ArrayList()
        if (TortavikLensHelper.uploadingProcessHelper.processDataList.isNotEmpty()) {
            for (processData in TortavikLensHelper.uploadingProcessHelper.processDataList) {
                packages.add(processData.uploadId)
            }
        }
        return packages
    }

    /**
     * After this no lens event reaches any delegate until setDelegate registers the object again.
     */
    @JvmStatic
    fun removeDelegate() {
        EventBus.getDefault().unregister(this)
        delegate = null
    }

    @JvmStatic
    fun removeHandsFree() {
        TortavikLensHelper.preferences.handsFreeDocumentCapture = false
    }

    @JvmStatic
    fun retryAll() {
        TortavikLensHelper.runIfApplicationIsInitialized(RetryAllAction.instance)
    }

    @JvmStatic
    fun retryUpload(packageId: String) {
        // Same as RetryAllAction, but its intent names the single package to retry.
        TortavikLensHelper.runIfApplicationIsInitialized {
            val context = it.applicationContext
            it.startForegroundService(UploadDocumentsService.createRetryIntent(context, packageId))
        }
    }

    /**
     * Unregistering first avoids EventBus rejecting a second register of the same subscriber, so
     * repeated calls just swap the delegate. If the application is not initialized, nothing
     * changes and the old delegate stays.
     */
    @JvmStatic
    fun setDelegate(tortavikLensDelegate: TortavikLensDelegate) {
        TortavikLensHelper.runIfApplicationIsInitialized {
            EventBus.getDefault().unregister(TortavikLens)
            EventBus.getDefault().register(TortavikLens)
            delegate = tortavikLensDelegate
        }
    }

    @JvmStatic
    fun shareOCRFeedback() {
        ExportLogsHelper.uploadOCRFeedback(TortavikLensHelper.application)
    }

    @JvmStatic
    fun showCamera() {
        TortavikLensHelper.runIfApplicationIsInitialized(ShowCameraAction.instance)
    }

    @JvmStatic
    fun showDocumentBrowser() {
        TortavikLensHelper.runIfApplicationIsInitialized(ShowDocumentBrowserAction.instance)
    }

    @JvmStatic
    fun showGallery() {
        TortavikLensHelper.runIfApplicationIsInitialized(ShowGalleryAction.instance)
    }

    @JvmStatic
    fun startCrashLogger() {
        TortavikLensHelper.startCrashLogger()
    }

    @JvmStatic
    fun stopCrashLogger() {
        TortavikLensHelper.stopCrashLogger()
    }

    @JvmStatic
    @JvmOverloads
    fun uploadImages(paths: Array<String>, isSameTransaction: Boolean = true) {
        UploadImageHelper.uploadImages(paths, isSameTransaction)
    }
}
