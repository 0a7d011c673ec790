package com.tortavik.lens.helpers

import android.annotation.SuppressLint
import android.content.Context

/**
 * This instance holds a Context for as long as it lives. If an Activity is passed in, that
 * Activity stays in memory until this object is released. This suppression only silences the lint
 * check; it does not change what is kept.
 */
@SuppressLint("StaticFieldLeak")
class TortavikLensSettings(private val context: Context) {
    /**
     * This is nullable, so the getter below must handle null as well as the three enum values.
     * Both null and None produce "none". The default, before anything is set, is the cloud engine.
     */
    private var dataExtractionEngine: ExtractionEngine? = ExtractionEngine.TortavikCloudAPI

    // Name of the selected extraction engine as the API expects it
    private val extractionEngine: String get() = when (dataExtractionEngine) {
        // These strings are what leave the class, not the enum names. Renaming an ExtractionEngine
        // constant keeps the output the same. Editing these literals changes what the API
        // receives.
        ExtractionEngine.TortavikInApp ->  "mobile"
        ExtractionEngine.TortavikCloudAPI ->  "api"
        else ->"none"
    }

    /**
     * Each subtype carries the key string used to name it outside the class. getType turns a key
     * back into the object. A new subtype must be listed in both places.
     */
    sealed class AnyDocumentType(val key: String) {
        object INE: AnyDocumentType("ine")
        object Passport: AnyDocumentType("passport")
        object ColombianId: AnyDocumentType("colombian_id")
        object DriverLicense: AnyDocumentType("driver_license")
        object HealthCare: AnyDocumentType("health_care")

        companion object {
            /**
             * The match is exact and case-sensitive. For example, "Passport" or "passport "
             * returns null, as do an empty string and any key not listed below. If a subtype is
             * missing from this when, its own key also maps to null.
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

    enum class CameraProcessingMode() {
        Document,
        Card
    }

    enum class CreditCardAutoCaptureMode() {
        Speed,
        Normal,
        Accuracy
    }

    enum class ExtractionEngine {
        TortavikCloudAPI,
        TortavikInApp,
        None
    }

    /**
     * Every key has two spellings: a snake_case form in snakeValue and a camelCase form in value.
     * A caller may look up either one, so a new entry needs both. Neither spelling may repeat
     * another entry's, or lookups by that string would become ambiguous.
     */
    enum class Keys(val snakeValue: String, val value: String) {
        ACCENT_COLOR("accent_color", "accentColor"),
        ACCENT_DARK_COLOR("accent_dark_color", "accentDarkColor"),
        AFTER_SCAN_CLOSE_CAMERA_IS_ON("after_scan_close_camera_is_on", "afterScanCloseCameraIsOn"),
        /**
         * Unlike the other entries, this snakeValue is written in upper case. Any match against
         * snakeValue has to use this exact text, not a lower-cased form.
         */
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
        /**
         * The enum name splits "BACK_UP", but both strings use "backup". Only the strings appear
         * in stored or exchanged settings.
         */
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
        /**
         * The enum name says CHECK, while both strings say "checks". Renaming the constant does
         * not change the keys, but editing the strings does.
         */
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
        /**
         * This setting selects one of the ExtractionEngine values. The class turns that value into
         * "mobile", "api" or "none" through the extractionEngine getter.
         */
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
        /**
         * Both strings end in "default", which the enum name leaves out. Code looking this key up
         * by its string must include that suffix.
         */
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
        /**
         * The strings read "show_lcd_is_not_allowed" and "showLCDIsNotAllowed", which is longer
         * than the constant name. Lookups by string must use these exact forms.
         */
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
        /**
         * Here the strings carry an "is_on" / "IsOn" suffix that the constant name lacks. This
         * differs from most toggles, whose names and strings match.
         */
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
}
