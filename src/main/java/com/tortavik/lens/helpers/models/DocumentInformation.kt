/*
 * Holds the technical metadata of one document scan as mutable fields with defaults, and converts
 * a subset of them to and from JSON through the JsonCodec companion. fromJson starts from a
 * default instance and overwrites only the fields it reads, using its own fallback for each key
 * that is absent. toJson writes a somewhat different subset: it adds the derived GPS values, which
 * fromJson never reads back. toJsonString is toJson followed by toString. Fields from deviceId
 * down to meta are in neither method, so they do not survive a round trip.
 */
package com.tortavik.lens.helpers.models

import android.location.Location
import org.json.JSONArray
import org.json.JSONObject

/**
 * DocumentInformation. DocumentInformation is data model that contains technical information about document scan.
 *
 */

class DocumentInformation {
    /**
     * [companion::class] companion object. This companion object is responsible for encoding/decoding of [JSON] with data entities
     */
    companion object JsonCodec {
        /**
         * The string values are the wire keys shared by both directions, so changing one value
         * changes both what toJson writes and what fromJson looks for. Renaming only the Kotlin
         * constant leaves the JSON format as it is.
         */
        const val SESSION_ID = "session_id"
        const val UUID_UUID = "uuid"
        const val DEVICE_PLATFORM = "device_platform"
        const val APP_VER = "app_ver"
        const val SYSTEM_VER = "system_ver"
        const val COUNTRY = "country"
        const val CREATED = "created"
        const val TIMEZONE_OFFSET = "timezone_offset"
        const val TIMEZONE = "timezone"
        const val GPS_LATITUDE = "gps_latitude"
        const val GPS_LONGITUDE = "gps_longitude"
        const val GPS_ACCURACY = "gps_accuracy"
        const val GPS_SIGNAL = "gps_signal_quality"
        const val IMAGE_COMPRESSION = "image_compression"
        const val CARRIER_NAME = "carrier_name"
        const val AUTO_CROPPED = "auto_cropped"
        const val ORIENTATION_DIRECTION = "orientation_direction"
        const val SOURCE = "source"
        const val TORCH_MODE = "torch_mode"
        const val IMAGE_BYTES = "image_bytes"
        const val BLUR_DETECTED = "blur_detected"
        const val ROTATION_DETECTED = "rotation_detected"
        const val DOCUMENT_DETECTED = "document_detected"
        const val FRAMES_COUNT = "frames_count"
        const val EXTERNAL_ID = "external_id"
        const val CATEGORIES = "categories"
        const val CATEGORY = "category"
        const val NOTES = "notes"
        const val PROJECT_ID = "project_id"
        const val COST_CODE_ID = "cost_code_id"
        const val CUSTOMER_ID = "contact_id"
        const val TAGS = "tags"
        const val IMAGE_BRIGHTNESS = "image_brightness"
        const val DOCUMENT_TYPE = "document_type"
        const val PACKAGE_ID = "package_id"
        const val IS_REIMBURSABLE = "is_reimbursable"

        /**
         * fromJson(data: [String]?) create [DocumentInformation] from [JSON]
         *
         * parse [String] in [JSON]  into entity [DocumentInformation]
         *
         * @param data [String] jsonString that will be parsed
         */
        fun fromJson(data: String?): DocumentInformation {
            // When data is null, this default instance is returned unchanged, so documentDetected
            // is 1, documentType is "receipt" and source is the SCAN text.
            val documentInformation = DocumentInformation()
            data?.let {
                // Malformed or empty text makes the JSONObject constructor throw JSONException,
                // and fromJson does not catch it.
                val json = JSONObject(it)
                // Each key is read only when has() finds it, and otherwise falls back to a
                // literal. A present value that getInt or getDouble cannot read as a number throws
                // JSONException.
                val sessionId = if (json.has(SESSION_ID)) json.getString(SESSION_ID) else ""
                val uuid = if (json.has(UUID_UUID)) json.getString(UUID_UUID) else ""
                val devicePlatform = if (json.has(DEVICE_PLATFORM)) json.getString(DEVICE_PLATFORM) else ""
                val appVersion = if (json.has(APP_VER)) json.getString(APP_VER) else ""
                val systemVersion = if (json.has(SYSTEM_VER)) json.getString(SYSTEM_VER) else ""
                val country = if (json.has(COUNTRY)) json.getString(COUNTRY) else ""
                val created = if (json.has(CREATED)) json.getString(CREATED) else ""
                // The offset is read as a double and narrowed to Float, so 5.5 becomes 5.5f, while
                // very precise values can lose digits.
                val timezoneOffset = if (json.has(TIMEZONE_OFFSET)) json.getDouble(TIMEZONE_OFFSET).toFloat() else 0.0f
                val timezone = if (json.has(TIMEZONE)) json.getString(TIMEZONE) else ""
                val imageCompression = if (json.has(IMAGE_COMPRESSION)) json.getDouble(IMAGE_COMPRESSION).toFloat() else 0.0f
                val carrierName = if (json.has(CARRIER_NAME)) json.getString(CARRIER_NAME) else ""
                val autoCropped = if (json.has(AUTO_CROPPED)) json.getInt(AUTO_CROPPED) else 0
                // A missing key yields "" here, which replaces the field's "PORTRAIT_default"
                // default rather than keeping it.
                val orientationDirection = if (json.has(ORIENTATION_DIRECTION)) json.getString(ORIENTATION_DIRECTION) else ""
                // As with orientation, an absent source ends up as "" and not the SCAN default.
                val source = if (json.has(SOURCE)) json.getString(SOURCE) else ""
                val torchMode = if (json.has(TORCH_MODE)) json.getInt(TORCH_MODE) else 0
                val imageBytes = if (json.has(IMAGE_BYTES)) json.getInt(IMAGE_BYTES) else 0
                // This is the only integer flag whose fallback is 1 rather than 0, matching the
                // field default of documentDetected.
                val documentDetected = if (json.has(DOCUMENT_DETECTED)) json.getInt(DOCUMENT_DETECTED) else 1
                val blurDetected = if (json.has(BLUR_DETECTED)) json.getInt(BLUR_DETECTED) else 0
                val framesCount = if (json.has(FRAMES_COUNT)) json.getInt(FRAMES_COUNT) else 0
                val rotationDetected = if (json.has(ROTATION_DETECTED)) json.getInt(ROTATION_DETECTED) else 0
                val externalId = if (json.has(EXTERNAL_ID)) json.getString(EXTERNAL_ID) else ""
                // The fallback is an empty JSONArray, so a parsed instance always has non-null
                // categories, whereas a freshly constructed one holds null.
                val categories = if (json.has(CATEGORIES)) json.getJSONArray(CATEGORIES) else JSONArray()
                val imageBrightness = if (json.has(IMAGE_BRIGHTNESS)) json.getInt(IMAGE_BRIGHTNESS) else 0
                // An absent document_type yields "", overwriting the "receipt" default of the
                // field.
                val documentType = if (json.has(DOCUMENT_TYPE)) json.getString(DOCUMENT_TYPE) else ""
                val packageId = if (json.has(PACKAGE_ID)) json.getString(PACKAGE_ID) else ""
                val isReimbursable = if (json.has(IS_REIMBURSABLE)) json.getInt(IS_REIMBURSABLE) else 0
                // All reads finish before any assignment, so a JSONException on any key escapes
                // before the instance is filled or returned.
                documentInformation.sessionId = sessionId
                documentInformation.uuid = uuid
                documentInformation.devicePlatform = devicePlatform
                documentInformation.appVer = appVersion
                documentInformation.systemVersion = systemVersion
                documentInformation.country = country
                documentInformation.created = created
                documentInformation.timezoneOffset = timezoneOffset
                documentInformation.timezone = timezone
                documentInformation.imageCompression = imageCompression
                documentInformation.carrierName = carrierName
                documentInformation.autoCropped = autoCropped
                documentInformation.orientationDirection = orientationDirection
                documentInformation.source = source
                documentInformation.torchMode = torchMode
                documentInformation.imageBytes = imageBytes
                documentInformation.blurDetected = blurDetected
                documentInformation.documentDetected = documentDetected
                documentInformation.framesCount = framesCount
                documentInformation.rotationDetected = rotationDetected
                documentInformation.externalId = externalId
                documentInformation.categories = categories
                documentInformation.imageBrightness = imageBrightness
                documentInformation.documentType = documentType
                documentInformation.packageId = packageId
                documentInformation.reimbursable = isReimbursable
            }
            // location is never restored from JSON, so gpsLatitude and gpsLongitude read 0.0 on a
            // parsed instance even if the JSON carried coordinates.
            return documentInformation
        }

        /**
         * toJson(documentInformation: [DocumentInformation]) create [JSON] from [DocumentInformation]
         *
         * convert [com.tortavik.lens.helpers.models.DocumentInformation] into [JSON] object
         *
         * @param documentInformation entity that will be converted into [JSON]
         */
        fun toJson(documentInformation: DocumentInformation): JSONObject {
            // Nullable fields go through JSONObject.put(String, Object), which removes the key
            // when the value is null, so a null torchMode, for example, is simply absent from the
            // output.
            val json = JSONObject()
            json.put(SESSION_ID, documentInformation.sessionId)
            json.put(UUID_UUID, documentInformation.uuid)
            json.put(DEVICE_PLATFORM, documentInformation.devicePlatform)
            json.put(APP_VER, documentInformation.appVer)
            json.put(SYSTEM_VER, documentInformation.systemVersion)
            json.put(COUNTRY, documentInformation.country)
            json.put(CREATED, documentInformation.created)
            // A null timezoneOffset drops the key, and fromJson then reads it back as 0.0f.
            json.put(TIMEZONE_OFFSET, documentInformation.timezoneOffset)
            json.put(TIMEZONE, documentInformation.timezone)
            // These values come from the derived getters: 0.0 for both coordinates when location
            // is null, and accuracy always 100.0. fromJson ignores these four keys.
            json.put(GPS_LATITUDE, documentInformation.gpsLatitude)
            json.put(GPS_LONGITUDE, documentInformation.gpsLongitude)
            json.put(GPS_SIGNAL, documentInformation.gpsSignalQuality)
            json.put(GPS_ACCURACY, documentInformation.gpsAccuracy)
            json.put(IMAGE_COMPRESSION, documentInformation.imageCompression)
            json.put(CARRIER_NAME, documentInformation.carrierName)
            json.put(AUTO_CROPPED, documentInformation.autoCropped)
            json.put(ORIENTATION_DIRECTION, documentInformation.orientationDirection)
            json.put(SOURCE, documentInformation.source)
            json.put(TORCH_MODE, documentInformation.torchMode)
            // The elvis makes image_bytes always present, written as 0 when the field is null,
            // unlike the other nullable integers, which vanish when null.
            json.put(IMAGE_BYTES, documentInformation.imageBytes ?: 0)
            json.put(BLUR_DETECTED, documentInformation.blurDetected)
            json.put(ROTATION_DETECTED, documentInformation.rotationDetected)
            json.put(DOCUMENT_DETECTED, documentInformation.documentDetected)
            json.put(FRAMES_COUNT, documentInformation.framesCount)
            json.put(EXTERNAL_ID, documentInformation.externalId)
            // When categories is null, the key is left out, and fromJson then substitutes an empty
            // array.
            json.put(CATEGORIES, documentInformation.categories)
            json.put(IMAGE_BRIGHTNESS, documentInformation.imageBrightness)
            json.put(DOCUMENT_TYPE, documentInformation.documentType)
            json.put(PACKAGE_ID, documentInformation.packageId)
            json.put(IS_REIMBURSABLE, documentInformation.reimbursable)
            return json
        }

        /**
         * toJsonString(documentInformation: [DocumentInformation]) create [JSON] [String] from [DocumentInformation]
         *
         * convert [com.tortavik.lens.helpers.models.DocumentInformation] into [JSON] [String]
         *
         * @param documentInformation entity that will be converted into [JSON] [String]
         */
        fun toJsonString(documentInformation: DocumentInformation): String {
            val json = toJson(documentInformation)
            // The output is compact JSON without whitespace. Passing it to fromJson restores the
            // fields that fromJson reads, while the GPS and device fields come back as defaults.
            return json.toString()
        }
    }

    var sessionId = ""

    var uuid = ""

    var created: String = ""

    var country: String = ""

    var devicePlatform: String = ""

    var appVer: String = ""

    var systemVersion: String = ""

    var timezone: String = ""

    /**
     * This field is nullable, and null causes toJson to omit the key instead of writing a number.
     */
    var timezoneOffset: Float? = 0f

    /**
     * location is the only source of gpsLatitude and gpsLongitude, and it is never serialized
     * itself.
     */
    var location: Location? = null

    /**
     * Latitude of [location], or 0.0 when no location is set
     */
    val gpsLatitude: Double
        get() {
            return location?.latitude ?: 0.0
        }

    /**
     * Longitude of [location], or 0.0 when no location is set
     */
    val gpsLongitude: Double
        get() {
            return location?.longitude ?: 0.0
        }

    var gpsSignalQuality: String = ""

    /**
     * Fixed accuracy value reported for the GPS position
     */
    val gpsAccuracy: Double
        get() {
            // The value ignores location entirely and is 100.0 even when location is null.
            return 100.0
        }

    var imageCompression: Float? = 0f

    var carrierName: String = ""

    var autoCropped: Int? = 0

    /**
     * Built from the orientation name PORTRAIT (as camera.capture.Orientation names it), "_", then
     * the DEFAULT text of DocumentDirection, i.e. "PORTRAIT_default".
     */
    var orientationDirection: String = "PORTRAIT" + "_" + DocumentDirection.DEFAULT.toString()

    /**
     * The default is stored as the text of DocumentSource.SCAN's toString, and fromJson copies any
     * incoming string as it stands without checking it against the enum.
     */
    var source: String = DocumentSource.SCAN.toString()

    var torchMode: Int? = 0

    var imageBytes: Int? = 0

    var blurDetected: Int? = 0

    var rotationDetected: Int? = 0

    /**
     * This default of 1 differs from the other integer flags and must stay in step with the
     * fallback in fromJson.
     */
    var documentDetected: Int? = 1

    var framesCount: Int? = 0

    var externalId = ""

    /**
     * The field is null until set or parsed. toJson drops the key while it is null.
     */
    var categories: JSONArray? = null

    var imageBrightness: Int? = 0

    /**
     * This default survives only on instances built directly. fromJson replaces it with "" when
     * the key is missing.
     */
    var documentType = "receipt"

    var packageId = ""

    var reimbursable: Int? = 0

    /**
     * Neither codec method touches this field or any field below it, so adding one to the JSON
     * requires a new constant plus matching lines in both fromJson and toJson.
     */
    var deviceId: String = ""

    var deviceUserUuid: String? = null

    var deviceHost: String = ""

    var deviceModel: String = ""

    var deviceInformation: JSONObject? = null

    var sdkVersion: String = ""

    var isEmulator: Boolean = false

    var deviceAngle: Int = 0

    var corners: JSONArray? = null

    var imageSize: JSONObject? = null

    var isBlurry: Boolean? = null

    var detectedObjects: JSONArray? = null

    var lcdScores: JSONArray? = null

    var lcdResults: JSONArray? = null

    var stitches: Int = 0

    var uploadingConnection: String = ""

    var uploadingSpeed: String = ""

    var version: String = ""

    var isOcrOk: Boolean = false

    var isPdf: Boolean = false

    /**
     * Durations in seconds, as EventDurationTracker gives them; null when not tracked.
     */
    var deviceProcessingTime: Double? = null

    var inferenceCropTime: Double? = null

    var inferenceBlurTime: Double? = null

    var inferenceLCDTime: Double? = null

    var events: JSONArray? = null

    var settings: JSONObject? = null

    var meta: JSONObject? = null
}
