/*
 * Keeps process-wide SDK state in one singleton: the settings, credentials and crash logger, plus
 * a lateinit application, preferences and upload helper that must be assigned before they are
 * read. Read-only properties derive the document mode, email address and extraction-engine name
 * from the current settings on each access. The runIf helpers let callers touch the lateinit
 * fields only once they are assigned, logging an error instead of throwing when they are not.
 */
package com.tortavik.lens.helpers

import android.app.Application
import android.content.Context

import com.tortavik.lens.helpers.preferences.Preferences

internal object TortavikLensHelper {

    private const val TAG = "TortavikLensHelper"

    /**
     * The getter is renamed so Java sees settings() here, alongside the explicit getSettings()
     * below.
     */
    @JvmStatic
    var settings: TortavikLensSettings = TortavikLensSettings()
        @JvmName("settings") get

    @JvmStatic
    fun getSettings() = settings

    @JvmStatic
    var credentials: TortavikLensCredentials = TortavikLensCredentials()

    @JvmStatic
    var isGPUSupported = true

    @JvmStatic
    var crashLogger: CrashLogger = CrashLogger()

    /**
     * Kotlin runs this on first access to the object, so the crash logger starts before any other
     * member is used.
     */
    init {
        startCrashLogger()
    }

    @JvmStatic
    fun startCrashLogger() = crashLogger.start()

    @JvmStatic
    fun stopCrashLogger() = crashLogger.stop()

    @JvmStatic
    fun isApplicationInitialized() = TortavikLensHelper::application.isInitialized

    @JvmStatic
    fun isUploadingProcessHelperInitialized() = TortavikLensHelper::uploadingProcessHelper.isInitialized

    @JvmStatic
    lateinit var application: Application

    /**
     * Reading this before application is assigned throws UninitializedPropertyAccessException,
     * because application is lateinit.
     */
    val context: Context
        get() = application.applicationContext

    /**
     * All three conditions must hold: not an apparent emulator, GPU turned on in settings, and the
     * runtime flag still true.
     */
    @JvmStatic
    fun deviceSupportGPU(): Boolean =
        !EmulatorHelper.isProbablyRunningOnEmulator() && settings.gpuIsOn && isGPUSupported

    /**
     * Only the first configured document type decides the mode; a null list compares null to the
     * enum and yields false.
     */
    val isLensCreditCards: Boolean
        @JvmStatic get() = settings.documentTypes?.get(0) == DocumentType.CREDIT_CARD

    val isLensOCR: Boolean
        @JvmStatic get() = settings.documentTypes?.get(0) == DocumentType.CODE

    val isLensLongReceipt: Boolean
        @JvmStatic get() = settings.documentTypes?.get(0) == DocumentType.LONG_RECEIPT

    val email: String
        @JvmStatic get() = HeaderHelper.username + "@" + settings.emailCCDomain

    val emailDomain: String
        @JvmStatic get() = settings.emailCCDomain

    val versionCode: String
        @JvmStatic get() = "100971"

    val versionName: String
        @JvmStatic get() = "2.1.0.0"

    val dataExtractionEngineName: String
        /**
         * Any engine other than the two matched, including null, is reported as "none".
         */
        @JvmStatic get() {
            return when (settings.dataExtractionEngine) {
                TortavikLensSettings.ExtractionEngine.TortavikCloudAPI -> DATA_EXTRACTION_ENGINE_API
                TortavikLensSettings.ExtractionEngine.TortavikInApp -> DATA_EXTRACTION_ENGINE_MOBILE
                else -> DATA_EXTRACTION_ENGINE_NONE
            }
        }

    @JvmStatic
    lateinit var preferences: Preferences

    @JvmStatic
    lateinit var uploadingProcessHelper: UploadingProcessHelper

    @JvmStatic
    var sessionScanCount = 0

    private const val LOG_APPLICATION_NOT_INITIALIZED =
        "application is not initialized yet, check if the TortavikLens.configure() was called first"

    private const val LOG_PREFERENCES_NOT_INITIALIZED =
        "preferences are not initialized yet, check if the TortavikLens.configure() was called first"

    private const val LOG_UPLOADING_PROCESS_HELPER_NOT_INITIALIZED =
        "uploadingProcessHelper is not initialized yet, check if the TortavikLens.configure() was called first"

    /**
     * The block runs synchronously only when the lateinit field is assigned; otherwise it is
     * skipped and an error is logged.
     */
    fun runIfApplicationIsInitialized(block: (Application) -> Unit) {
        return if (isApplicationInitialized()) {
            block(application)
        } else LogHelper.e(TAG, LOG_APPLICATION_NOT_INITIALIZED)
    }

    fun runIfPreferencesAreInitialized(block: (Preferences) -> Unit) {
        return if (TortavikLensHelper::preferences.isInitialized) {
            block(preferences)
        } else LogHelper.e(TAG, LOG_PREFERENCES_NOT_INITIALIZED)
    }

    fun runIfUploadingProcessHelperIsInitialized(block: (UploadingProcessHelper) -> Unit) {
        return if (isUploadingProcessHelperInitialized()) {
            block(uploadingProcessHelper)
        } else LogHelper.e(TAG, LOG_UPLOADING_PROCESS_HELPER_NOT_INITIALIZED)
    }

    private const val DATA_EXTRACTION_ENGINE_API = "api"

    private const val DATA_EXTRACTION_ENGINE_MOBILE = "mobile"

    private const val DATA_EXTRACTION_ENGINE_NONE = "none"

    /**
     * In credit-card mode this overwrites the extraction engine with in-app and turns off auto
     * light detection, so it must run after settings are assigned.
     */
    @JvmStatic
    fun checkCreditCardSettings() {
        if (isLensCreditCards) {
            settings.dataExtractionEngine = TortavikLensSettings.ExtractionEngine.TortavikInApp
            settings.autoLightDetectionIsOn = false
        }
    }

}
