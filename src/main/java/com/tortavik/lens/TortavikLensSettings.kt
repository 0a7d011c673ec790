/*
 * Holds a settings object as public mutable fields with declared defaults and converts it to and
 * from an org.json JSONObject, using the key strings in the companion object for both directions.
 * initWithJsonObject builds a new instance and overrides only the fields whose keys are present.
 * toJSONObject writes every companion key, with the extraction engine turned into a string by
 * getExtractionEngine. The string match in initWithJsonObject reverses that mapping. Fields that
 * neither method touches keep their defaults on any instance rebuilt from JSON.
 */
package com.tortavik.lens

import android.util.Log
import com.tortavik.lens.models.Category
import com.tortavik.lens.models.CustomerProject
import com.tortavik.lens.models.Job
import com.tortavik.lens.models.Tag
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TortavikLensSettings {

    /**
     * Four engine choices; on the JSON side they travel as the strings api, mobile, custom and
     * none, produced by getExtractionEngine and matched again when parsing.
     */
    enum class ExtractionEngine {
        TortavikCloudAPI,
        TortavikInApp,
        TortavikCustom,
        None,
    }

    // Serialized value stored under DATA_EXTRACTION_ENGINE
    private fun getExtractionEngine(): String {
        // The else branch covers both None and a null field, so both are written as none. Reading
        // none back goes to the else branch of the parser and gives None, so a null engine comes
        // back as None after a round trip.
        return when (this.dataExtractionEngine) {
            ExtractionEngine.TortavikCloudAPI -> "api"
            ExtractionEngine.TortavikInApp -> "mobile"
            ExtractionEngine.TortavikCustom -> "custom"
            else -> "none"
        }
    }

    /**
     * Declared defaults like this one are what initWithJsonObject leaves in place for any key that
     * is absent from its input.
     */
    var accentColor: String? = "#4285f4"
    var attachDocumentMode: Boolean = false
    var autoDocDetectionAndCropIsOn: Boolean = true
    var autoLightDetectionIsOn: Boolean = true
    var blurDetectionIsOn: Boolean = true
    var autoDeleteAfterProcessing: Boolean = false
    var backupDocsToGallery: Boolean = true
    var brandImage: Int? = null
    /**
     * Stays null unless CATEGORIES is present in the parsed JSON. An empty JSON array gives an
     * empty list here, not null.
     */
    var categories: ArrayList<String>? = null
    /**
     * categoriesList, category, costCode, costCodes, customer and customers, along with
     * attachDocumentMode, notes, tags, tagsSelected, awsRegion, floatMenu and receiptId, are
     * neither read by initWithJsonObject nor written by toJSONObject. An instance rebuilt from
     * JSON therefore has their declared defaults, whatever the source instance held.
     */
    var categoriesList: List<Category>? = null
    var category: Category? = null
    var closeCameraOnSubmit: Boolean = true
    var costCode: Job? = null
    var costCodes: List<Job>? = null
    var customer: CustomerProject? = null
    var customers: List<CustomerProject>? = null
    /**
     * An instance built directly starts with TortavikCloudAPI. initWithJsonObject sets None when
     * DATA_EXTRACTION_ENGINE is absent, so this default survives parsing only when a JSONException
     * stops the parse before that key is reached.
     */
    var dataExtractionEngine: ExtractionEngine? = ExtractionEngine.TortavikCloudAPI
    var dataExtractionUrl: String = ""
    var dictateIsOn: Boolean = true
    var documentTypes: ArrayList<String>? = null
    var docDetectFillUIColor: String? = "#9653BF8A"
    var docDetectStrokeUIColor: String? = null
    var emailCCIsOn: Boolean = true
    var emailCCDomain: String = "mail-cc.example"
    var externalId: String? = ""
    var manualCropIsOn: Boolean = true
    var galleryIsOn: Boolean = true
    var handsFreeIsOn: Boolean = false
    var isReimbursableDefault: Boolean = false
    var isProduction: Boolean = true
    var locationServicesIsOn: Boolean = true
    var moreMenuIsOn: Boolean = true
    var moreSettingsMenuIsOn: Boolean = true
    var notes: String? = null
    /**
     * Parsed with getDouble and narrowed to Float. A JSON 2.5 becomes 2.5f and an integer 3
     * becomes 3.0f.
     */
    var originalImageMaxSizeInMB: Float? = 2.5f
    var primaryColor: String? = "#4285f4"
    var rotateDocIsOn: Boolean = true
    var autoRotateIsOn: Boolean = false
    var autoCropGalleryIsOn: Boolean = false
    var autoSubmitDocumentOnCapture: Boolean = false
    var returnStitchedPDF: Boolean = false
    var saveLogsIsOn: Boolean = true
    var shareLogsIsOn: Boolean = false
    var stitchIsOn: Boolean = true
    var tags: List<Tag>? = null
    var tagsSelected: List<String>? = null
    var shieldProtectionIsOn: Boolean = true
    var showDocumentTypes: Boolean = false
    var awsRegion: String? = null
    var stitchedPDFPixelDensityMultiplier: Float? = 2.0f
    var floatMenu: Boolean = true

    var receiptId: String? = ""


    /**
     * Ignores the receiver's own fields: it builds a fresh instance from the declared defaults and
     * overwrites a field only when its key exists. For example, {"dictateIsOn": false} yields all
     * defaults except dictateIsOn = false and dataExtractionEngine = None. Callers must use the
     * returned object, because the instance it is called on is left unchanged.
     */
    fun initWithJsonObject(settings: JSONObject): TortavikLensSettings {
        val tortavikLensSettings = TortavikLensSettings()
        // All reads share this one try block, so the first JSONException stops parsing. That
        // happens, for example, when getBoolean meets a number or getJSONArray meets a string.
        // Fields read before that point keep their parsed values, later ones keep their defaults,
        // and the partly filled instance is still returned.
        try {
            if (settings.has(ACCENT_COLOR)) {
                tortavikLensSettings.accentColor = settings.getString(ACCENT_COLOR)
            }
            if (settings.has(AUTO_DOC_DETECTION_AND_CROP_IS_ON)) {
                tortavikLensSettings.autoDocDetectionAndCropIsOn = settings.getBoolean(AUTO_DOC_DETECTION_AND_CROP_IS_ON)
            }
            if (settings.has(AUTO_DELETE_AFTER_PROCESSING)) {
                tortavikLensSettings.autoDeleteAfterProcessing = settings.getBoolean(AUTO_DELETE_AFTER_PROCESSING)
            }
            if (settings.has(AUTO_LIGHT_DETECTION_IS_ON)) {
                tortavikLensSettings.autoLightDetectionIsOn = settings.getBoolean(AUTO_LIGHT_DETECTION_IS_ON)
            }
            if (settings.has(AUTO_ROTATE_IS_ON)) {
                tortavikLensSettings.autoRotateIsOn = settings.getBoolean(AUTO_ROTATE_IS_ON)
            }
            if (settings.has(AUTO_CROP_GALLERY_IS_ON)) {
                tortavikLensSettings.autoCropGalleryIsOn = settings.getBoolean(AUTO_CROP_GALLERY_IS_ON)
            }
            if (settings.has(AUTO_SUBMIT_DOCUMENT_ON_CAPTURE)) {
                tortavikLensSettings.autoSubmitDocumentOnCapture = settings.getBoolean(AUTO_SUBMIT_DOCUMENT_ON_CAPTURE)
            }
            if (settings.has(BLUR_DETECTION_IS_ON)) {
                tortavikLensSettings.blurDetectionIsOn = settings.getBoolean(BLUR_DETECTION_IS_ON)
            }
            if (settings.has(BRAND_IMAGE)) {
                tortavikLensSettings.brandImage = settings.getInt(BRAND_IMAGE)
            }
            if (settings.has(BACK_UP_DOCS_TO_GALLERY)) {
                tortavikLensSettings.backupDocsToGallery = settings.getBoolean(BACK_UP_DOCS_TO_GALLERY)
            }
            if (settings.has(CATEGORIES)) {
                val list: ArrayList<String> = ArrayList()
                val categoriesList: JSONArray = settings.getJSONArray(CATEGORIES)
                var i = 0
                val n = categoriesList.length()
                // The n > 0 guard is required because do-while runs its body once before testing
                // the condition. Without it, an empty array would call getString(0) and throw. For
                // n = 3 the loop reads indexes 0, 1 and 2, then stops when ++i reaches 3.
                if (n > 0) {
                    do list.add(categoriesList.getString(i)) while (++i < n)
                }
                tortavikLensSettings.categories = list
            }
            if (settings.has(CLOSE_CAMERA_ON_SUBMIT)) {
                tortavikLensSettings.closeCameraOnSubmit = settings.getBoolean(CLOSE_CAMERA_ON_SUBMIT)
            }
            // A missing key resets the engine to None rather than keeping the TortavikCloudAPI
            // default, and any unrecognised string also maps to None. Round-tripping through
            // toJSONObject preserves the engine, because getExtractionEngine writes exactly the
            // strings matched here.
            if (settings.has(DATA_EXTRACTION_ENGINE)) {
                when (settings.getString(DATA_EXTRACTION_ENGINE)) {
                    "custom" -> tortavikLensSettings.dataExtractionEngine = ExtractionEngine.TortavikCustom
                    "api" -> tortavikLensSettings.dataExtractionEngine = ExtractionEngine.TortavikCloudAPI
                    "mobile" -> tortavikLensSettings.dataExtractionEngine = ExtractionEngine.TortavikInApp
                    else -> {
                        tortavikLensSettings.dataExtractionEngine = ExtractionEngine.None
                    }
                }
            } else {
                tortavikLensSettings.dataExtractionEngine = ExtractionEngine.None
            }
            if (settings.has(DATA_EXTRACTION_URL)) {
                tortavikLensSettings.dataExtractionUrl = settings.getString(DATA_EXTRACTION_URL)
            }
            if (settings.has(DICTATE_IS_ON)) {
                tortavikLensSettings.dictateIsOn = settings.getBoolean(DICTATE_IS_ON)
            }
            // Same guarded copy loop as for CATEGORIES. The local name categoriesList is reused,
            // but the data comes from the DOCUMENT_TYPES array.
            if (settings.has(DOCUMENT_TYPES)) {
                val list: ArrayList<String> = ArrayList()
                val categoriesList: JSONArray = settings.getJSONArray(DOCUMENT_TYPES)
                var i = 0
                val n = categoriesList.length()
                if (n > 0) {
                    do list.add(categoriesList.getString(i)) while (++i < n)
                }
                tortavikLensSettings.documentTypes = list
            }
            if (settings.has(DOC_DETECT_FILL_COLOR)) {
                tortavikLensSettings.docDetectFillUIColor = settings.getString(DOC_DETECT_FILL_COLOR)
            }
            if (settings.has(DOC_DETECT_STROKE_COLOR)) {
                tortavikLensSettings.docDetectStrokeUIColor = settings.getString(DOC_DETECT_STROKE_COLOR)
            }
            if (settings.has(EMAIL_CC_IS_ON)) {
                tortavikLensSettings.emailCCIsOn = settings.getBoolean(EMAIL_CC_IS_ON)
            }
            if (settings.has(EMAIL_CC_DOMAIN)) {
                tortavikLensSettings.emailCCDomain = settings.getString(EMAIL_CC_DOMAIN)
            }
            if (settings.has(EXTERNAL_ID)) {
                tortavikLensSettings.externalId = settings.getString(EXTERNAL_ID)
            }
            if (settings.has(MANUAL_CROP_IS_ON)) {
                tortavikLensSettings.manualCropIsOn = settings.getBoolean(MANUAL_CROP_IS_ON)
            }
            if (settings.has(GALLERY_IS_ON)) {
                tortavikLensSettings.galleryIsOn = settings.getBoolean(GALLERY_IS_ON)
            }
            if (settings.has(HANDS_FREE_IS_ON)) {
                tortavikLensSettings.handsFreeIsOn = settings.getBoolean(HANDS_FREE_IS_ON)
            }
            if (settings.has(IS_REIMBURSABLE)) {
                tortavikLensSettings.isReimbursableDefault = settings.getBoolean(IS_REIMBURSABLE)
            }
            if (settings.has(IS_PRODUCTION)) {
                tortavikLensSettings.isProduction = settings.getBoolean(IS_PRODUCTION)
            }
            if (settings.has(LOCATION_SERVICES_IS_ON)) {
                tortavikLensSettings.locationServicesIsOn = settings.getBoolean(LOCATION_SERVICES_IS_ON)
            }
            if (settings.has(MORE_MENU_IS_ON)) {
                tortavikLensSettings.moreMenuIsOn = settings.getBoolean(MORE_MENU_IS_ON)
            }
            if (settings.has(MORE_SETTINGS_MENU_IS_ON)) {
                tortavikLensSettings.moreSettingsMenuIsOn = settings.getBoolean(MORE_SETTINGS_MENU_IS_ON)
            }
            if (settings.has(ORIGINAL_IMAGE_MAX_SIZE_IN_MB)) {
                // Narrowing the double to Float can lose precision. A value such as 0.1 is stored
                // as the nearest float, not exactly 0.1.
                tortavikLensSettings.originalImageMaxSizeInMB = settings.getDouble(ORIGINAL_IMAGE_MAX_SIZE_IN_MB).toFloat()
            }
            if (settings.has(PRIMARY_COLOR)) {
                tortavikLensSettings.primaryColor = settings.getString(PRIMARY_COLOR)
            }
            if (settings.has(ROTATE_DOC_IS_ON)) {
                tortavikLensSettings.rotateDocIsOn = settings.getBoolean(ROTATE_DOC_IS_ON)
            }
            if (settings.has(RETURN_STITCHED_PDF)) {
                tortavikLensSettings.returnStitchedPDF = settings.getBoolean(RETURN_STITCHED_PDF)
            }
            if (settings.has(SAVE_LOGS_IS_ON)) {
                tortavikLensSettings.saveLogsIsOn = settings.getBoolean(SAVE_LOGS_IS_ON)
            }
            if (settings.has(SHARE_LOGS_IS_ON)) {
                tortavikLensSettings.shareLogsIsOn = settings.getBoolean(SHARE_LOGS_IS_ON)
            }
            if (settings.has(STITCH_IS_ON)) {
                tortavikLensSettings.stitchIsOn = settings.getBoolean(STITCH_IS_ON)
            }
            if (settings.has(SHOW_DOCUMENT_TYPES)) {
                tortavikLensSettings.showDocumentTypes = settings.getBoolean(SHOW_DOCUMENT_TYPES)
            }
            if (settings.has(SHIELD_PROTECTION_IS_ON)) {
                tortavikLensSettings.shieldProtectionIsOn = settings.getBoolean(SHIELD_PROTECTION_IS_ON)
            }
            if (settings.has(STITCHED_PDF_PIXEL_DENSITY_MULTIPLIER)) {
                // This is the last key read. Any JSONException raised here leaves every earlier
                // field already set on the returned instance.
                tortavikLensSettings.stitchedPDFPixelDensityMultiplier = settings.getDouble(STITCHED_PDF_PIXEL_DENSITY_MULTIPLIER).toFloat()
            }
        } catch (e: JSONException) {
            // The error is only logged, at debug level under the tag showCamera. Appending an
            // empty string turns a null message into the text null. Nothing is rethrown, so a
            // caller cannot tell a partial parse from a complete one.
            Log.d("showCamera", e.message + "")
        }
        return tortavikLensSettings
    }

    /**
     * AUTO_ROTATE_IS_ON, AUTO_CROP_GALLERY_IS_ON and AUTO_SUBMIT_DOCUMENT_ON_CAPTURE are written
     * here and read back by initWithJsonObject, so those fields survive a round trip.
     */
    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        // Writes every key in the companion object, which is the same set initWithJsonObject
        // reads. Feeding the result back through initWithJsonObject restores each of those fields,
        // except for the null cases handled by put below.
        val jsonObject: JSONObject = JSONObject()
        // JSONObject.put with a null value removes the key instead of storing JSON null. So null
        // values in accentColor, brandImage, docDetectStrokeUIColor, primaryColor, externalId,
        // docDetectFillUIColor or the two Float fields are left out. On reading back, those fields
        // take their declared defaults; for example, a null accentColor returns as #4285f4.
        jsonObject.put(ACCENT_COLOR, this.accentColor)
        jsonObject.put(AUTO_DOC_DETECTION_AND_CROP_IS_ON, this.autoDocDetectionAndCropIsOn)
        jsonObject.put(AUTO_DELETE_AFTER_PROCESSING, this.autoDeleteAfterProcessing)
        jsonObject.put(AUTO_LIGHT_DETECTION_IS_ON, this.autoLightDetectionIsOn)
        jsonObject.put(AUTO_ROTATE_IS_ON, this.autoRotateIsOn)
        jsonObject.put(AUTO_CROP_GALLERY_IS_ON, this.autoCropGalleryIsOn)
        jsonObject.put(AUTO_SUBMIT_DOCUMENT_ON_CAPTURE, this.autoSubmitDocumentOnCapture)
        jsonObject.put(BRAND_IMAGE, this.brandImage)
        jsonObject.put(BLUR_DETECTION_IS_ON, this.blurDetectionIsOn)
        jsonObject.put(BACK_UP_DOCS_TO_GALLERY, this.backupDocsToGallery)
        // The list is copied into a JSONArray of its strings. An empty list is written as [] and
        // parses back as an empty list.
        jsonObject.put(CATEGORIES, JSONArray(this.categories))
        jsonObject.put(CLOSE_CAMERA_ON_SUBMIT, this.closeCameraOnSubmit)
        jsonObject.put(DATA_EXTRACTION_ENGINE, this.getExtractionEngine())
        jsonObject.put(DATA_EXTRACTION_URL, this.dataExtractionUrl)
        jsonObject.put(DICTATE_IS_ON, this.dictateIsOn)
        jsonObject.put(DOCUMENT_TYPES, JSONArray(this.documentTypes))
        jsonObject.put(DOC_DETECT_FILL_COLOR, this.docDetectFillUIColor)
        jsonObject.put(DOC_DETECT_STROKE_COLOR, this.docDetectStrokeUIColor)
        jsonObject.put(EMAIL_CC_IS_ON, this.emailCCIsOn)
        jsonObject.put(EMAIL_CC_DOMAIN, this.emailCCDomain)
        jsonObject.put(EXTERNAL_ID, this.externalId)
        jsonObject.put(MANUAL_CROP_IS_ON, this.manualCropIsOn)
        jsonObject.put(GALLERY_IS_ON, this.galleryIsOn)
        jsonObject.put(HANDS_FREE_IS_ON, this.handsFreeIsOn)
        jsonObject.put(IS_REIMBURSABLE, this.isReimbursableDefault)
        jsonObject.put(IS_PRODUCTION, this.isProduction)
        jsonObject.put(LOCATION_SERVICES_IS_ON, this.locationServicesIsOn)
        jsonObject.put(MORE_MENU_IS_ON, this.moreMenuIsOn)
        jsonObject.put(MORE_SETTINGS_MENU_IS_ON, this.moreSettingsMenuIsOn)
        // Numbers pass through org.json's finite-value check, so a NaN or infinite value here or
        // in stitchedPDFPixelDensityMultiplier makes put throw the declared JSONException.
        jsonObject.put(ORIGINAL_IMAGE_MAX_SIZE_IN_MB, this.originalImageMaxSizeInMB)
        jsonObject.put(PRIMARY_COLOR, this.primaryColor)
        jsonObject.put(ROTATE_DOC_IS_ON, this.rotateDocIsOn)
        jsonObject.put(RETURN_STITCHED_PDF, this.returnStitchedPDF)
        jsonObject.put(SAVE_LOGS_IS_ON, this.saveLogsIsOn)
        jsonObject.put(SHARE_LOGS_IS_ON, this.shareLogsIsOn)
        jsonObject.put(STITCH_IS_ON, this.stitchIsOn)
        jsonObject.put(SHOW_DOCUMENT_TYPES, this.showDocumentTypes)
        jsonObject.put(SHIELD_PROTECTION_IS_ON, this.shieldProtectionIsOn)
        jsonObject.put(STITCHED_PDF_PIXEL_DENSITY_MULTIPLIER, this.stitchedPDFPixelDensityMultiplier)
        return jsonObject
    }

    /**
     * These strings are the wire names for both methods. Renaming one changes what toJSONObject
     * writes and what initWithJsonObject looks for. JSON saved under the old name would then be
     * skipped on read, and that field would fall back to its default.
     */
    companion object {
        const val ACCENT_COLOR = "accentColor"
        const val AUTO_DOC_DETECTION_AND_CROP_IS_ON = "autoDocDetectionAndCropIsOn"
        const val AUTO_DELETE_AFTER_PROCESSING = "autoDeleteAfterProcessing"
        const val AUTO_LIGHT_DETECTION_IS_ON = "autoLightDetectionIsOn"
        const val AUTO_ROTATE_IS_ON = "autoRotateIsOn"
        const val AUTO_CROP_GALLERY_IS_ON = "autoCropGalleryIsOn"
        const val AUTO_SUBMIT_DOCUMENT_ON_CAPTURE = "autoSubmitDocumentOnCapture"
        const val BRAND_IMAGE = "brandImage"
        const val BLUR_DETECTION_IS_ON = "blurDetectionIsOn"
        const val BACK_UP_DOCS_TO_GALLERY = "backupDocsToGallery"
        const val CATEGORIES = "categories"
        const val CLOSE_CAMERA_ON_SUBMIT = "closeCameraOnSubmit"
        const val DATA_EXTRACTION_ENGINE = "dataExtractionEngine"
        const val DATA_EXTRACTION_URL = "dataExtractionUrl"
        const val DICTATE_IS_ON = "dictateIsOn"
        const val DOCUMENT_TYPES = "documentTypes"
        const val DOC_DETECT_FILL_COLOR = "docDetectFillUIColor"
        const val DOC_DETECT_STROKE_COLOR = "docDetectStrokeUIColor"
        const val EMAIL_CC_IS_ON = "emailCCIsOn"
        const val EMAIL_CC_DOMAIN = "emailCCDomain"
        const val EXTERNAL_ID = "externalId"
        const val MANUAL_CROP_IS_ON = "manualCropIsOn"
        const val GALLERY_IS_ON = "galleryIsOn"
        const val HANDS_FREE_IS_ON = "handsFreeIsOn"
        /**
         * The key string matches the field name isReimbursableDefault, not this constant's name.
         */
        const val IS_REIMBURSABLE = "isReimbursableDefault"
        const val LOCATION_SERVICES_IS_ON = "locationServicesIsOn"
        const val MORE_MENU_IS_ON = "moreMenuIsOn"
        const val MORE_SETTINGS_MENU_IS_ON = "moreSettingsMenuIsOn"
        const val ORIGINAL_IMAGE_MAX_SIZE_IN_MB = "originalImageMaxSizeInMB"
        const val PRIMARY_COLOR = "primaryColor"
        const val IS_PRODUCTION = "isProduction"
        const val ROTATE_DOC_IS_ON = "rotateDocIsOn"
        const val RETURN_STITCHED_PDF = "returnStitchedPDF"
        const val SAVE_LOGS_IS_ON = "saveLogsIsOn"
        const val SHARE_LOGS_IS_ON = "shareLogsIsOn"
        const val STITCH_IS_ON = "stitchIsOn"
        const val SHIELD_PROTECTION_IS_ON = "shieldProtectionIsOn"
        const val SHOW_DOCUMENT_TYPES = "showDocumentTypes"
        const val STITCHED_PDF_PIXEL_DENSITY_MULTIPLIER = "stitchedPDFPixelDensityMultiplier"
    }
}
