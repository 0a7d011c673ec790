/*
 * Keeps every lens option as a mutable property with a default, fills those properties from a
 * JSONObject and writes them back into a new one. Each Keys entry pairs a camel-case name with a
 * snake_case name; where the lookup is written out in this class, the camel name is read when
 * present and the snake name only otherwise, and toJSONObject writes the camel name alone.
 * initWithJsonObject runs nine reader groups in a fixed order, each writing into the instance it
 * receives. Order matters for document types, which secondPartSettings may seed from the default
 * selected type before thirdPartSettings replaces the list.
 */
package com.tortavik.lens.helpers

import android.util.Log
import androidx.fragment.app.Fragment
import com.tortavik.lens.helpers.extensions.JsonExt
import com.tortavik.lens.helpers.extensions.doIfHasArray
import com.tortavik.lens.helpers.extensions.doIfHasBoolean
import com.tortavik.lens.helpers.extensions.doIfHasDouble
import com.tortavik.lens.helpers.extensions.doIfHasInt
import com.tortavik.lens.helpers.extensions.doIfHasString
import com.tortavik.lens.helpers.models.Category
import com.tortavik.lens.helpers.models.CustomerProject
import com.tortavik.lens.helpers.models.Job
import com.tortavik.lens.helpers.models.Tag
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Public top-level constant, usable without a settings instance. It holds the same literal as the
 * primary, accent and submit button colour defaults below, but those are written out separately,
 * so editing this value does not change them.
 */
const val BLUE_COLOR = "#005AC1"

/**
 * Mutable settings holder; every field has a default, so an instance built with no arguments is
 * already usable.
 *
 * Every property has a default value, so an instance made with the no-argument constructor is
 * usable before any JSON is applied.
 *
 * Holds the lens options with their defaults. firstPartSettings writes into the instance passed to
 * it, which need not be this one, so one instance can fill another from JSON.
 *
 * Holds the options for the lens UI and extraction. Every property has a default, so a JSON source
 * only needs to carry the keys it wants to change.
 *
 * Defaults here apply to any setting whose key is missing from the JSON, since each reader below
 * assigns a field only when its key is present.
 *
 * These defaults stay in place for any key that the JSON does not supply.
 *
 * The defaults below are what a setting keeps when its key is missing or unreadable. Because a
 * failed read never writes, changing a default also changes the result for a bad input value.
 */
class TortavikLensSettings() {
    /**
     * Private, so these only seed property defaults of this class: the toolbar icon colours, the
     * title and text fonts, and the submit button border colour, font colour and corner radius.
     * The dark submit button colours and the submit background colour use their own literals, so
     * changing a constant here leaves those counterparts as they are.
     */
    companion object {
        // region CONSTANTS

        private const val DEFAULT_TOOLBAR_ICONS_COLOR: String = "#4A454A"
        private const val DEFAULT_TOOLBAR_ICONS_COLOR_DARK: String = "#CEC6D6"
        private const val DEFAULT_FONT: String = ""
        private const val DEFAULT_SUBMIT_BUTTON_BORDER_COLOR: String = "#005AC1"
        private const val DEFAULT_SUBMIT_BUTTON_FONT_COLOR: String = "#FFFFFF"
        private const val DEFAULT_SUBMIT_BUTTON_CORNER_RADIUS: Int = 30

        // endregion
    }

    enum class CameraProcessingMode {
        Document,
        Card
    }

    /**
     * enum to set autocapture speed
     */
    enum class CreditCardAutoCaptureMode {
        Speed,
        Normal,
        Accuracy
    }

    /**
     * enum to set the engine used to extract data from a captured document.
     *
     * The order of the JSON strings for dataExtractionEngine is "mobile" to TortavikInApp, "none" to
     * None, and any other string to TortavikCloudAPI.
     */
    enum class ExtractionEngine {
        /**
         * The private extractionEngine getter writes these as "api", "mobile" and "none";
         * secondPartSettings reads "mobile" and "none" back by name and "api" through its fallback
         * branch, so a value passed through toJSONObject and read again keeps its constant.
         */
        TortavikCloudAPI,
        TortavikInApp,
        None
    }

    /**
     * Each subtype is a singleton object whose key is the lowercase name used in JSON. getType
     * maps a key back to its object and toJSONObject writes the key, so a new subtype needs both
     * its object and a branch in getType, or it is written out but never read back.
     */
    sealed class AnyDocumentType(val key: String) {
        object INE: AnyDocumentType("ine")
        object Passport: AnyDocumentType("passport")
        object ColombianId: AnyDocumentType("colombian_id")
        object DriverLicense: AnyDocumentType("driver_license")
        object HealthCare: AnyDocumentType("health_care")

        companion object {
            /**
             * Compares exactly and case-sensitively against each key in turn; "passport" matches
             * Passport, while "Passport" or "PASSPORT" returns null.
             */
            fun getType(type: String): AnyDocumentType? {
                return when (type) {
                    INE.key -> INE
                    Passport.key -> Passport
                    ColombianId.key -> ColombianId
                    DriverLicense.key -> DriverLicense
                    HealthCare.key -> HealthCare
                    else -> null
                }
            }
        }
    }

    /**
     * snakeValue is the underscore name and value the camel-case name. toJSONObject writes only
     * value, so renaming a value changes both the output key and the name the hand-written readers
     * try first. For CATEGORIES, TAGS and FONT both names are the same text, so either spelling is
     * the same key. Some snake names do not follow the entry name, such as backup_docs_to_gallery,
     * show_lcd_is_not_allowed, is_reimbursable_default and switch_camera_is_on, so JSON must use
     * the strings written here, not names derived from the entries.
     */
    enum class Keys(val snakeValue: String, val value: String) {
        ACCENT_COLOR("accent_color", "accentColor"),
        ACCENT_DARK_COLOR("accent_dark_color", "accentDarkColor"),
        AFTER_SCAN_CLOSE_CAMERA_IS_ON("after_scan_close_camera_is_on", "afterScanCloseCameraIsOn"),
        ALERT_SHEET_STYLE_IS_ON("ALERT_SHEET_STYLE_IS_ON", "alertSheetStyleIsOn"),
        ALLOW_SUBMIT_LOW_QUALITY_DOC_IS_ON("allow_submit_low_quality_docs_is_on", "allowSubmitLowQualityDocsIsOn"),
        ALLOW_SUBMIT_UNDETECTED_DOC_IS_ON("allow_submit_undetected_docs_is_on","allowSubmitUndetectedDocsIsOn"),
        ANY_DOCUMENT_TEMPLATE("any_document_template", "anyDocumentTemplate"),
        ANY_DOCUMENT_TYPE("any_document_type", "anyDocumentType"),
        APP_VERSION("app_version", "appVersion"),
        AUTO_CAPTURE_FRAME_CONFIDENCE("auto_capture_frame_confidence", "autoCaptureFrameConfidence"),
        AUTO_CAPTURE_MARGIN_RATIO("auto_capture_margin_ratio", "autoCaptureMarginRatio"),
        AUTO_CAPTURE_IS_ON("auto_capture_is_on", "autoCaptureIsOn"),
        AUTO_CAPTURE_OTHER_IS_ON("auto_capture_other_is_on", "autoCaptureOtherIsOn"),
        AUTO_CROP_BROWSER_IS_ON("auto_crop_browser_is_on", "autoCropBrowserIsOn"),
        AUTO_CROP_GALLERY_IS_ON("auto_crop_gallery_is_on", "autoCropGalleryIsOn"),
        AUTO_DELETE_AFTER_PROCESSING("auto_delete_after_processing", "autoDeleteAfterProcessing"),
        AUTO_DELETE_LOCAL_RESOURCES_AFTER_PROCESSING("auto_delete_local_resources_after_processing", "autoDeleteLocalResourcesAfterProcessing"),
        AUTO_DOC_DETECTION_AND_CROP_IS_ON("auto_doc_detection_and_crop_is_on", "autoDocDetectionAndCropIsOn"),
        AUTO_LIGHT_DETECTION_IS_ON("auto_light_detection_is_on", "autoLightDetectionIsOn"),
        AUTO_ROTATE_IS_ON("auto_rotate_is_on", "autoRotateIsOn"),
        AUTO_SKEW_CORRECTION_IS_ON("auto_skew_correction_is_on", "autoSkewCorrectionIsOn"),
        AUTO_SUBMIT_DOCUMENT_ON_CAPTURE("auto_submit_document_on_capture", "autoSubmitDocumentOnCapture"),
        AUTO_TAG_DEVICE_ID("auto_tag_device_id", "autoTagDeviceId"),
        AUTO_TAG_LENS_VERSION("auto_tag_lens_version", "autoTagLensVersion"),
        AUTO_TAG_PLATFORM("auto_tag_platform", "autoTagPlatform"),
        AUTO_TAG_SOURCE("auto_tag_source", "autoTagSource"),
        BACK_UP_DOCS_TO_GALLERY("backup_docs_to_gallery", "backupDocsToGallery"),
        BACKGROUND_COLOR_CONFIRMATION("background_color_confirmation_screen", "backgroundColorConfirmationScreen"),
        BACKGROUND_DARK_COLOR_CONFIRMATION("background_dark_color_confirmation_screen", "backgroundDarkColorConfirmationScreen"),
        BARCODE_EXTRACTION_IS_ON("barcode_extraction_is_on", "barcodeExtractionIsOn"),
        BLUR_DETECTION_IN_AUTOCAPTURE_IS_ON("blur_detection_in_autocapture_is_on", "blurDetectionInAutocaptureIsOn"),
        BLUR_DETECTION_IS_ON("blur_detection_is_on", "blurDetectionIsOn"),
        BOOST_MODE_IS_ON("boost_mode_is_on", "boostModeIsOn"),
        BOUNDING_BOXES_IS_ON("bounding_boxes_is_on", "boundingBoxesIsOn"),
        BRAND_IMAGE("brand_image", "brandImage"),
        BROWSE_DOCUMENT_DETECTOR_IS_ON("browse_document_detector_is_on", "browseDocumentDetectorIsOn"),
        BROWSE_IS_ON("browse_is_on", "browseIsOn"),
        BROWSE_OTHER_IS_ON ("browse_other_is_on", "browseOtherIsOn"),
        BUTTON_FONT("button_font","buttonFont"),
        BUTTON_FONT_SIZE("button_font_size", "buttonFontSize"),
        BUTTON_FULL_WIDTH("button_full_width", "buttonFullWidth"),
        BUTTON_HORIZONTAL_PADDING("button_horizontal_padding", "buttonHorizontalPadding"),
        BUTTON_TOP_PADDING("button_top_padding", "buttonTopPadding"),
        BUTTON_HEIGHT("button_height", "buttonHeight"),
        CAMERA_PROCESSING_MODE("camera_processing_mode", "cameraProcessingMode"),
        CATEGORIES("categories", "categories"),
        CHECK_SEQUENCE_MODE("check_sequence_mode", "checkSequenceMode"),
        CHECK_BACK_IS_ON("checks_back_is_on", "checksBackIsOn"),
        CHECK_BACK_IS_REQUIRED("checks_back_is_required", "checksBackIsRequired"),
        CLEAN_BORDER_IS_ON("clean_border_is_on", "cleanBorderIsOn"),
        CLOSE_CAMERA_ON_SUBMIT("close_camera_on_submit", "closeCameraOnSubmit"),
        COMPUTE_IS_ON ("compute_is_on", "computeIsOn"),
        CONFIDENCE_DETAILS_IS_ON("confidence_details_is_on", "confidenceDetailsIsOn"),
        CREDIT_CARD_AUTO_CAPTURE_MODE("credit_card_auto_capture_mode", "creditCardAutoCaptureMode"),
        CREDIT_CARD_DETECT_CARD_CVC("credit_card_detect_card_cvc", "creditCardDetectCardCVC"),
        CREDIT_CARD_DETECT_CARD_DATE("credit_card_detect_card_date", "creditCardDetectCardDate"),
        CREDIT_CARD_DETECT_CARD_HOLDER_NAME("credit_card_detect_card_holder_name", "creditCardDetectCardHolderName"),
        CREDIT_CARD_DETECT_CARD_NUMBER("credit_card_detect_card_number", "creditCardDetectCardNumber"),
        CREDIT_CARD_MARGIN_BOTTOM("credit_card_margin_bottom", "creditCardMarginBottom"),
        CREDIT_CARD_MARGIN_TOP("credit_card_margin_top", "creditCardMarginTop"),
        DATA_EXTRACTION_ENGINE("data_extraction_engine", "dataExtractionEngine"),
        DEFAULT_SELECTED_DOCUMENT_TYPE("default_selected_document_type", "defaultSelectedDocumentType"),
        DETECT_BLUR_RESPONSE_IS_ON("detect_blur_response_is_on", "detectBlurResponseIsOn"),
        DEWARPING_IS_ON("dewarping_is_on", "dewarpingIsOn"),
        DEVICE_USER_UUID("device_user_uuid", "deviceUserUuid"),
        DIALOG_LEFT_BUTTON_TEXT_COLOR("dialog_left_button_text_color", "dialogLeftButtonTextColor"),
        DIALOG_LEFT_BUTTON_TEXT_COLOR_DARK("dialog_left_button_text_color_dark", "dialogLeftButtonTextColorDark"),
        DIALOG_MESSAGE_COLOR("dialog_message_color", "dialogMessageColor"),
        DIALOG_MESSAGE_COLOR_DARK("dialog_message_color_dark", "dialogMessageColorDark"),
        DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR("dialog_right_button_background_color", "dialogRightButtonBackgroundColor"),
        DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR_DARK("dialog_right_button_background_color_dark", "dialogRightButtonBackgroundColorDark"),
        DIALOG_RIGHT_BUTTON_TEXT_COLOR("dialog_right_button_text_color", "dialogRightButtonTextColor"),
        DIALOG_RIGHT_BUTTON_TEXT_COLOR_DARK("dialog_right_button_text_color_dark", "dialogRightButtonTextColorDark"),
        DICTATE_IS_ON("dictate_is_on", "dictateIsOn"),
        DOC_DETECT_FILL_COLOR("doc_detect_fill_ui_color","docDetectFillUIColor"),
        DOC_DETECT_FILL_COLOR_DARK("doc_detect_fill_ui_color_dark","docDetectFillUIColorDark"),
        DOC_DETECT_STROKE_COLOR("doc_detect_stroke_ui_color","docDetectStrokeUIColor"),
        DOC_DETECT_STROKE_COLOR_DARK("doc_detect_stroke_ui_color_dark","docDetectStrokeUIColorDark"),
        DOCUMENT_TYPES("document_types", "documentTypes"),
        DOCUMENT_TYPES_TEXT_COLOR("document_types_text_color", "documentTypesTextColor"),
        DOCUMENT_TYPES_TEXT_COLOR_DARK("document_types_text_color_dark", "documentTypesTextColorDark"),
        EMAIL_CC_DOMAIN("email_cc_domain", "emailCCDomain"),
        EMAIL_CC_IS_ON("email_cc_is_on", "emailCCIsOn"),
        ENABLE_SCREENSHOTS("enable_screenshots", "enableScreenshots"),
        EXTERNAL_ID("external_id", "externalId"),
        FONT("font", "font"),
        FORCE_LANDSCAPE_IMAGE("force_landscape_image", "forceLandscapeImage"),
        FRAUD_DETECTION_IS_ON("fraud_detection_is_on", "fraudDetectionIsOn"),
        GALLERY_DOCUMENT_DETECTOR_IS_ON("gallery_document_detector_is_on", "galleryDocumentDetectorIsOn"),
        GALLERY_ICON("gallery_icon", "galleryIcon"),
        GALLERY_IS_ON("gallery_is_on", "galleryIsOn"),
        GALLERY_MULTIPLE_SELECTION_IS_ON("gallery_multiple_selection_is_on", "galleryMultipleSelectionIsOn"),
        GALLERY_OTHER_IS_ON("gallery_other_is_on", "galleryOtherIsOn"),
        GLARE_DETECTION_IS_ON("glare_detection_is_on", "glareDetectionIsOn"),
        HIGH_QUALITY_THUMBNAIL("high_quality_thumbnail", "highQualityThumbnail"),
        GPU_IS_ON("gpu_is_on", "gpuIsOn"),
        IS_PRODUCTION("is_production", "isProduction"),
        IGNORE_REMOTE_SETTINGS("ignore_remote_settings", "ignoreRemoteSettings"),
        IS_REACT_NATIVE("is_react_native", "isReactNative"),
        IS_REIMBURSABLE("is_reimbursable_default", "isReimbursableDefault"),
        LOCATION_SERVICES_IS_ON("location_services_is_on", "locationServicesIsOn"),
        MANUAL_CROP_IS_ON("manual_crop_is_on", "manualCropIsOn"),
        MORE_MENU_IS_ON("more_menu_is_on", "moreMenuIsOn"),
        MORE_SETTINGS_MENU_IS_ON("more_settings_menu_is_on", "moreSettingsMenuIsOn"),
        MULTIPLE_DOCUMENTS_IS_ON("multiple_documents_is_on", "multipleDocumentsIsOn"),
        MULTIPLE_PAGES_CAPTURE_IS_ON("multiple_pages_capture_is_on", "multiplePagesCaptureIsOn"),
        NO_COMPRESS_ON_WIFI("no_compress_on_wifi", "noCompressOnWifi"),
        NOTIFICATION_CHANNEL_NAME("notification_channel_name", "notificationChannelName"),
        OCR_REGEX("ocr_regex", "ocrRegex"),
        OCR_VIEW_CORNER_RADIUS("ocr_view_corner_radius", "ocrViewCornerRadius"),
        OCR_VIEW_HEIGHT("ocr_view_height", "ocrViewHeight"),
        OCR_VIEW_WIDTH("ocr_view_width", "ocrViewWidth"),
        ORIGINAL_IMAGE_MAX_SIZE_IN_MB("original_image_max_size_in_mb", "originalImageMaxSizeInMB"),
        PACKAGE_MAX_SCANS("package_max_scans", "packageMaxScans"),
        PARSE_ADDRESS_IS_ON("parse_address_is_on", "parseAddressIsOn"),
        PDF_FORMAT_IS_ON("pdf_format_is_on", "pdfFormatIsOn"),
        PDF_EDIT_IS_ON("pdf_edit_is_on", "pdfEditIsOn"),
        PDF_MAX_SIZE_IN_MB("pdf_max_size_in_mb", "pdfMaxSizeInMB"),
        PDF_PREVIEW_IS_ON("pdf_preview_is_on", "pdfPreviewIsOn"),
        PRIMARY_COLOR("primary_color", "primaryColor"),
        PRIMARY_DARK_COLOR("primary_dark_color", "primaryDarkColor"),
        RETURN_STITCHED_PDF("return_stitched_pdf", "returnStitchedPDF"),
        ROTATE_DOC_IS_ON("rotate_doc_is_on", "rotateDocIsOn"),
        SAVE_LOGS_IS_ON("save_logs_is_on", "saveLogsIsOn"),
        SECONDARY_COLOR("secondary_color", "secondaryColor"),
        SECONDARY_DARK_COLOR("secondary_dark_color", "secondaryDarkColor"),
        SHARE_LOGS_IS_ON("share_logs_is_on", "shareLogsIsOn"),
        SHOW_BROWSER_BUTTON("show_browser_button", "showBrowserButton"),
        SHOW_DOCUMENT_TYPES("show_document_types", "showDocumentTypes"),
        SHOW_GUIDE_COUNTER("show_guide_counter", "showGuideCounter"),
        SHOW_INFO_BUTTON("show_info_button", "showInfoButton"),
        SHOW_LCD_NOT_ALLOWED("show_lcd_is_not_allowed", "showLCDIsNotAllowed"),
        SHOW_NO_DOCUMENT_DETECTED_WARNING("show_no_document_detected_warning", "showNoDocumentDetectedWarning"),
        SHOW_STITCH_COUNTER_NUMBER ("show_stitch_counter_number", "showStitchCounterNumber"),
        SOFT_BINARIZATION_IS_ON("soft_binarization_is_on", "softBinarizationIsOn"),
        STITCH_IS_ON("stitch_is_on", "stitchIsOn"),
        STITCHED_PDF_PIXEL_DENSITY_MULTIPLIER("stitched_pdf_pixel_density_multiplier", "stitchedPDFPixelDensityMultiplier"),
        STITCH_OTHER_IS_ON("stitch_other_is_on", "stitchOtherIsOn"),
        STITCH_TITLE_IS_ON("stitch_title_is_on", "stitchTitleIsOn"),
        SUBMIT_BUTTON_BACKGROUND_COLOR("submit_button_background_color", "submitButtonBackgroundColor"),
        SUBMIT_BUTTON_BACKGROUND_COLOR_DARK("submit_button_background_color_dark", "submitButtonBackgroundColorDark"),
        SUBMIT_BUTTON_BORDER_COLOR("submit_button_border_color", "submitButtonBorderColor"),
        SUBMIT_BUTTON_BORDER_COLOR_DARK("submit_button_border_color_dark", "submitButtonBorderColorDark"),
        SUBMIT_BUTTON_CORNER_RADIUS ("submit_button_corner_radius", "submitButtonCornerRadius"),
        SUBMIT_BUTTON_FONT_COLOR("submit_button_font_color", "submitButtonFontColor"),
        SUBMIT_BUTTON_FONT_COLOR_DARK("submit_button_font_color_dark", "submitButtonFontColorDark"),
        SUBMIT_WITHOUT_CLOSE ("submit_without_close", "submitWithoutClose"),
        SWITCH_CAMERA("switch_camera_is_on", "switchCameraIsOn"),
        TAGS("tags", "tags"),
        TEXT_FONT("text_font","textFont"),
        TITLE_FONT("title_font","titleFont"),
        TOOLBAR_ICONS_COLOR("toolbar_icons_color", "toolbarIconsColor"),
        TOOLBAR_ICONS_DARK_COLOR("toolbar_icons_color_dark", "toolbarIconsDarkColor"),
        TRY_AGAIN_LIGHT_IS_ON("try_again_light_is_on", "tryAgainLightIsOn"),
        USES_ALTERNATIVE_OCR_MODEL("uses_alternative_ocr_model", "usesAlternativeOCRModel"),
        WEBHOOK_IS_ON("webhook_is_on", "webhookIsOn"),
        ZOOM_IS_ON("zoom_is_on", "zoomIsOn")
    }

    // region VARIABLES

    /**
     * Your app version number
     */
    var appVersion: String? = null
    /**
     * Save logs
     */
    var saveLogsIsOn: Boolean = true
    /**
     * Attach document mode
     */
    var attachDocumentMode: Boolean = false
    /**
     * Buttons take the full width
     */
    var buttonFullWidth: Boolean = false
    /**
     * Check sequence mode
     */
    var checkSequenceMode: Boolean = false
    /**
     * Force landscape image
     */
    var forceLandscapeImage: Boolean = false
    /**
     * Import from gallery with multiselect
     */
    var galleryMultipleSelectionIsOn: Boolean = false
    /**
     * High quality thumbnail
     */
    var highQualityThumbnail: Boolean = false
    /**
     * If this flag is true, Lens SDK skips remote settings
     */
    var ignoreRemoteSettings: Boolean = false
    /**
     * React Native wrapper or Android
     */
    var isReactNative: Boolean = false
    /**
     * Reimbursable by default
     */
    var isReimbursableDefault: Boolean = false
    /**
     * Does not compress the image if network on WIFI
     */
    var noCompressOnWifi: Boolean = false
    /**
     * Return a stitched PDF file
     */
    var returnStitchedPDF: Boolean = false
    /**
     * Name of the Notification Channel
     * Defaults to the key's own plain name, so a channel name left unset in JSON is that key
     * string.
     */
    var notificationChannelName: String = Keys.NOTIFICATION_CHANNEL_NAME.value
    /**
     * Share logs
     */
    var shareLogsIsOn: Boolean = false
    /**
     * A count, not a flag: sixthPartSettings reads it through the Int reader and toJSONObject
     * writes it back as a number, starting from zero.
     */
    var showGuideCounter: Int = 0
    /**
     * Is LCD allowed or it would show "Not allowed"
     */
    var showLCDIsNotAllowed: Boolean = false
    /**
     * Show the number during stitch mode loader
     */
    var showStitchCounterNumber: Boolean = false
    /**
     * External dev/user id
     * Empty by default rather than null, so both values need checking.
     */
    var externalId: String? = ""
    /**
     * Submit without closing
     */
    var submitWithoutClose: Boolean = false
    /**
     * Initialize with a predefined receipt id
     */
    var receiptId: String? = ""
    /**
     * Enable location services
     */
    var locationServicesIsOn: Boolean = false
    /**
     * Enable multiple documents
     */
    var multipleDocumentsIsOn: Boolean = true
    /**
     * Enable capturing multiple pages
     */
    var multiplePagesCaptureIsOn: Boolean = true
    /**
     * Set floatMenu button is activate or not
     */
    var floatMenu: Boolean = true
    /**
     * Font of views
     * The default is an empty string rather than null, so a check for null alone will not tell
     * whether a font was chosen.
     */
    var font: String? = ""
    /**
     * Font of buttons
     */
    var buttonFont: String? = ""
    /**
     * Font of titles
     * Both fonts start from this value and keep it unless the JSON sets one.
     */
    var titleFont: String? = DEFAULT_FONT
    /**
     * Font of text
     */
    var textFont: String? = DEFAULT_FONT
    /**
     * Enable dictation
     */
    var dictateIsOn: Boolean = true
    /**
     * Button height
     */
    var buttonHeight: Int = 60
    /**
     * Button font size
     */
    var buttonFontSize: Int = 16
    /**
     * Submit button background color
     */
    var submitButtonBackgroundColor: String? = "#005AC1"
    /**
     * Submit button background dark color
     */
    var submitButtonBackgroundColorDark: String? = "#005AC1"
    /**
     * Submit button border color
     */
    var submitButtonBorderColor: String? = DEFAULT_SUBMIT_BUTTON_BORDER_COLOR
    /**
     * Submit button border dark color
     */
    var submitButtonBorderColorDark: String? = "#005AC1"
    /**
     * Submit button corner radius
     */
    var submitButtonCornerRadius: Int = DEFAULT_SUBMIT_BUTTON_CORNER_RADIUS
    /**
     * Submit button font color
     */
    var submitButtonFontColor: String? = DEFAULT_SUBMIT_BUTTON_FONT_COLOR
    /**
     * Submit button font dark color
     */
    var submitButtonFontColorDark: String? = "#FFFFFF"
    /**
     * Toolbar icons color
     * Colours are kept as "#RRGGBB" hex strings. Each light value has a matching Dark variant that
     * is set separately.
     */
    var toolbarIconsColor: String? = DEFAULT_TOOLBAR_ICONS_COLOR
    /**
     * Toolbar icons dark color
     */
    var toolbarIconsDarkColor: String? = DEFAULT_TOOLBAR_ICONS_COLOR_DARK
    /**
     * Doc detect stroke UI color
     * Null means no stroke colour was configured, unlike the fill colour, which always has a
     * default.
     */
    var docDetectStrokeUIColor: String? = null
    /**
     * Doc detect stroke UI dark color
     * Dark-mode colors are kept as raw strings. They are not parsed here, so a malformed color
     * only shows up wherever the string is later turned into a color.
     */
    var docDetectStrokeUIColorDark: String? = null
    /**
     * Doc detect fill UI color
     * The value has eight hex digits, so it carries an alpha byte ahead of the colour; the same
     * value serves both light and dark mode.
     * Colour string kept as text. Nothing in this class parses or checks it, so an invalid value
     * only shows up where it is used.
     */
    var docDetectFillUIColor: String? = "#9653BF8A"
    /**
     * Doc detect fill UI dark color
     */
    var docDetectFillUIColorDark: String? = "#9653BF8A"
    /**
     * Document types text color
     */
    var documentTypesTextColor: String? = null
    /**
     * Document types text dark color
     */
    var documentTypesTextColorDark: String? = null
    /**
     * Button top padding
     */
    var buttonTopPadding: Int = 16

    /**
     * Button margin horizontal
     */
    var buttonHorizontalPadding: Int = 16

    /**
     * Max size of the original image in MB
     * Nullable; null means no value was set, which callers must handle apart from a size of zero.
     */
    var originalImageMaxSizeInMB: Float? = 2.5f

    /**
     * PDF max size in MB
     */
    var pdfMaxSizeInMB: Int = 10

    /**
     * Pixel density multiplier of the stitched PDF
     * This is nullable, but the JSON parsing only ever assigns a non-null value. With the default
     * of 2, the stitched PDF renders at twice the pixel density.
     */
    var stitchedPDFPixelDensityMultiplier: Float? = 2.0f

    /**
     * Show a warning when no document is detected
     */
    var showNoDocumentDetectedWarning: Boolean = true

    /**
     * Use the alternative OCR model
     */
    var usesAlternativeOCRModel: Boolean = false

    /**
     * Enable dewarping
     */
    var dewarpingIsOn: Boolean = false

    /**
     * Show alerts in sheet style
     * Controls between alert controller and alert sheet. Defaults to true (alert sheet)
     */
    var alertSheetStyleIsOn: Boolean = true
    /**
     * Boost mode
     * Controls boost mode which pushes document crops to a higher quality.
     */
    var boostModeIsOn: Boolean = false

    /**
     * The OCR view sizes and corner radius are nullable, yet fifthPartSettings only ever assigns
     * them a non-null Int. If code sets one to null, toJSONObject drops that key, because
     * Android's JSONObject.put removes a mapping whose value is null.
     */
    var ocrViewHeight: Int? = 8
    var ocrViewWidth: Int? = 85
    var ocrViewCornerRadius: Int? = 20

    /**
     * Nullable like the OCR view sizes; read in fifthPartSettings through the Int reader and
     * written back under packageMaxScans, or left out while null.
     */
    var packageMaxScans: Int? = 5

    /**
     * Holds a Fragment, not a flag. Parsing JSON text never produces a Fragment, so
     * ninthPartSettings can only fill this from a JSONObject built in memory, for example one
     * returned by toJSONObject, which puts the Fragment object itself.
     */
    var showInfoButton: Fragment? = null

    /**
     * colors
     */
    var primaryColor: String? = "#005AC1"
    /**
     * Each light colour and its dark partner are separate strings read independently: the primary
     * pair in fifthPartSettings, the secondary pair in sixthPartSettings and the accent pair in
     * firstPartSettings. Setting only the light key leaves the dark default in place.
     */
    var primaryDarkColor: String? = "#ADC6FF"
    var secondaryColor: String? = "#DBE2F9"
    var secondaryDarkColor: String? = "#3F4759"
    /** Hex color for brand/accent elements on light mode (e.g. "#005AC1"). */
    var accentColor: String? = "#005AC1"
    /** Hex color for brand/accent elements on dark mode (e.g. "#DBE2F9"). */
    var accentDarkColor: String? = "#DBE2F9"

    /**
     * All eight dialog colours start as null and are read in seventhPartSettings. While one is
     * still null, toJSONObject leaves its key out rather than writing JSON null.
     */
    var dialogMessageColor: String? = null
    var dialogMessageColorDark: String? = null
    var dialogRightButtonBackgroundColor: String? = null
    var dialogRightButtonBackgroundColorDark: String? = null
    var dialogRightButtonTextColor: String? = null
    var dialogRightButtonTextColorDark: String? = null
    // Dialog buttons
    var dialogLeftButtonTextColor: String? = null
    var dialogLeftButtonTextColorDark: String? = null

    /**
     * Whether the WhatsApp client was started
     */
    var whatsappClientStarted: Boolean = false

    /**
     * Null until fourPartSettings reads a name that getType knows. toJSONObject writes its key, or
     * an empty string when null, and getType turns that empty string back into null, so the null
     * state round-trips.
     */
    var anyDocumentType: AnyDocumentType? = null
    /**
     * Non-nullable; fourPartSettings copies the JSON string as given and never checks it against
     * anyDocumentType.
     */
    var anyDocumentTemplate: String = ""

    /**
     * awsRegion, costCode, costCodes, categoriesList, category and notes are read by no group of
     * initWithJsonObject and written by toJSONObject under no key, so they hold only what code
     * assigns directly and do not travel with the JSON form of the settings.
     */
    var awsRegion: String? = null
    var costCode: Job? = null
    var costCodes: List<Job>? = null
    /**
     * Filled from a JSON array of strings in secondPartSettings. The new list is assigned only
     * after every element is read, so it replaces the old list entirely; an empty array gives an
     * empty list, not null.
     */
    var categories: ArrayList<String>? = null
    var categoriesList: List<Category>? = null
    var category: Category? = null
    var notes: String? = null

    /**
     * Show the document types
     */
    var showDocumentTypes: Boolean = false
    /**
     * Set in secondPartSettings from a lowercase name, where an unrecognised name gives OTHER.
     * When no camel documentTypes key is present and the list is empty, this value also becomes
     * the single entry of documentTypes.
     */
    var defaultSelectedDocumentType: DocumentType? = null
    /**
     * Null until a list is supplied or the fallback at the end of secondPartSettings fills it in.
     * Null until a documentTypes or snake_case key is read, so readers must handle null separately
     * from an empty list.
     */
    var documentTypes: ArrayList<DocumentType>? = null

    /**
     * Kept as text; nothing in this class compiles the pattern, so a malformed regex is stored
     * without any check here.
     */
    var ocrRegex: String? = null

    var galleryIcon: Boolean = false
    var galleryOtherIsOn: Boolean = true
    var stitchOtherIsOn: Boolean = false
    var browseOtherIsOn: Boolean = false
    /**
     * customer and customers, like costCode and costCodes above, are neither read by
     * initWithJsonObject nor written by toJSONObject.
     */
    var customer: CustomerProject? = null
    var customers: List<CustomerProject>? = null

    // Tortavik branding settings
    /** Resource id of an image logo. */
    var brandImage: Int? = null

    var stitchTitleIsOn: Boolean = false

    var pdfPreviewIsOn: Boolean = false

    // Document scanning settings
    /** Controls automatic document capture in camera. */
    var autoCaptureIsOn: Boolean = false
    /** Controls the margin ratio of the screen after cropping the receipt */
    var autoCaptureMarginRatio: Double = 0.0
    /**
     * autoCropBrowserIsOn is read in eighthPartSettings, while autoCropGalleryIsOn and
     * autoDeleteAfterProcessing are read in firstPartSettings; each is set independently of the
     * others.
     */
    var autoCropBrowserIsOn: Boolean = false
    var autoCropGalleryIsOn: Boolean = false
    var autoDeleteAfterProcessing: Boolean = false
    var autoRotateIsOn: Boolean = false
    /** Controls automatic skew correction of documents */
    var autoSkewCorrectionIsOn: Boolean = false
    var autoSubmitDocumentOnCapture: Boolean = false
    var autoTagDeviceId: Boolean = false
    var autoTagLensVersion: Boolean = false
    var autoTagPlatform: Boolean = false
    /** Controls automatic tag source for documents */
    var autoTagSource: Boolean = false
    var barcodeExtractionIsOn: Boolean = false
    /** Defines if application will check for blur on the Document loading also autocapture */
    var blurDetectionInAutocaptureIsOn: Boolean = false
    /** Controls appearance of bounding boxes in the camera preview. */
    var boundingBoxesIsOn: Boolean = false
    /**
     * checksBackIsOn is read in secondPartSettings and checksBackIsRequired in eighthPartSettings.
     * Nothing here ties them together, so JSON can mark the back as required while leaving it
     * switched off.
     */
    var checksBackIsOn: Boolean = false
    var checksBackIsRequired: Boolean = false
    var cleanBorderIsOn: Boolean = false
    var confidenceDetailsIsOn: Boolean = false
    /**
     * coreTags is neither read by initWithJsonObject nor written by toJSONObject, unlike tags
     * further down.
     */
    var coreTags: List<Tag>? = null
    var creditCardMarginBottom: Int = 0
    var detectBlurResponseIsOn: Boolean = false
    var fraudDetectionIsOn: Boolean = false
    var parseAddressIsOn: Boolean = false
    var showBrowserButton: Boolean = false
    var softBinarizationIsOn: Boolean = false
    var switchCameraIsOn: Boolean = false
    /**
     * Replaced in seventhPartSettings by a new ArrayList of the array's strings. While null,
     * toJSONObject writes an array holding one empty string, whereas an empty list is written as
     * an empty array.
     */
    var tags: ArrayList<String>? = null
    /**
     * Like coreTags, tagsSelected has no reader in initWithJsonObject and no key in toJSONObject.
     */
    var tagsSelected: List<String>? = null
    var tryAgainLightIsOn: Boolean = false
    var webhookIsOn: Boolean = false

    /**
     * Closes camera after scanning a document. Defaults to true.
     */
    var afterScanCloseCameraIsOn: Boolean = true
    /**
     * allowSubmitLowQualityDocsIsOn and allowSubmitUndetectedDocsIsOn are the first two settings
     * read in firstPartSettings; both start true, so JSON has to send false to turn them off.
     */
    var allowSubmitLowQualityDocsIsOn: Boolean = true
    /** Defines if user can submit receipts when no docs were detected */
    var allowSubmitUndetectedDocsIsOn: Boolean = true
    /** Controls numbers of good frames to take before auto-capturing a shot. */
    var autoCaptureFrameConfidence: Int = 10
    /** Controls automatic document capture for other than receipt and invoice documents */
    var autoCaptureOtherIsOn: Boolean = true
    var autoDeleteLocalResourcesAfterProcessing: Boolean = true
    /** Controls automatic border detection and crop in camera. */
    var autoDocDetectionAndCropIsOn: Boolean = true
    /** Defines if user can submit receipts when light is too bright or too low */
    var autoLightDetectionIsOn: Boolean = true
    /**
     * The light and dark confirmation screen backgrounds share the same starting literal and are
     * read separately in ninthPartSettings, so either may change alone.
     */
    var backgroundColorConfirmationScreen: String? = "#000000"
    var backgroundDarkColorConfirmationScreen: String? = "#000000"
    var backupDocsToGallery: Boolean = true
    /** Defines if application will check for blur on the Document */
    var blurDetectionIsOn: Boolean = true
    var browseDocumentDetectorIsOn: Boolean = true
    var browseIsOn: Boolean = true
    /**
     * Starts as Document; secondPartSettings only ever assigns Document or Card, never null.
     */
    var cameraProcessingMode: CameraProcessingMode = CameraProcessingMode.Document
    var closeCameraOnSubmit: Boolean = true
    /** Controls compute. Defaults to true */
    var computeIsOn: Boolean = true
    var creditCardAutoCaptureMode: CreditCardAutoCaptureMode = CreditCardAutoCaptureMode.Normal
    var creditCardDetectCardCVC: Boolean = true
    var creditCardDetectCardDate: Boolean = true
    var creditCardDetectCardHolderName: Boolean = true
    var creditCardDetectCardNumber: Boolean = true
    var creditCardMarginTop: Int = 100
    /**
     * Empty rather than null at first; ninthPartSettings overwrites it with the JSON string as
     * given, and toJSONObject writes it back unchanged.
     */
    var deviceUserUuid: String? = ""
    /**
     * Non-nullable; fourPartSettings assigns the result of getString, which returns a non-null
     * String or throws, and a throw is logged there while the previous domain stays.
     */
    var emailCCDomain: String = "cc-mail.example"
    var emailCCIsOn: Boolean = true
    var enableScreenshots: Boolean = true
    var galleryDocumentDetectorIsOn: Boolean = true
    var galleryIsOn: Boolean = true
    var glareDetectionIsOn: Boolean = true
    var gpuIsOn: Boolean = true
    var isProduction: Boolean = true
    var manualCropIsOn: Boolean = true
    var moreMenuIsOn: Boolean = true
    var moreSettingsMenuIsOn: Boolean = true
    var pdfFormatIsOn: Boolean = true
    var pdfEditIsOn: Boolean = true
    var rotateDocIsOn: Boolean = true
    var stitchIsOn: Boolean = true
    var zoomIsOn: Boolean = true

    // endregion

    /**
     * Defaults to the cloud engine; None is also a valid choice and must be handled by readers.
     * This is nullable, so the getter below must handle null as well as the three enum values.
     * Both null and None produce "none". The default, before anything is set, is the cloud engine.
     */
    var dataExtractionEngine: ExtractionEngine? = ExtractionEngine.TortavikCloudAPI

    // Name of the selected extraction engine as the API expects it
    private val extractionEngine: String get() = when (dataExtractionEngine) {
        // Inverse of the reading in secondPartSettings, so toJSONObject output fed back into
        // initWithJsonObject yields the same engine. Example: TortavikCloudAPI is written as
        // "api", which the reader does not name, so it lands in the fallback branch and becomes
        // TortavikCloudAPI again.
        ExtractionEngine.TortavikInApp ->  "mobile"
        ExtractionEngine.TortavikCloudAPI ->  "api"
        else ->"none"
    }

    // Applies every settings group from the JSON object to this instance in turn.
    @Throws(JSONException::class)
    fun initWithJsonObject(json: JSONObject): TortavikLensSettings {
        // The groups run in this order. secondPartSettings reads defaultSelectedDocumentType and
        // may seed documentTypes from it; thirdPartSettings then replaces that list whenever an
        // array sits under either documentTypes spelling. Running thirdPartSettings first would
        // change one case: an empty document_types array would then be seeded with the default
        // type instead of staying empty.
        firstPartSettings(json, this)
        secondPartSettings(json, this)
        thirdPartSettings(json, this)
        fourPartSettings(json, this)
        json.fifthPartSettings(this)
        json.sixthPartSettings(this)
        json.seventhPartSettings(this)
        eighthPartSettings(json, this)
        ninthPartSettings(json, this)

        // This returns the same instance rather than a copy, so
        // TortavikLensSettings().initWithJsonObject(json) builds and loads settings in one
        // expression.
        return this
    }

    // Copies the values present in the JSON object into the given settings; each key is
    // accepted in its plain or snake_case form, and unreadable values are logged and skipped.
    private fun firstPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        // This group calls the JsonExt object with the whole Keys entry and the json object; later
        // groups call JSONObject extensions, passing value and snakeValue or the entry itself.
        // Each callback writes to settings, so the target is whatever instance the caller
        // supplied.
        JsonExt.doIfHasBoolean(Keys.ALLOW_SUBMIT_LOW_QUALITY_DOC_IS_ON, json) { value ->
            settings.allowSubmitLowQualityDocsIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.ALLOW_SUBMIT_UNDETECTED_DOC_IS_ON, json) { value ->
            settings.allowSubmitUndetectedDocsIsOn = value
        }
        JsonExt.doIfHasString(Keys.ACCENT_COLOR, json) { value ->
            settings.accentColor = value
        }
        JsonExt.doIfHasString(Keys.ACCENT_DARK_COLOR, json) { value ->
            settings.accentDarkColor = value
        }
        JsonExt.doIfHasBoolean(Keys.AFTER_SCAN_CLOSE_CAMERA_IS_ON, json) { value ->
            settings.afterScanCloseCameraIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.ALERT_SHEET_STYLE_IS_ON, json) { value ->
            settings.alertSheetStyleIsOn = value
        }
        JsonExt.doIfHasInt(Keys.AUTO_CAPTURE_FRAME_CONFIDENCE, json) { value ->
            settings.autoCaptureFrameConfidence = value
        }
        // autoCaptureMarginRatio is the only value read as a Double in this group; the frame
        // confidence just above goes through the Int reader.
        JsonExt.doIfHasDouble(Keys.AUTO_CAPTURE_MARGIN_RATIO, json) { value ->
            settings.autoCaptureMarginRatio = value
        }
        JsonExt.doIfHasBoolean(Keys.AUTO_CAPTURE_IS_ON, json) { value ->
            settings.autoCaptureIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.AUTO_CAPTURE_OTHER_IS_ON, json) { value ->
            settings.autoCaptureOtherIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.AUTO_DOC_DETECTION_AND_CROP_IS_ON, json) { value ->
            settings.autoDocDetectionAndCropIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.AUTO_SKEW_CORRECTION_IS_ON, json) { value ->
            settings.autoSkewCorrectionIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.AUTO_DELETE_AFTER_PROCESSING, json) { value ->
            settings.autoDeleteAfterProcessing = value
        }
        JsonExt.doIfHasBoolean(Keys.AUTO_LIGHT_DETECTION_IS_ON, json) { value ->
            settings.autoLightDetectionIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.AUTO_ROTATE_IS_ON, json) { value ->
            settings.autoRotateIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.AUTO_CROP_GALLERY_IS_ON, json) { value ->
            settings.autoCropGalleryIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.AUTO_SUBMIT_DOCUMENT_ON_CAPTURE, json) { value ->
            settings.autoSubmitDocumentOnCapture = value
        }
        JsonExt.doIfHasBoolean(Keys.AUTO_TAG_SOURCE, json) { value ->
            settings.autoTagSource = value
        }
        JsonExt.doIfHasBoolean(Keys.BOOST_MODE_IS_ON, json) { value ->
            settings.boostModeIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.BOUNDING_BOXES_IS_ON, json) { value ->
            settings.boundingBoxesIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.BLUR_DETECTION_IN_AUTOCAPTURE_IS_ON, json) { value ->
            settings.blurDetectionInAutocaptureIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.BLUR_DETECTION_IS_ON, json) { value ->
            settings.blurDetectionIsOn = value
        }
        JsonExt.doIfHasInt(Keys.BRAND_IMAGE, json) { value ->
            settings.brandImage = value
        }
        JsonExt.doIfHasBoolean(Keys.BACK_UP_DOCS_TO_GALLERY, json) { value ->
            settings.backupDocsToGallery = value
        }
        JsonExt.doIfHasBoolean(Keys.COMPUTE_IS_ON, json) { value ->
            settings.computeIsOn = value
        }
    }

    /**
     * Reads the second group of settings from [json], accepting each key in either its
     * camel or snake spelling, and copies the values onto [settings].
     */
    private fun secondPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        // Fills a fresh list in index order and assigns it only after the loop. If getString
        // throws on an element, the assignment is never reached and the earlier categories remain,
        // so a partly bad array never leaves a partial list.
        json.doIfHasArray(Keys.CATEGORIES.value, Keys.CATEGORIES.snakeValue) { jsonArr ->
            val arraylist: ArrayList<String> = ArrayList()
            for (i in 0 until jsonArr.length()) {
                arraylist.add(jsonArr.getString(i))
            }
            settings.categories = arraylist
        }

        json.doIfHasBoolean(
            Keys.CLEAN_BORDER_IS_ON.value,
            Keys.CLEAN_BORDER_IS_ON.snakeValue
        ) { bool ->
            settings.cleanBorderIsOn = bool
        }

        json.doIfHasBoolean(
            Keys.CHECK_SEQUENCE_MODE.value,
            Keys.CHECK_SEQUENCE_MODE.snakeValue
        ) { bool ->
            settings.checkSequenceMode = bool
        }

        json.doIfHasBoolean(
            Keys.CHECK_BACK_IS_ON.value,
            Keys.CHECK_BACK_IS_ON.snakeValue
        ) { bool ->
            settings.checksBackIsOn = bool
        }

        json.doIfHasBoolean(
            Keys.CLOSE_CAMERA_ON_SUBMIT.value,
            Keys.CLOSE_CAMERA_ON_SUBMIT.snakeValue
        ) { bool ->
            settings.closeCameraOnSubmit = bool
        }

        json.doIfHasBoolean(
            Keys.CONFIDENCE_DETAILS_IS_ON.value,
            Keys.CONFIDENCE_DETAILS_IS_ON.snakeValue
        ) { bool ->
            settings.confidenceDetailsIsOn = bool
        }

        // Reset before the read, so loading JSON without this key returns the engine to
        // TortavikCloudAPI even if code set another engine before. Example: an instance holding
        // None, loaded with an empty JSON object, ends with TortavikCloudAPI.
        settings.dataExtractionEngine = ExtractionEngine.TortavikCloudAPI
        json.doIfHasString(
            Keys.DATA_EXTRACTION_ENGINE.value,
            Keys.DATA_EXTRACTION_ENGINE.snakeValue
        ) { string ->
            settings.dataExtractionEngine = if (string == "mobile") {
                // Comparison is exact and case-sensitive: "Mobile", "NONE" or "api" all fall to
                // the last branch and give TortavikCloudAPI.
                ExtractionEngine.TortavikInApp
            } else if (string == "none") {
                ExtractionEngine.None
            } else {
                ExtractionEngine.TortavikCloudAPI
            }
        }

        // Any unlisted name, including a capitalised spelling, gives OTHER here, while the same
        // string inside a documentTypes array gives RECEIPT in thirdPartSettings. Example:
        // "Receipt" here yields OTHER, but ["Receipt"] as the list yields [RECEIPT].
        json.doIfHasString(
            Keys.DEFAULT_SELECTED_DOCUMENT_TYPE.value,
            Keys.DEFAULT_SELECTED_DOCUMENT_TYPE.snakeValue
        ) { string ->
            settings.defaultSelectedDocumentType = when (string) {
                "any_document" -> DocumentType.ANY_DOCUMENT
                "barcodes" -> DocumentType.BARCODES
                "bank_statements" -> DocumentType.BANK_STATEMENTS
                "shipping_label" -> DocumentType.SHIPPING_LABEL
                "credit_card" -> DocumentType.CREDIT_CARD
                "w2" -> DocumentType.W2
                "w9" -> DocumentType.W9
                "bill" -> DocumentType.BILL
                "code" -> DocumentType.CODE
                "check" -> DocumentType.CHECK
                "other" -> DocumentType.OTHER
                "business_card" -> DocumentType.BUSINESS_CARD
                "driver_license" -> DocumentType.DRIVER_LICENSE
                "long_receipt" -> DocumentType.LONG_RECEIPT
                "receipt" -> DocumentType.RECEIPT
                "passport" -> DocumentType.PASSPORT
                "nutrition_facts" -> DocumentType.NUTRITION_FACTS
                "insurance_card" -> DocumentType.INSURANCE_CARD
                else -> DocumentType.OTHER
            }
        }

        json.doIfHasBoolean(
            Keys.DETECT_BLUR_RESPONSE_IS_ON.value,
            Keys.DETECT_BLUR_RESPONSE_IS_ON.snakeValue
        ) { bool ->
            settings.detectBlurResponseIsOn = bool
        }

        json.doIfHasBoolean(
            Keys.DEWARPING_IS_ON.value,
            Keys.DEWARPING_IS_ON.snakeValue
        ) { bool ->
            settings.dewarpingIsOn = bool
        }

        json.doIfHasBoolean(
            Keys.DICTATE_IS_ON.value,
            Keys.DICTATE_IS_ON.snakeValue
        ) { bool ->
            settings.dictateIsOn = bool
        }

        // The three browse settings are read one after another and are independent; browseIsOn and
        // browseDocumentDetectorIsOn start true and browseOtherIsOn false, so JSON changes them
        // only by sending the opposite value.
        json.doIfHasBoolean(
            Keys.BROWSE_DOCUMENT_DETECTOR_IS_ON.value,
            Keys.BROWSE_DOCUMENT_DETECTOR_IS_ON.snakeValue
        ) { bool ->
            settings.browseDocumentDetectorIsOn = bool
        }

        json.doIfHasBoolean(
            Keys.BROWSE_IS_ON.value,
            Keys.BROWSE_IS_ON.snakeValue
        ) { bool ->
            settings.browseIsOn = bool
        }

        json.doIfHasBoolean(
            Keys.BROWSE_OTHER_IS_ON.value,
            Keys.BROWSE_OTHER_IS_ON.snakeValue
        ) { bool ->
            settings.browseOtherIsOn = bool
        }

        // buttonFont is read here, while titleFont and textFont are read in seventhPartSettings
        // and font in ninthPartSettings; each is stored as the given string and set independently.
        json.doIfHasString(
            Keys.BUTTON_FONT.value,
            Keys.BUTTON_FONT.snakeValue
        ) { string ->
            settings.buttonFont = string
        }

        // The button dimensions are stored as given with no range check, so zero or negative
        // numbers pass straight into buttonFontSize, buttonHeight and the two paddings.
        json.doIfHasInt(
            Keys.BUTTON_FONT_SIZE.value,
            Keys.BUTTON_FONT_SIZE.snakeValue
        ) { int ->
            settings.buttonFontSize = int
        }

        json.doIfHasBoolean(
            Keys.BUTTON_FULL_WIDTH.value,
            Keys.BUTTON_FULL_WIDTH.snakeValue
        ) { bool ->
            settings.buttonFullWidth = bool
        }

        json.doIfHasInt(
            Keys.BUTTON_HEIGHT.value,
            Keys.BUTTON_HEIGHT.snakeValue
        ) { int ->
            settings.buttonHeight = int
        }

        json.doIfHasInt(
            Keys.BUTTON_HORIZONTAL_PADDING.value,
            Keys.BUTTON_HORIZONTAL_PADDING.snakeValue
        ) { int ->
            settings.buttonHorizontalPadding = int
        }

        json.doIfHasInt(
            Keys.BUTTON_TOP_PADDING.value,
            Keys.BUTTON_TOP_PADDING.snakeValue
        ) { int ->
            settings.buttonTopPadding = int
        }

        // Only the exact lowercase "card" selects Card; "document", "Card" or any other text gives
        // Document, so a misspelt mode falls back without any log.
        json.doIfHasString(
            Keys.CAMERA_PROCESSING_MODE.value,
            Keys.CAMERA_PROCESSING_MODE.snakeValue
        ) { string ->
            settings.cameraProcessingMode = if (string == "document") {
                CameraProcessingMode.Document
            } else if (string == "card") {
                CameraProcessingMode.Card
            } else {
                CameraProcessingMode.Document
            }
        }

        // Without an explicit document type list, fall back to the default selected type.
        if (!json.has(Keys.DOCUMENT_TYPES.value)) {
            // Only the camel documentTypes key is checked, so a list under document_types still
            // passes through here and is replaced afterwards in thirdPartSettings. Example on a
            // fresh instance: no list and default_selected_document_type "w2" gives [W2]; with
            // neither key the list becomes [OTHER]. A list that already has entries is kept as it
            // is.
            if (settings.documentTypes == null) {
                settings.documentTypes = ArrayList()
            }
            if (settings.documentTypes?.size == 0) {
                // The unqualified property is this instance's, not that of settings;
                // initWithJsonObject passes this as settings, so there it is the value read a few
                // steps above.
                settings.documentTypes?.add(defaultSelectedDocumentType ?: DocumentType.OTHER)
            }
        }
    }

    // Helpers that read settings from JSON. Each setting is looked up by its plain
    // key first and by its snake_case key second.

    private fun thirdPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        // Reads one spelling only: the camel key when present, otherwise the snake key.
        // getJSONArray runs before the list is replaced, so a value that is not an array only logs
        // and leaves documentTypes unchanged. Both branches repeat the same name table, so a new
        // type has to be added to each.
        val key = Keys.DOCUMENT_TYPES
        try {
            if (json.has(key.value)) {
                val array = json.getJSONArray(key.value)
                // Replaces rather than appends, so the JSON array alone defines the list,
                // discarding any entry the fallback in secondPartSettings added. An empty array
                // therefore leaves an empty list.
                settings.documentTypes = arrayListOf()
                for (it in 0 until array.length()) {
                    val value = array.getString(it)
                    // A mutable holder lets each lambda given to doIfEquals record a match. It
                    // starts at RECEIPT, which is what an unrecognised name keeps. Every
                    // comparison runs even after a match, but the names are distinct, so at most
                    // one assignment fires. Example: ["w2", "postcard"] becomes [W2, RECEIPT]. The
                    // Set...Type classes in this package have the same shape, a no-argument
                    // function writing one type into such a holder.
                    val documentType = Ref.ObjectRef<DocumentType>()
                    documentType.element = DocumentType.RECEIPT
                    doIfEquals(value, "receipt") {
                        documentType.element = DocumentType.RECEIPT
                    }
                    doIfEquals(value, "long_receipt") {
                        documentType.element = DocumentType.LONG_RECEIPT
                    }
                    doIfEquals(value, "any_document") {
                        documentType.element = DocumentType.ANY_DOCUMENT
                    }
                    doIfEquals(value, "credit_card") {
                        documentType.element = DocumentType.CREDIT_CARD
                    }
                    doIfEquals(value, "business_card") {
                        documentType.element = DocumentType.BUSINESS_CARD
                    }
                    doIfEquals(value, "check") {
                        documentType.element = DocumentType.CHECK
                    }
                    doIfEquals(value, "bill") {
                        documentType.element = DocumentType.BILL
                    }
                    doIfEquals(value, "code") {
                        documentType.element = DocumentType.CODE
                    }
                    doIfEquals(value, "other") {
                        documentType.element = DocumentType.OTHER
                    }
                    doIfEquals(value, "w2") {
                        documentType.element = DocumentType.W2
                    }
                    doIfEquals(value, "w9") {
                        documentType.element = DocumentType.W9
                    }
                    doIfEquals(value, "barcodes") {
                        documentType.element = DocumentType.BARCODES
                    }
                    doIfEquals(value, "bank_statements") {
                        documentType.element = DocumentType.BANK_STATEMENTS
                    }
                    doIfEquals(value, "insurance_card") {
                        documentType.element = DocumentType.INSURANCE_CARD
                    }
                    doIfEquals(value, "passport") {
                        documentType.element = DocumentType.PASSPORT
                    }
                    doIfEquals(value, "driver_license") {
                        documentType.element = DocumentType.DRIVER_LICENSE
                    }
                    doIfEquals(value, "nutrition_facts") {
                        documentType.element = DocumentType.NUTRITION_FACTS
                    }
                    doIfEquals(value, "shipping_label") {
                        documentType.element = DocumentType.SHIPPING_LABEL
                    }
                    // Duplicates are kept, so ["bill", "bill"] gives two BILL entries. If
                    // getString throws part way, the list has already been replaced and keeps only
                    // the types added before the failure.
                    settings.documentTypes?.add(documentType.element)
                }
            } else if (json.has(key.snakeValue)) {
                // Reached only when the camel key is absent, so an object carrying both spellings
                // uses the camel list alone.
                val array = json.getJSONArray(key.snakeValue)
                settings.documentTypes = arrayListOf()
                for (it in 0 until array.length()) {
                    val value = array.getString(it)
                    val documentType = Ref.ObjectRef<DocumentType>()
                    documentType.element = DocumentType.RECEIPT
                    doIfEquals(value, "receipt") {
                        documentType.element = DocumentType.RECEIPT
                    }
                    doIfEquals(value, "long_receipt") {
                        documentType.element = DocumentType.LONG_RECEIPT
                    }
                    doIfEquals(value, "any_document") {
                        documentType.element = DocumentType.ANY_DOCUMENT
                    }
                    doIfEquals(value, "credit_card") {
                        documentType.element = DocumentType.CREDIT_CARD
                    }
                    doIfEquals(value, "business_card") {
                        documentType.element = DocumentType.BUSINESS_CARD
                    }
                    doIfEquals(value, "check") {
                        documentType.element = DocumentType.CHECK
                    }
                    doIfEquals(value, "bill") {
                        documentType.element = DocumentType.BILL
                    }
                    doIfEquals(value, "code") {
                        documentType.element = DocumentType.CODE
                    }
                    doIfEquals(value, "other") {
                        documentType.element = DocumentType.OTHER
                    }
                    doIfEquals(value, "w2") {
                        documentType.element = DocumentType.W2
                    }
                    doIfEquals(value, "w9") {
                        documentType.element = DocumentType.W9
                    }
                    doIfEquals(value, "barcodes") {
                        documentType.element = DocumentType.BARCODES
                    }
                    doIfEquals(value, "bank_statements") {
                        documentType.element = DocumentType.BANK_STATEMENTS
                    }
                    doIfEquals(value, "insurance_card") {
                        documentType.element = DocumentType.INSURANCE_CARD
                    }
                    doIfEquals(value, "passport") {
                        documentType.element = DocumentType.PASSPORT
                    }
                    doIfEquals(value, "driver_license") {
                        documentType.element = DocumentType.DRIVER_LICENSE
                    }
                    doIfEquals(value, "nutrition_facts") {
                        documentType.element = DocumentType.NUTRITION_FACTS
                    }
                    doIfEquals(value, "shipping_label") {
                        documentType.element = DocumentType.SHIPPING_LABEL
                    }
                    settings.documentTypes?.add(documentType.element)
                }
            }
        } catch (e: Exception) {
            // Failures are logged at debug level and swallowed; initWithJsonObject carries on with
            // the next group, and no later group reads the document type list again.
            Log.d("JsonExt", "doIfHasArray(): ${e.message}")
        }
    }

    /**
     * Runs action only on an exact, case-sensitive match and returns nothing, so callers learn the
     * outcome through state captured by the lambda.
     */
    private fun doIfEquals(value: String, compared: String, action: () -> Unit) {
        if (value == compared) {
            action()
        }
    }

    /**
     * Each block is written out in full inside its own run scope, which lets every block declare
     * its own key without a name clash. When the camel key is present it is the only one read; if
     * that read throws, for example on an array where a Boolean is expected, the snake key is not
     * tried, the error is logged, the field keeps its value and the following blocks still run.
     */
    private fun fourPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        run {
            val key = Keys.DOC_DETECT_FILL_COLOR
            try {
                if (json.has(key.value)) {
                    // Android's getString coerces non-string values, so a number such as 5 is
                    // stored as the text "5"; the colour is not validated here.
                    settings.docDetectFillUIColor = json.getString(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.docDetectFillUIColor = json.getString(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasString(): ${e.message}")
            }
        }
        run {
            val key = Keys.DOC_DETECT_STROKE_COLOR
            try {
                if (json.has(key.value)) {
                    settings.docDetectStrokeUIColor = json.getString(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.docDetectStrokeUIColor = json.getString(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasString(): ${e.message}")
            }
        }
        run {
            val key = Keys.EMAIL_CC_IS_ON
            try {
                if (json.has(key.value)) {
                    // Android's getBoolean also coerces the strings "true" and "false" and throws
                    // for other values, which the catch below logs.
                    settings.emailCCIsOn = json.getBoolean(key.value)


                } else if (json.has(key.snakeValue)) {

                    settings.emailCCIsOn = json.getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }
        run {
            val key = Keys.EMAIL_CC_DOMAIN
            try {
                if (json.has(key.value)) {
                    settings.emailCCDomain = json.getString(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.emailCCDomain = json.getString(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasString(): ${e.message}")
            }
        }
        run {
            val key = Keys.EXTERNAL_ID
            try {
                if (json.has(key.value)) {
                    settings.externalId = json.getString(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.externalId = json.getString(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasString(): ${e.message}")
            }
        }
        run {
            val key = Keys.MANUAL_CROP_IS_ON
            try {
                if (json.has(key.value)) {
                    settings.manualCropIsOn = json.getBoolean(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.manualCropIsOn = json.getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }
        run {
            val key = Keys.NOTIFICATION_CHANNEL_NAME
            try {
                if (json.has(key.value)) {
                    settings.notificationChannelName = json.getString(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.notificationChannelName = json.getString(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasString(): ${e.message}")
            }
        }
        run {
            val key = Keys.FRAUD_DETECTION_IS_ON
            try {
                if (json.has(key.value)) {
                    settings.fraudDetectionIsOn = json.getBoolean(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.fraudDetectionIsOn = json.getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }

        run {
            // The five gallery settings follow one another; galleryIcon and
            // galleryMultipleSelectionIsOn start false and the other three true, and each is set
            // independently.
            val key = Keys.GALLERY_DOCUMENT_DETECTOR_IS_ON
            try {
                if (json.has(key.value)) {
                    settings.galleryDocumentDetectorIsOn = json.getBoolean(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.galleryDocumentDetectorIsOn = json.getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }
        run {
            val key = Keys.GALLERY_ICON
            try {
                if (json.has(key.value)) {
                    settings.galleryIcon = json.getBoolean(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.galleryIcon = json.getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }
        run {
            val key = Keys.GALLERY_IS_ON
            try {
                if (json.has(key.value)) {
                    settings.galleryIsOn = json.getBoolean(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.galleryIsOn = json.getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }
        run {
            val key = Keys.GALLERY_MULTIPLE_SELECTION_IS_ON
            try {
                if (json.has(key.value)) {
                    settings.galleryMultipleSelectionIsOn = json.getBoolean(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.galleryMultipleSelectionIsOn = json.getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }
        run {
            val key = Keys.GALLERY_OTHER_IS_ON
            try {
                if (json.has(key.value)) {
                    settings.galleryOtherIsOn = json.getBoolean(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.galleryOtherIsOn = json.getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }
        run {
            val key = Keys.GPU_IS_ON
            try {
                if (json.has(key.value)) {
                    settings.gpuIsOn = json.getBoolean(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.gpuIsOn = json.getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }
        // Copied as given; the next block reads anyDocumentType on its own, so a template and a
        // type are never checked against each other.
        run {
            val key = Keys.ANY_DOCUMENT_TEMPLATE
            try {
                if (json.has(key.value)) {
                    settings.anyDocumentTemplate = json.getString(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.anyDocumentTemplate = json.getString(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasString(): ${e.message}")
            }
        }
        run {
            val key = Keys.ANY_DOCUMENT_TYPE
            try {
                if (json.has(key.value)) {
                    // A present key always assigns, so an unrecognised name overwrites an earlier
                    // anyDocumentType with null; only an absent key keeps the previous value.
                    // Example: "health_care" gives HealthCare, "healthcare" gives null.
                    settings.anyDocumentType = AnyDocumentType.getType(json.getString(key.value))
                } else if (json.has(key.snakeValue)) {
                    settings.anyDocumentType = AnyDocumentType.getType(json.getString(key.snakeValue))
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasString(): ${e.message}")
            }
        }

        run {
            val key = Keys.APP_VERSION
            try {
                if (json.has(key.value)) {
                    // appVersion stays null until a key is present, and while null toJSONObject
                    // leaves it out.
                    settings.appVersion = json.getString(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.appVersion = json.getString(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasString(): ${e.message}")
            }
        }
        run {
            val key = Keys.IGNORE_REMOTE_SETTINGS
            try {
                if (json.has(key.value)) {
                    settings.ignoreRemoteSettings = json.getBoolean(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.ignoreRemoteSettings = json.getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }
        run {
            val key = Keys.IS_REACT_NATIVE
            try {
                if (json.has(key.value)) {
                    settings.isReactNative = json.getBoolean(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.isReactNative = json.getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }
        run {
            val key = Keys.IS_REIMBURSABLE
            try {
                if (json.has(key.value)) {
                    settings.isReimbursableDefault = json.getBoolean(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.isReimbursableDefault = json.getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }
        run {
            val key = Keys.IS_PRODUCTION
            try {
                if (json.has(key.value)) {
                    settings.isProduction = json.getBoolean(key.value)
                } else if (json.has(key.snakeValue)) {
                    settings.isProduction = json.getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }
    }

    // region ---> Fifth Part Settings

    // Reads each setting from the JSON object, accepting either the camel-case or the snake-case key.
    private fun JSONObject.fifthPartSettings(settings: TortavikLensSettings) {
        // Declared as a JSONObject extension, so the doIfHas calls inside resolve against the
        // receiver and take no json argument; the settings parameter remains the write target. The
        // dashed lines only group related keys.
        val locationServicesIsOnKeys = Keys.LOCATION_SERVICES_IS_ON
        doIfHasBoolean(locationServicesIsOnKeys.value, locationServicesIsOnKeys.snakeValue) { settings.locationServicesIsOn = it }

        val moreMenuIsOnKeys = Keys.MORE_MENU_IS_ON
        doIfHasBoolean(moreMenuIsOnKeys.value, moreMenuIsOnKeys.snakeValue) { settings.moreMenuIsOn = it }

        val moreSettingsMenuIsOnKeys = Keys.MORE_SETTINGS_MENU_IS_ON
        doIfHasBoolean(moreSettingsMenuIsOnKeys.value, moreSettingsMenuIsOnKeys.snakeValue) { settings.moreSettingsMenuIsOn = it }

        val multipleDocumentsIsOnKeys = Keys.MULTIPLE_DOCUMENTS_IS_ON
        doIfHasBoolean(multipleDocumentsIsOnKeys.value, multipleDocumentsIsOnKeys.snakeValue) { settings.multipleDocumentsIsOn = it }

        // multipleDocumentsIsOn and multiplePagesCaptureIsOn both start true and are read
        // separately, so one may be turned off while the other stays on.
        val multiplePagesCaptureIsOnKeys = Keys.MULTIPLE_PAGES_CAPTURE_IS_ON
        doIfHasBoolean(multiplePagesCaptureIsOnKeys.value, multiplePagesCaptureIsOnKeys.snakeValue) { settings.multiplePagesCaptureIsOn = it }

        // ------------------------------------------------------------------------------------------------------

        val originalImageMaxSizeInMBKeys = Keys.ORIGINAL_IMAGE_MAX_SIZE_IN_MB
        // The helper hands over a Double that toFloat narrows; 2.5 converts exactly, while 0.1
        // becomes the nearest Float. The nullable field receives a non-null value whenever this
        // runs.
        doIfHasDouble(originalImageMaxSizeInMBKeys.value, originalImageMaxSizeInMBKeys.snakeValue) { settings.originalImageMaxSizeInMB = it.toFloat() }

        val ocrRegexKeys = Keys.OCR_REGEX
        doIfHasString(ocrRegexKeys.value, ocrRegexKeys.snakeValue) { settings.ocrRegex = it }

        // ------------------------------------------------------------------------------------------------------

        val ocrViewCornerRadiusKeys = Keys.OCR_VIEW_CORNER_RADIUS
        // The OCR view dimensions and the package scan limit go through the Int reader and are
        // stored without any range check.
        doIfHasInt(ocrViewCornerRadiusKeys.value, ocrViewCornerRadiusKeys.snakeValue) { settings.ocrViewCornerRadius = it }

        val ocrViewHeightKeys = Keys.OCR_VIEW_HEIGHT
        doIfHasInt(ocrViewHeightKeys.value, ocrViewHeightKeys.snakeValue) { settings.ocrViewHeight = it }

        val ocrViewWidthKeys = Keys.OCR_VIEW_WIDTH
        doIfHasInt(ocrViewWidthKeys.value, ocrViewWidthKeys.snakeValue) { settings.ocrViewWidth = it }

        val packageMaxScansKeys = Keys.PACKAGE_MAX_SCANS
        doIfHasInt(packageMaxScansKeys.value, packageMaxScansKeys.snakeValue) { settings.packageMaxScans = it }

        // ------------------------------------------------------------------------------------------------------

        val parseAddressIsOnKeys = Keys.PARSE_ADDRESS_IS_ON
        doIfHasBoolean(parseAddressIsOnKeys.value, parseAddressIsOnKeys.snakeValue) { settings.parseAddressIsOn = it }

        val pdfFormatIsOnKeys = Keys.PDF_FORMAT_IS_ON
        doIfHasBoolean(pdfFormatIsOnKeys.value, pdfFormatIsOnKeys.snakeValue) { settings.pdfFormatIsOn = it }

        val pdfEditIsOnKeys = Keys.PDF_EDIT_IS_ON
        doIfHasBoolean(pdfEditIsOnKeys.value, pdfEditIsOnKeys.snakeValue) { settings.pdfEditIsOn = it }

        val pdfMaxSizeInMBKeys = Keys.PDF_MAX_SIZE_IN_MB
        // Unlike the original image limit above, the PDF limit is an Int, so the two size settings
        // are held in different number types.
        doIfHasInt(pdfMaxSizeInMBKeys.value, pdfMaxSizeInMBKeys.snakeValue) { settings.pdfMaxSizeInMB = it }

        val pdfPreviewIsOnKeys = Keys.PDF_PREVIEW_IS_ON
        doIfHasBoolean(pdfPreviewIsOnKeys.value, pdfPreviewIsOnKeys.snakeValue) { settings.pdfPreviewIsOn = it }

        // ------------------------------------------------------------------------------------------------------

        val primaryColorKeys = Keys.PRIMARY_COLOR
        doIfHasString(primaryColorKeys.value, primaryColorKeys.snakeValue) { settings.primaryColor = it }

        val primaryDarkColorKeys = Keys.PRIMARY_DARK_COLOR
        doIfHasString(primaryDarkColorKeys.value, primaryDarkColorKeys.snakeValue) { settings.primaryDarkColor = it }
    }

    // Reads each setting from the JSON object, trying the key's value first and then its snake-case form.
    private fun JSONObject.sixthPartSettings(settings: TortavikLensSettings) {
        // This group passes value and snakeValue directly, the same pair fifthPartSettings passes
        // through named locals.
        doIfHasBoolean(Keys.ROTATE_DOC_IS_ON.value, Keys.ROTATE_DOC_IS_ON.snakeValue) {
            settings.rotateDocIsOn = it
        }
        doIfHasBoolean(Keys.RETURN_STITCHED_PDF.value, Keys.RETURN_STITCHED_PDF.snakeValue) {
            settings.returnStitchedPDF = it
        }
        doIfHasBoolean(Keys.SAVE_LOGS_IS_ON.value, Keys.SAVE_LOGS_IS_ON.snakeValue) {
            settings.saveLogsIsOn = it
        }
        doIfHasString(Keys.SECONDARY_COLOR.value, Keys.SECONDARY_COLOR.snakeValue) {
            settings.secondaryColor = it
        }
        doIfHasString(Keys.SECONDARY_DARK_COLOR.value, Keys.SECONDARY_DARK_COLOR.snakeValue) {
            settings.secondaryDarkColor = it
        }
        doIfHasBoolean(Keys.SHARE_LOGS_IS_ON.value, Keys.SHARE_LOGS_IS_ON.snakeValue) {
            settings.shareLogsIsOn = it
        }
        doIfHasBoolean(Keys.SHOW_BROWSER_BUTTON.value, Keys.SHOW_BROWSER_BUTTON.snakeValue) {
            settings.showBrowserButton = it
        }
        // The stitch settings read in this group, stitchIsOn, showStitchCounterNumber,
        // stitchOtherIsOn and stitchTitleIsOn, use separate keys, so each can be set without the
        // others.
        doIfHasBoolean(Keys.STITCH_IS_ON.value, Keys.STITCH_IS_ON.snakeValue) {
            settings.stitchIsOn = it
        }
        doIfHasBoolean(Keys.SHOW_STITCH_COUNTER_NUMBER.value, Keys.SHOW_STITCH_COUNTER_NUMBER.snakeValue) {
            settings.showStitchCounterNumber = it
        }
        doIfHasBoolean(Keys.SHOW_DOCUMENT_TYPES.value, Keys.SHOW_DOCUMENT_TYPES.snakeValue) {
            settings.showDocumentTypes = it
        }
        doIfHasInt(Keys.SHOW_GUIDE_COUNTER.value, Keys.SHOW_GUIDE_COUNTER.snakeValue) {
            settings.showGuideCounter = it
        }
        doIfHasBoolean(Keys.SHOW_LCD_NOT_ALLOWED.value, Keys.SHOW_LCD_NOT_ALLOWED.snakeValue) {
            settings.showLCDIsNotAllowed = it
        }
        // Narrowed from Double with toFloat, the same way as originalImageMaxSizeInMB in
        // fifthPartSettings.
        doIfHasDouble(Keys.STITCHED_PDF_PIXEL_DENSITY_MULTIPLIER.value, Keys.STITCHED_PDF_PIXEL_DENSITY_MULTIPLIER.snakeValue) {
            settings.stitchedPDFPixelDensityMultiplier = it.toFloat()
        }
        doIfHasBoolean(Keys.STITCH_OTHER_IS_ON.value, Keys.STITCH_OTHER_IS_ON.snakeValue) {
            settings.stitchOtherIsOn = it
        }
        doIfHasBoolean(Keys.STITCH_TITLE_IS_ON.value, Keys.STITCH_TITLE_IS_ON.snakeValue) {
            settings.stitchTitleIsOn = it
        }
        doIfHasBoolean(Keys.SUBMIT_WITHOUT_CLOSE.value, Keys.SUBMIT_WITHOUT_CLOSE.snakeValue) {
            settings.submitWithoutClose = it
        }
        doIfHasBoolean(Keys.SWITCH_CAMERA.value, Keys.SWITCH_CAMERA.snakeValue) {
            settings.switchCameraIsOn = it
        }
        // Only the light background is read here; the dark background is read in ninthPartSettings
        // and the border and font colours in seventhPartSettings, so the submit button settings
        // are spread over three groups.
        doIfHasString(Keys.SUBMIT_BUTTON_BACKGROUND_COLOR.value, Keys.SUBMIT_BUTTON_BACKGROUND_COLOR.snakeValue) {
            settings.submitButtonBackgroundColor = it
        }
    }

    // region EXTENSIONS

    // Reads the submit button, tag, font, toolbar, zoom and dialog colour settings into the given
    // settings. Each value is read under its key value, then under its snake-case key.
    private fun JSONObject.seventhPartSettings(settings: TortavikLensSettings)
    {
        // This group passes the Keys entry itself to the JSONObject helpers instead of its two
        // names.
        doIfHasString(Keys.SUBMIT_BUTTON_BORDER_COLOR) {
            settings.submitButtonBorderColor = it
        }
        doIfHasInt(Keys.SUBMIT_BUTTON_CORNER_RADIUS) {
            settings.submitButtonCornerRadius = it
        }
        doIfHasString(Keys.SUBMIT_BUTTON_FONT_COLOR) {
            settings.submitButtonFontColor = it
        }
        doIfHasArray(Keys.TAGS) {
            // Maps each index to its string and wraps the result in a new ArrayList, replacing the
            // old tags; an empty array gives an empty list, which toJSONObject writes back as an
            // empty array.
            settings.tags = ArrayList((0 until it.length()).map { i -> it.getString(i) })
        }
        doIfHasString(Keys.TEXT_FONT) {
            settings.textFont = it
        }
        doIfHasString(Keys.TITLE_FONT) {
            settings.titleFont = it
        }
        doIfHasString(Keys.TOOLBAR_ICONS_COLOR) {
            settings.toolbarIconsColor = it
        }
        doIfHasString(Keys.TOOLBAR_ICONS_DARK_COLOR) {
            settings.toolbarIconsDarkColor = it
        }
        doIfHasBoolean(Keys.ZOOM_IS_ON) {
            settings.zoomIsOn = it
        }
        // The dialog colours are read one by one, light and dark separately, so JSON may set
        // either variant alone.
        doIfHasString(Keys.DIALOG_MESSAGE_COLOR) {
            settings.dialogMessageColor = it
        }
        doIfHasString(Keys.DIALOG_MESSAGE_COLOR_DARK) {
            settings.dialogMessageColorDark = it
        }
        doIfHasString(Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR) {
            settings.dialogRightButtonTextColor = it
        }
        doIfHasString(Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR_DARK) {
            settings.dialogRightButtonTextColorDark = it
        }
        doIfHasString(Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR) {
            settings.dialogLeftButtonTextColor = it
        }
        doIfHasString(Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR_DARK) {
            settings.dialogLeftButtonTextColorDark = it
        }
        doIfHasString(Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR) {
            settings.dialogRightButtonBackgroundColor = it
        }
        doIfHasString(Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR_DARK) {
            settings.dialogRightButtonBackgroundColorDark = it
        }
    }

    // endregion

    // Each setting is read from the camel-case key first and, if that is absent, from the
    // snake-case key. Read errors are logged and the setting is left unchanged.
    private fun eighthPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        // One try per setting keeps a bad value for one key from stopping the rest. As in
        // fourPartSettings, a camel key that is present but unreadable means the snake key is
        // never tried.
        try {
            if (json.has(Keys.DOCUMENT_TYPES_TEXT_COLOR.value)) {
                settings.documentTypesTextColor = json.getString(Keys.DOCUMENT_TYPES_TEXT_COLOR.value)
            } else if (json.has(Keys.DOCUMENT_TYPES_TEXT_COLOR.snakeValue)) {
                settings.documentTypesTextColor = json.getString(Keys.DOCUMENT_TYPES_TEXT_COLOR.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
        try {
            if (json.has(Keys.BARCODE_EXTRACTION_IS_ON.value)) {
                settings.barcodeExtractionIsOn = json.getBoolean(Keys.BARCODE_EXTRACTION_IS_ON.value)
            } else if (json.has(Keys.BARCODE_EXTRACTION_IS_ON.snakeValue)) {
                settings.barcodeExtractionIsOn = json.getBoolean(Keys.BARCODE_EXTRACTION_IS_ON.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.WEBHOOK_IS_ON.value)) {
                settings.webhookIsOn = json.getBoolean(Keys.WEBHOOK_IS_ON.value)
            } else if (json.has(Keys.WEBHOOK_IS_ON.snakeValue)) {
                settings.webhookIsOn = json.getBoolean(Keys.WEBHOOK_IS_ON.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.AUTO_CROP_BROWSER_IS_ON.value)) {
                settings.autoCropBrowserIsOn = json.getBoolean(Keys.AUTO_CROP_BROWSER_IS_ON.value)
            } else if (json.has(Keys.AUTO_CROP_BROWSER_IS_ON.snakeValue)) {
                settings.autoCropBrowserIsOn = json.getBoolean(Keys.AUTO_CROP_BROWSER_IS_ON.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.CHECK_BACK_IS_REQUIRED.value)) {
                settings.checksBackIsRequired = json.getBoolean(Keys.CHECK_BACK_IS_REQUIRED.value)
            } else if (json.has(Keys.CHECK_BACK_IS_REQUIRED.snakeValue)) {
                settings.checksBackIsRequired = json.getBoolean(Keys.CHECK_BACK_IS_REQUIRED.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.SHOW_NO_DOCUMENT_DETECTED_WARNING.value)) {
                settings.showNoDocumentDetectedWarning = json.getBoolean(Keys.SHOW_NO_DOCUMENT_DETECTED_WARNING.value)
            } else if (json.has(Keys.SHOW_NO_DOCUMENT_DETECTED_WARNING.snakeValue)) {
                settings.showNoDocumentDetectedWarning = json.getBoolean(Keys.SHOW_NO_DOCUMENT_DETECTED_WARNING.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.AUTO_DELETE_LOCAL_RESOURCES_AFTER_PROCESSING.value)) {
                settings.autoDeleteLocalResourcesAfterProcessing =
                    json.getBoolean(Keys.AUTO_DELETE_LOCAL_RESOURCES_AFTER_PROCESSING.value)
            } else if (json.has(Keys.AUTO_DELETE_LOCAL_RESOURCES_AFTER_PROCESSING.snakeValue)) {
                settings.autoDeleteLocalResourcesAfterProcessing =
                    json.getBoolean(Keys.AUTO_DELETE_LOCAL_RESOURCES_AFTER_PROCESSING.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.GLARE_DETECTION_IS_ON.value)) {
                settings.glareDetectionIsOn = json.getBoolean(Keys.GLARE_DETECTION_IS_ON.value)
            } else if (json.has(Keys.GLARE_DETECTION_IS_ON.snakeValue)) {
                settings.glareDetectionIsOn = json.getBoolean(Keys.GLARE_DETECTION_IS_ON.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.HIGH_QUALITY_THUMBNAIL.value)) {
                settings.highQualityThumbnail = json.getBoolean(Keys.HIGH_QUALITY_THUMBNAIL.value)
            } else if (json.has(Keys.HIGH_QUALITY_THUMBNAIL.snakeValue)) {
                settings.highQualityThumbnail = json.getBoolean(Keys.HIGH_QUALITY_THUMBNAIL.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.NO_COMPRESS_ON_WIFI.value)) {
                settings.noCompressOnWifi = json.getBoolean(Keys.NO_COMPRESS_ON_WIFI.value)
            } else if (json.has(Keys.NO_COMPRESS_ON_WIFI.snakeValue)) {
                settings.noCompressOnWifi = json.getBoolean(Keys.NO_COMPRESS_ON_WIFI.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            // The three auto tag flags read here and autoTagSource, read in firstPartSettings, are
            // independent and all start false.
            if (json.has(Keys.AUTO_TAG_DEVICE_ID.value)) {
                settings.autoTagDeviceId = json.getBoolean(Keys.AUTO_TAG_DEVICE_ID.value)
            } else if (json.has(Keys.AUTO_TAG_DEVICE_ID.snakeValue)) {
                settings.autoTagDeviceId = json.getBoolean(Keys.AUTO_TAG_DEVICE_ID.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.AUTO_TAG_LENS_VERSION.value)) {
                settings.autoTagLensVersion = json.getBoolean(Keys.AUTO_TAG_LENS_VERSION.value)
            } else if (json.has(Keys.AUTO_TAG_LENS_VERSION.snakeValue)) {
                settings.autoTagLensVersion = json.getBoolean(Keys.AUTO_TAG_LENS_VERSION.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.AUTO_TAG_PLATFORM.value)) {
                settings.autoTagPlatform = json.getBoolean(Keys.AUTO_TAG_PLATFORM.value)
            } else if (json.has(Keys.AUTO_TAG_PLATFORM.snakeValue)) {
                settings.autoTagPlatform = json.getBoolean(Keys.AUTO_TAG_PLATFORM.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.USES_ALTERNATIVE_OCR_MODEL.value)) {
                settings.usesAlternativeOCRModel = json.getBoolean(Keys.USES_ALTERNATIVE_OCR_MODEL.value)
            } else if (json.has(Keys.USES_ALTERNATIVE_OCR_MODEL.snakeValue)) {
                settings.usesAlternativeOCRModel = json.getBoolean(Keys.USES_ALTERNATIVE_OCR_MODEL.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.ENABLE_SCREENSHOTS.value)) {
                settings.enableScreenshots = json.getBoolean(Keys.ENABLE_SCREENSHOTS.value)
            } else if (json.has(Keys.ENABLE_SCREENSHOTS.snakeValue)) {
                settings.enableScreenshots = json.getBoolean(Keys.ENABLE_SCREENSHOTS.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
    }

    /**
     * Declares JSONException, but each getString and getBoolean here sits in a try that catches
     * Exception, and the info button block, outside any try, calls get only after has has found
     * the key.
     */
    @Throws(JSONException::class)
    private fun ninthPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        try {
            if (json.has(Keys.DOCUMENT_TYPES_TEXT_COLOR_DARK.value)) {
                settings.documentTypesTextColorDark = json.getString(Keys.DOCUMENT_TYPES_TEXT_COLOR_DARK.value)
            } else if (json.has(Keys.DOCUMENT_TYPES_TEXT_COLOR_DARK.snakeValue)) {
                settings.documentTypesTextColorDark = json.getString(Keys.DOCUMENT_TYPES_TEXT_COLOR_DARK.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
        try {
            // The dark submit button colours start from literals of their own, not from the
            // companion constants, and are read only here, so sending a light colour elsewhere
            // leaves them unchanged.
            if (json.has(Keys.SUBMIT_BUTTON_BACKGROUND_COLOR_DARK.value)) {
                settings.submitButtonBackgroundColorDark = json.getString(Keys.SUBMIT_BUTTON_BACKGROUND_COLOR_DARK.value)
            } else if (json.has(Keys.SUBMIT_BUTTON_BACKGROUND_COLOR_DARK.snakeValue)) {
                settings.submitButtonBackgroundColorDark = json.getString(Keys.SUBMIT_BUTTON_BACKGROUND_COLOR_DARK.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
        try {
            if (json.has(Keys.SUBMIT_BUTTON_BORDER_COLOR_DARK.value)) {
                settings.submitButtonBorderColorDark = json.getString(Keys.SUBMIT_BUTTON_BORDER_COLOR_DARK.value)
            } else if (json.has(Keys.SUBMIT_BUTTON_BORDER_COLOR_DARK.snakeValue)) {
                settings.submitButtonBorderColorDark = json.getString(Keys.SUBMIT_BUTTON_BORDER_COLOR_DARK.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
        try {
            if (json.has(Keys.SUBMIT_BUTTON_FONT_COLOR_DARK.value)) {
                settings.submitButtonFontColorDark = json.getString(Keys.SUBMIT_BUTTON_FONT_COLOR_DARK.value)
            } else if (json.has(Keys.SUBMIT_BUTTON_FONT_COLOR_DARK.snakeValue)) {
                settings.submitButtonFontColorDark = json.getString(Keys.SUBMIT_BUTTON_FONT_COLOR_DARK.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
        try {
            // The dark fill colour is read here and the light one in fourPartSettings; both start
            // from the same literal but change independently.
            if (json.has(Keys.DOC_DETECT_FILL_COLOR_DARK.value)) {
                settings.docDetectFillUIColorDark = json.getString(Keys.DOC_DETECT_FILL_COLOR_DARK.value)
            } else if (json.has(Keys.DOC_DETECT_FILL_COLOR_DARK.snakeValue)) {
                settings.docDetectFillUIColorDark = json.getString(Keys.DOC_DETECT_FILL_COLOR_DARK.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
        try {
            if (json.has(Keys.DOC_DETECT_STROKE_COLOR_DARK.value)) {
                settings.docDetectStrokeUIColorDark = json.getString(Keys.DOC_DETECT_STROKE_COLOR_DARK.value)
            } else if (json.has(Keys.DOC_DETECT_STROKE_COLOR_DARK.snakeValue)) {
                settings.docDetectStrokeUIColorDark = json.getString(Keys.DOC_DETECT_STROKE_COLOR_DARK.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
        try {
            if (json.has(Keys.BACKGROUND_COLOR_CONFIRMATION.value)) {
                settings.backgroundColorConfirmationScreen = json.getString(Keys.BACKGROUND_COLOR_CONFIRMATION.value)
            } else if (json.has(Keys.BACKGROUND_COLOR_CONFIRMATION.snakeValue)) {
                settings.backgroundColorConfirmationScreen = json.getString(Keys.BACKGROUND_COLOR_CONFIRMATION.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
        try {
            if (json.has(Keys.BACKGROUND_DARK_COLOR_CONFIRMATION.value)) {
                settings.backgroundDarkColorConfirmationScreen =
                    json.getString(Keys.BACKGROUND_DARK_COLOR_CONFIRMATION.value)
            } else if (json.has(Keys.BACKGROUND_DARK_COLOR_CONFIRMATION.snakeValue)) {
                settings.backgroundDarkColorConfirmationScreen =
                    json.getString(Keys.BACKGROUND_DARK_COLOR_CONFIRMATION.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
        // Only a Fragment value replaces the current info button; anything else is ignored.
        if (json.has(Keys.SHOW_INFO_BUTTON.value)) {
            // as? gives null for any value that is not a Fragment, such as a string from parsed
            // text, and showInfoButton then keeps its value. Because of the else if, a
            // non-Fragment under the camel key stops the snake key from being tried.
            val fragment = json.get(Keys.SHOW_INFO_BUTTON.value) as? Fragment
            if (fragment != null) {
                settings.showInfoButton = fragment
            }
        } else if (json.has(Keys.SHOW_INFO_BUTTON.snakeValue)) {
            val fragment = json.get(Keys.SHOW_INFO_BUTTON.snakeValue) as? Fragment
            if (fragment != null) {
                settings.showInfoButton = fragment
            }
        }
        try {
            if (json.has(Keys.TRY_AGAIN_LIGHT_IS_ON.value)) {
                settings.tryAgainLightIsOn = json.getBoolean(Keys.TRY_AGAIN_LIGHT_IS_ON.value)
            } else if (json.has(Keys.TRY_AGAIN_LIGHT_IS_ON.snakeValue)) {
                settings.tryAgainLightIsOn = json.getBoolean(Keys.TRY_AGAIN_LIGHT_IS_ON.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.FONT.value)) {
                // font keeps its previous value on a missing key or a failed read, and getString
                // coerces a number into text here as well.
                settings.font = json.getString(Keys.FONT.value)
            } else if (json.has(Keys.FONT.snakeValue)) {
                settings.font = json.getString(Keys.FONT.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
        try {
            if (json.has(Keys.FORCE_LANDSCAPE_IMAGE.value)) {
                settings.forceLandscapeImage = json.getBoolean(Keys.FORCE_LANDSCAPE_IMAGE.value)
            } else if (json.has(Keys.FORCE_LANDSCAPE_IMAGE.snakeValue)) {
                settings.forceLandscapeImage = json.getBoolean(Keys.FORCE_LANDSCAPE_IMAGE.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
        try {
            if (json.has(Keys.DEVICE_USER_UUID.value)) {
                settings.deviceUserUuid = json.getString(Keys.DEVICE_USER_UUID.value)
            } else if (json.has(Keys.DEVICE_USER_UUID.snakeValue)) {
                settings.deviceUserUuid = json.getString(Keys.DEVICE_USER_UUID.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
    }

    // Writes the current settings into a JSON object keyed by the Keys values.
    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        // Builds a new JSONObject on each call with every setting under its camel-case name.
        // Android's JSONObject.put removes the mapping when the value is null, so null fields such
        // as appVersion, ocrRegex or brandImage are missing from the result rather than written as
        // JSON null. put also rejects NaN and infinite numbers with JSONException, so such a value
        // in autoCaptureMarginRatio, originalImageMaxSizeInMB or stitchedPDFPixelDensityMultiplier
        // makes this method throw.
        return JSONObject().apply {
            put(Keys.ACCENT_COLOR.value, accentColor)
            put(Keys.ACCENT_DARK_COLOR.value, accentDarkColor)
            put(Keys.AFTER_SCAN_CLOSE_CAMERA_IS_ON.value, afterScanCloseCameraIsOn)
            put(Keys.ALERT_SHEET_STYLE_IS_ON.value, alertSheetStyleIsOn)
            put(Keys.ALLOW_SUBMIT_LOW_QUALITY_DOC_IS_ON.value, allowSubmitLowQualityDocsIsOn)
            put(Keys.ALLOW_SUBMIT_UNDETECTED_DOC_IS_ON.value, allowSubmitUndetectedDocsIsOn)
            put(Keys.ANY_DOCUMENT_TEMPLATE.value, anyDocumentTemplate)
            // A null type is written as an empty string, which AnyDocumentType.getType maps back
            // to null on reading.
            put(Keys.ANY_DOCUMENT_TYPE.value, anyDocumentType?.key ?: "")
            put(Keys.APP_VERSION.value, appVersion)
            put(Keys.AUTO_CAPTURE_FRAME_CONFIDENCE.value, autoCaptureFrameConfidence)
            put(Keys.AUTO_CAPTURE_MARGIN_RATIO.value, autoCaptureMarginRatio)
            put(Keys.AUTO_CAPTURE_IS_ON.value, autoCaptureIsOn)
            put(Keys.AUTO_CAPTURE_OTHER_IS_ON.value, autoCaptureOtherIsOn)
            put(Keys.AUTO_CROP_BROWSER_IS_ON.value, autoCropBrowserIsOn)
            put(Keys.AUTO_CROP_GALLERY_IS_ON.value, autoCropGalleryIsOn)
            put(Keys.AUTO_DELETE_AFTER_PROCESSING.value, autoDeleteAfterProcessing)
            put(Keys.AUTO_DELETE_LOCAL_RESOURCES_AFTER_PROCESSING.value, autoDeleteLocalResourcesAfterProcessing)
            put(Keys.AUTO_DOC_DETECTION_AND_CROP_IS_ON.value, autoDocDetectionAndCropIsOn)
            put(Keys.AUTO_LIGHT_DETECTION_IS_ON.value, autoLightDetectionIsOn)
            put(Keys.AUTO_ROTATE_IS_ON.value, autoRotateIsOn)
            put(Keys.AUTO_SKEW_CORRECTION_IS_ON.value, autoSkewCorrectionIsOn)
            put(Keys.AUTO_SUBMIT_DOCUMENT_ON_CAPTURE.value, autoSubmitDocumentOnCapture)
            put(Keys.AUTO_TAG_DEVICE_ID.value, autoTagDeviceId)
            put(Keys.AUTO_TAG_LENS_VERSION.value, autoTagLensVersion)
            put(Keys.AUTO_TAG_PLATFORM.value, autoTagPlatform)
            put(Keys.AUTO_TAG_SOURCE.value, autoTagSource)
            put(Keys.BACKGROUND_COLOR_CONFIRMATION.value, backgroundColorConfirmationScreen)
            put(Keys.BACKGROUND_DARK_COLOR_CONFIRMATION.value, backgroundDarkColorConfirmationScreen)
            put(Keys.BACK_UP_DOCS_TO_GALLERY.value, backupDocsToGallery)
            put(Keys.BARCODE_EXTRACTION_IS_ON.value, barcodeExtractionIsOn)
            put(Keys.BLUR_DETECTION_IN_AUTOCAPTURE_IS_ON.value, blurDetectionInAutocaptureIsOn)
            put(Keys.BLUR_DETECTION_IS_ON.value, blurDetectionIsOn)
            put(Keys.BOOST_MODE_IS_ON.value, boostModeIsOn)
            put(Keys.BOUNDING_BOXES_IS_ON.value, boundingBoxesIsOn)
            put(Keys.BRAND_IMAGE.value, brandImage)
            put(Keys.BROWSE_DOCUMENT_DETECTOR_IS_ON.value, browseDocumentDetectorIsOn)
            put(Keys.BROWSE_IS_ON.value, browseIsOn)
            put(Keys.BROWSE_OTHER_IS_ON.value, browseOtherIsOn)
            put(Keys.BUTTON_FONT.value, buttonFont)
            put(Keys.BUTTON_FONT_SIZE.value, buttonFontSize)
            put(Keys.BUTTON_FULL_WIDTH.value, buttonFullWidth)
            put(Keys.BUTTON_HEIGHT.value, buttonHeight)
            put(Keys.BUTTON_HORIZONTAL_PADDING.value, buttonHorizontalPadding)
            put(Keys.BUTTON_TOP_PADDING.value, buttonTopPadding)
            // Stored as the enum constant itself, not a string; creditCardAutoCaptureMode and
            // defaultSelectedDocumentType below are stored the same way.
            put(Keys.CAMERA_PROCESSING_MODE.value, cameraProcessingMode)
            // The cast picks JSONArray's Collection constructor for the nullable list; tags and
            // documentTypes instead substitute a one-element list when null.
            put(Keys.CATEGORIES.value, JSONArray(categories as Collection<*>?))
            put(Keys.CHECK_SEQUENCE_MODE.value, checkSequenceMode)
            put(Keys.CHECK_BACK_IS_ON.value, checksBackIsOn)
            put(Keys.CHECK_BACK_IS_REQUIRED.value, checksBackIsRequired)
            put(Keys.CLEAN_BORDER_IS_ON.value, cleanBorderIsOn)
            put(Keys.CLOSE_CAMERA_ON_SUBMIT.value, closeCameraOnSubmit)
            put(Keys.COMPUTE_IS_ON.value, computeIsOn)
            put(Keys.CONFIDENCE_DETAILS_IS_ON.value, confidenceDetailsIsOn)
            put(Keys.CREDIT_CARD_AUTO_CAPTURE_MODE.value, creditCardAutoCaptureMode)
            put(Keys.CREDIT_CARD_MARGIN_BOTTOM.value, creditCardMarginBottom)
            put(Keys.CREDIT_CARD_MARGIN_TOP.value, creditCardMarginTop)
            // This value is computed by the extractionEngine getter each time the object is built
            // rather than read from a stored field.
            put(Keys.DATA_EXTRACTION_ENGINE.value, extractionEngine)
            put(Keys.DEFAULT_SELECTED_DOCUMENT_TYPE.value, defaultSelectedDocumentType)
            put(Keys.DETECT_BLUR_RESPONSE_IS_ON.value, detectBlurResponseIsOn)
            put(Keys.DEWARPING_IS_ON.value, dewarpingIsOn)
            put(Keys.DEVICE_USER_UUID.value, deviceUserUuid)
            put(Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR.value, dialogLeftButtonTextColor)
            put(Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR_DARK.value, dialogLeftButtonTextColorDark)
            put(Keys.DIALOG_MESSAGE_COLOR.value, dialogMessageColor)
            put(Keys.DIALOG_MESSAGE_COLOR_DARK.value, dialogMessageColorDark)
            put(Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR.value, dialogRightButtonBackgroundColor)
            put(Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR_DARK.value, dialogRightButtonBackgroundColorDark)
            put(Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR.value, dialogRightButtonTextColor)
            put(Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR_DARK.value, dialogRightButtonTextColorDark)
            put(Keys.DICTATE_IS_ON.value, dictateIsOn)
            put(Keys.DOC_DETECT_FILL_COLOR.value, docDetectFillUIColor)
            put(Keys.DOC_DETECT_FILL_COLOR_DARK.value, docDetectFillUIColorDark)
            put(Keys.DOC_DETECT_STROKE_COLOR.value, docDetectStrokeUIColor)
            put(Keys.DOC_DETECT_STROKE_COLOR_DARK.value, docDetectStrokeUIColorDark)
            // Each type contributes its value property, in list order. A null list is written as
            // an array holding one empty string, while an empty list is written as an empty array.
            put(Keys.DOCUMENT_TYPES.value, JSONArray(documentTypes?.map { it.value } ?: arrayListOf("")))
            put(Keys.DOCUMENT_TYPES_TEXT_COLOR.value, documentTypesTextColor)
            put(Keys.DOCUMENT_TYPES_TEXT_COLOR_DARK.value, documentTypesTextColorDark)
            put(Keys.EMAIL_CC_DOMAIN.value, emailCCDomain)
            put(Keys.EMAIL_CC_IS_ON.value, emailCCIsOn)
            put(Keys.ENABLE_SCREENSHOTS.value, enableScreenshots)
            put(Keys.EXTERNAL_ID.value, externalId)
            put(Keys.FONT.value, font)
            put(Keys.FORCE_LANDSCAPE_IMAGE.value, forceLandscapeImage)
            put(Keys.FRAUD_DETECTION_IS_ON.value, fraudDetectionIsOn)
            put(Keys.GALLERY_DOCUMENT_DETECTOR_IS_ON.value, galleryDocumentDetectorIsOn)
            put(Keys.GALLERY_ICON.value, galleryIcon)
            put(Keys.GALLERY_IS_ON.value, galleryIsOn)
            put(Keys.GALLERY_MULTIPLE_SELECTION_IS_ON.value, galleryMultipleSelectionIsOn)
            put(Keys.GALLERY_OTHER_IS_ON.value, galleryOtherIsOn)
            put(Keys.GLARE_DETECTION_IS_ON.value, glareDetectionIsOn)
            put(Keys.HIGH_QUALITY_THUMBNAIL.value, highQualityThumbnail)
            put(Keys.GPU_IS_ON.value, gpuIsOn)
            put(Keys.IS_PRODUCTION.value, isProduction)
            put(Keys.IGNORE_REMOTE_SETTINGS.value, ignoreRemoteSettings)
            put(Keys.IS_REACT_NATIVE.value, isReactNative)
            put(Keys.IS_REIMBURSABLE.value, isReimbursableDefault)
            put(Keys.LOCATION_SERVICES_IS_ON.value, locationServicesIsOn)
            put(Keys.MANUAL_CROP_IS_ON.value, manualCropIsOn)
            put(Keys.MORE_MENU_IS_ON.value, moreMenuIsOn)
            put(Keys.MORE_SETTINGS_MENU_IS_ON.value, moreSettingsMenuIsOn)
            put(Keys.MULTIPLE_DOCUMENTS_IS_ON.value, multipleDocumentsIsOn)
            put(Keys.MULTIPLE_PAGES_CAPTURE_IS_ON.value, multiplePagesCaptureIsOn)
            put(Keys.NO_COMPRESS_ON_WIFI.value, noCompressOnWifi)
            put(Keys.NOTIFICATION_CHANNEL_NAME.value, notificationChannelName)
            put(Keys.OCR_REGEX.value, ocrRegex)
            put(Keys.OCR_VIEW_CORNER_RADIUS.value, ocrViewCornerRadius)
            put(Keys.OCR_VIEW_HEIGHT.value, ocrViewHeight)
            put(Keys.OCR_VIEW_WIDTH.value, ocrViewWidth)
            put(Keys.ORIGINAL_IMAGE_MAX_SIZE_IN_MB.value, originalImageMaxSizeInMB)
            put(Keys.PACKAGE_MAX_SCANS.value, packageMaxScans)
            put(Keys.PARSE_ADDRESS_IS_ON.value, parseAddressIsOn)
            put(Keys.PDF_FORMAT_IS_ON.value, pdfFormatIsOn)
            put(Keys.PDF_EDIT_IS_ON.value, pdfEditIsOn)
            put(Keys.PDF_MAX_SIZE_IN_MB.value, pdfMaxSizeInMB)
            put(Keys.PDF_PREVIEW_IS_ON.value, pdfPreviewIsOn)
            put(Keys.PRIMARY_COLOR.value, primaryColor)
            put(Keys.PRIMARY_DARK_COLOR.value, primaryDarkColor)
            put(Keys.RETURN_STITCHED_PDF.value, returnStitchedPDF)
            put(Keys.ROTATE_DOC_IS_ON.value, rotateDocIsOn)
            put(Keys.SAVE_LOGS_IS_ON.value, saveLogsIsOn)
            put(Keys.SECONDARY_COLOR.value, secondaryColor)
            put(Keys.SECONDARY_DARK_COLOR.value, secondaryDarkColor)
            put(Keys.SHARE_LOGS_IS_ON.value, shareLogsIsOn)
            put(Keys.SHOW_BROWSER_BUTTON.value, showBrowserButton)
            put(Keys.SHOW_DOCUMENT_TYPES.value, showDocumentTypes)
            put(Keys.SHOW_GUIDE_COUNTER.value, showGuideCounter)
            // Puts the Fragment object itself; it survives only while this JSONObject stays in
            // memory, since converting it to text and parsing it again yields a string, which
            // ninthPartSettings ignores.
            put(Keys.SHOW_INFO_BUTTON.value, showInfoButton)
            put(Keys.SHOW_LCD_NOT_ALLOWED.value, showLCDIsNotAllowed)
            put(Keys.SHOW_NO_DOCUMENT_DETECTED_WARNING.value, showNoDocumentDetectedWarning)
            put(Keys.SOFT_BINARIZATION_IS_ON.value, softBinarizationIsOn)
            put(Keys.SHOW_STITCH_COUNTER_NUMBER.value, showStitchCounterNumber)
            put(Keys.STITCH_IS_ON.value, stitchIsOn)
            // Written as the Float value itself, or left out while null.
            put(Keys.STITCHED_PDF_PIXEL_DENSITY_MULTIPLIER.value, stitchedPDFPixelDensityMultiplier)
            put(Keys.STITCH_OTHER_IS_ON.value, stitchOtherIsOn)
            put(Keys.STITCH_TITLE_IS_ON.value, stitchTitleIsOn)
            put(Keys.SUBMIT_BUTTON_BACKGROUND_COLOR.value, submitButtonBackgroundColor)
            put(Keys.SUBMIT_BUTTON_BACKGROUND_COLOR_DARK.value, submitButtonBackgroundColorDark)
            put(Keys.SUBMIT_BUTTON_BORDER_COLOR.value, submitButtonBorderColor)
            put(Keys.SUBMIT_BUTTON_BORDER_COLOR_DARK.value, submitButtonBorderColorDark)
            put(Keys.SUBMIT_BUTTON_CORNER_RADIUS.value, submitButtonCornerRadius)
            put(Keys.SUBMIT_BUTTON_FONT_COLOR.value, submitButtonFontColor)
            put(Keys.SUBMIT_BUTTON_FONT_COLOR_DARK.value, submitButtonFontColorDark)
            put(Keys.SUBMIT_WITHOUT_CLOSE.value, submitWithoutClose)
            put(Keys.SWITCH_CAMERA.value, switchCameraIsOn)
            put(Keys.TAGS.value, JSONArray(tags ?: arrayListOf("")))
            put(Keys.TEXT_FONT.value, textFont)
            put(Keys.TITLE_FONT.value, titleFont)
            put(Keys.TOOLBAR_ICONS_COLOR.value, toolbarIconsColor)
            put(Keys.TOOLBAR_ICONS_DARK_COLOR.value, toolbarIconsDarkColor)
            put(Keys.TRY_AGAIN_LIGHT_IS_ON.value, tryAgainLightIsOn)
            put(Keys.WEBHOOK_IS_ON.value, webhookIsOn)
            put(Keys.ZOOM_IS_ON.value, zoomIsOn)
        }
    }
}
