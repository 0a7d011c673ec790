/*
 * Collects one upload's technical details from the device, settings, preferences and location into
 * a DocumentInformation, and reads them back from the upload queue by upload id. createDocument
 * builds the object synchronously and calls the callback once, on the calling thread, before it
 * returns. getDocumentInformation only looks the data up and gives null when the uploading helper
 * is not set up or getProcessData has nothing.
 */
package com.tortavik.lens.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.tortavik.lens.helpers.models.DocumentInformation
import com.tortavik.lens.helpers.preferences.Preferences
import org.json.JSONArray
import org.json.JSONObject
import java.util.TimeZone

/**
 * The technical information of a document: built once per upload from the device, the settings
 * and the location, then kept with the upload in the queue (UploadingProcessHelper).
 */
object DocumentHelper {

    /** The information stored with this upload, or null when the queue holds none. */
    fun getDocumentInformation(uploadId: String): DocumentInformation? {
        // Checked first so uploadingProcessHelper is never read before it has been initialized.
        if (!TortavikLensHelper.isUploadingProcessHelperInitialized()) return null
        return TortavikLensHelper.uploadingProcessHelper.getProcessData(uploadId)?.data
    }

    /** The meta of a page that carries none (a new object on each call). */
    fun getEmptyMeta() = JSONObject()

    fun createDocument(
        context: Context,
        sessionId: String,
        location: Location?,
        documentType: String,
        callback: (DocumentInformation) -> Unit
    ) {
        val settings = TortavikLensHelper.settings
        val timeZone = TimeZone.getDefault()
        val documentInformation = DocumentInformation().apply {
            this.sessionId = sessionId
            // packageId takes the session id as well, so the two fields always match.
            packageId = sessionId
            uuid = Preferences(context).uuid
            // ANDROID_ID can be null, and an empty string is stored then.
            deviceId = getAndroidId(context) ?: ""
            deviceUserUuid = settings.deviceUserUuid
            deviceHost = Build.HOST ?: ""
            deviceModel = Build.MODEL ?: ""
            devicePlatform = DeviceHelper().deviceName
            // appVer is the version name and code joined by a space, while sdkVersion holds the
            // name alone.
            appVer = TortavikLensHelper.versionName + " " + TortavikLensHelper.versionCode
            sdkVersion = TortavikLensHelper.versionName
            systemVersion = Build.VERSION.SDK_INT.toString()
            isEmulator = EmulatorHelper.isProbablyRunningOnEmulator()
            country = CountryHelper.getUserCountry(context) ?: ""
            carrierName = getCarrierName(context)
            created = DateHelper.getTodayServerFormat()
            timezone = timeZone.id
            // Offset in hours at the current instant, so daylight saving counts: 19,800,000 ms
            // (UTC+5:30) gives 5.5.
            timezoneOffset = timeZone.getOffset(System.currentTimeMillis()) / 3600000f
            this.location = location
            this.documentType = documentType
            externalId = settings.externalId ?: ""
            // The setting is JSON array text; null leaves categories null, and malformed text
            // makes JSONArray throw JSONException.
            categories = settings.categories?.let { JSONArray(it) }
            // The boolean setting is stored as 1 or 0.
            reimbursable = if (settings.isReimbursableDefault) 1 else 0
            uploadingConnection = NetworkStatus.getNetwork(context)
            this.settings = settings.toJSONObject()
        }
        callback(documentInformation)
    }

    @SuppressLint("HardwareIds")
    private fun getAndroidId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Empty string when there is no TelephonyManager or no operator name.
     */
    private fun getCarrierName(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""
}
