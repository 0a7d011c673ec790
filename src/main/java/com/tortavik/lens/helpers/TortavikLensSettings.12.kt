package com.tortavik.lens.helpers

import androidx.fragment.app.Fragment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TortavikLensSettings {
    private var anyDocumentType: AnyDocumentType? = null
    private var appVersion: String? = null
    private var autoCaptureIsOn: Boolean = false
    private var autoCaptureMarginRatio: Double = 0.0
    private var autoCropBrowserIsOn: Boolean = false
    private var autoCropGalleryIsOn: Boolean = false
    private var autoDeleteAfterProcessing: Boolean = false
    private var autoRotateIsOn: Boolean = false
    private var autoSkewCorrectionIsOn: Boolean = false
    private var autoSubmitDocumentOnCapture: Boolean = false
    private var autoTagDeviceId: Boolean = false
    private var autoTagLensVersion: Boolean = false
    private var autoTagPlatform: Boolean = false
    private var autoTagSource: Boolean = false
    private var barcodeExtractionIsOn: Boolean = false
    private var blurDetectionInAutocaptureIsOn: Boolean = false
    private var boostModeIsOn: Boolean = false
    private var boundingBoxesIsOn: Boolean = false
    private var brandImage: Int? = null
    private var browseOtherIsOn: Boolean = false
    private var buttonFullWidth: Boolean = false
    private var categories: ArrayList<String>? = null
    private var checkSequenceMode: Boolean = false
    private var checksBackIsOn: Boolean = false
    private var checksBackIsRequired: Boolean = false
    private var cleanBorderIsOn: Boolean = false
    private var confidenceDetailsIsOn: Boolean = false
    private var creditCardMarginBottom: Int = 0
    private var defaultSelectedDocumentType: DocumentType? = null
    private var detectBlurResponseIsOn: Boolean = false
    private var dewarpingIsOn: Boolean = false
    private var dialogLeftButtonTextColor: String? = null
    private var dialogLeftButtonTextColorDark: String? = null
    private var dialogMessageColor: String? = null
    private var dialogMessageColorDark: String? = null
    private var dialogRightButtonBackgroundColor: String? = null
    private var dialogRightButtonBackgroundColorDark: String? = null
    private var dialogRightButtonTextColor: String? = null
    private var dialogRightButtonTextColorDark: String? = null
    private var docDetectStrokeUIColor: String? = null
    private var docDetectStrokeUIColorDark: String? = null
    private var documentTypes: ArrayList<DocumentType>? = null
    private var documentTypesTextColor: String? = null
    private var documentTypesTextColorDark: String? = null
    private var forceLandscapeImage: Boolean = false
    private var fraudDetectionIsOn: Boolean = false
    private var galleryIcon: Boolean = false
    private var galleryMultipleSelectionIsOn: Boolean = false
    private var highQualityThumbnail: Boolean = false
    private var ignoreRemoteSettings: Boolean = false
    private var isReactNative: Boolean = false
    private var isReimbursableDefault: Boolean = false
    private var locationServicesIsOn: Boolean = false
    private var noCompressOnWifi: Boolean = false
    private var ocrRegex: String? = null
    private var parseAddressIsOn: Boolean = false
    private var pdfPreviewIsOn: Boolean = false
    private var returnStitchedPDF: Boolean = false
    private var shareLogsIsOn: Boolean = false
    private var showBrowserButton: Boolean = false
    private var showDocumentTypes: Boolean = false
    private var showGuideCounter: Int = 0
    private var showInfoButton: Fragment? = null
    private var showLCDIsNotAllowed: Boolean = false
    private var showStitchCounterNumber: Boolean = false
    private var softBinarizationIsOn: Boolean = false
    private var stitchOtherIsOn: Boolean = false
    private var stitchTitleIsOn: Boolean = false
    private var submitWithoutClose: Boolean = false
    private var switchCameraIsOn: Boolean = false
    private var tags: ArrayList<String>? = null
    private var tryAgainLightIsOn: Boolean = false
    private var webhookIsOn: Boolean = false
    private var accentColor: String = "#005AC1"
    private var accentDarkColor: String = "#DBE2F9"
    private var afterScanCloseCameraIsOn: Boolean = true
    private var alertSheetStyleIsOn: Boolean = true
    private var allowSubmitLowQualityDocsIsOn: Boolean = true
    private var allowSubmitUndetectedDocsIsOn: Boolean = true
    private var anyDocumentTemplate: String = ""
    private var autoCaptureFrameConfidence: Int = 10
    private var autoCaptureOtherIsOn: Boolean = true
    private var autoDeleteLocalResourcesAfterProcessing: Boolean = true
    private var autoDocDetectionAndCropIsOn: Boolean = true
    private var autoLightDetectionIsOn: Boolean = true
    private var backgroundColorConfirmationScreen: String = "#000000"
    private var backgroundDarkColorConfirmationScreen: String = "#000000"
    private var backupDocsToGallery: Boolean = true
    private var blurDetectionIsOn: Boolean = true
    private var browseDocumentDetectorIsOn: Boolean = true
    private var browseIsOn: Boolean = true
    private var buttonFont: String = ""
    private var buttonFontSize: Int = 16
    private var buttonHeight: Int = 60
    private var buttonHorizontalPadding: Int = 16
    private var buttonTopPadding: Int = 16
    private var cameraProcessingMode: CameraProcessingMode = CameraProcessingMode.Document
    private var closeCameraOnSubmit: Boolean = true
    private var computeIsOn: Boolean = true
    private var creditCardAutoCaptureMode: CreditCardAutoCaptureMode = CreditCardAutoCaptureMode.Normal
    private var creditCardMarginTop: Int = 100
    private var deviceUserUuid: String = ""
    private var dictateIsOn: Boolean = true
    private var docDetectFillUIColor: String = "#9653BF8A"
    private var docDetectFillUIColorDark: String = "#9653BF8A"
    private var emailCCDomain: String = "ccmail.example"
    private var emailCCIsOn: Boolean = true
    private var enableScreenshots: Boolean = true
    private var externalId: String = ""
    private var font: String = ""
    private var isProduction: Boolean = true

    // Writes the current settings into a JSON object keyed by the Keys values.
    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        // Each put overwrites any earlier value for the same key, so if two Keys entries share a
        // string value the later line wins. A null argument removes the key rather than storing
        // JSON null, so every nullable field below that is still unset is simply absent from the
        // result.
        return JSONObject().apply {
            put(Keys.ACCENT_COLOR.value, accentColor)
            put(Keys.ACCENT_DARK_COLOR.value, accentDarkColor)
            put(Keys.AFTER_SCAN_CLOSE_CAMERA_IS_ON.value, afterScanCloseCameraIsOn)
            put(Keys.ALERT_SHEET_STYLE_IS_ON.value, alertSheetStyleIsOn)
            put(Keys.ALLOW_SUBMIT_LOW_QUALITY_DOC_IS_ON.value, allowSubmitLowQualityDocsIsOn)
            put(Keys.ALLOW_SUBMIT_UNDETECTED_DOC_IS_ON.value, allowSubmitUndetectedDocsIsOn)
            put(Keys.ANY_DOCUMENT_TEMPLATE.value, anyDocumentTemplate)
            // An unset anyDocumentType is written as an empty string instead of being left out, so
            // readers always find this key present.
            put(Keys.ANY_DOCUMENT_TYPE.value, anyDocumentType?.key ?: "")
            // appVersion is null until set, and put with null drops the key, so APP_VERSION
            // appears only once a version has been assigned.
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
            // brandImage is a nullable Int; while unset, BRAND_IMAGE is absent from the object
            // rather than present as null.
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
            // The enum is passed as an object, not as a name string; JSONObject stores it as
            // given, and its text form only appears when the object is serialized.
            put(Keys.CAMERA_PROCESSING_MODE.value, cameraProcessingMode)
            // When categories is null, JSONArray receives a null collection and yields an empty
            // array, so CATEGORIES is always present. A populated list of three names becomes a
            // three-element array in the same order.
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
            // This value is computed by getExtractionEngine() each time the object is built rather
            // than read from a stored field.
            put(Keys.DATA_EXTRACTION_ENGINE.value, getExtractionEngine())
            // defaultSelectedDocumentType is stored as the DocumentType object itself, unlike
            // DOCUMENT_TYPES, which stores each entry's value; while unset, the key is omitted.
            put(Keys.DEFAULT_SELECTED_DOCUMENT_TYPE.value, defaultSelectedDocumentType)
            put(Keys.DETECT_BLUR_RESPONSE_IS_ON.value, detectBlurResponseIsOn)
            put(Keys.DEWARPING_IS_ON.value, dewarpingIsOn)
            put(Keys.DEVICE_USER_UUID.value, deviceUserUuid)
            // The dialog color fields from here to the _DARK right-button text color are nullable
            // with no default, so each key is present only after it has been assigned.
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
            // Only each DocumentType's value goes into the array. A null list does not produce an
            // empty array; it produces an array holding one empty string, [""], so consumers see
            // one blank entry.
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
            // showInfoButton holds a Fragment, which is stored as an object reference; when null,
            // the key is dropped.
            put(Keys.SHOW_INFO_BUTTON.value, showInfoButton)
            put(Keys.SHOW_LCD_NOT_ALLOWED.value, showLCDIsNotAllowed)
            put(Keys.SHOW_NO_DOCUMENT_DETECTED_WARNING.value, showNoDocumentDetectedWarning)
            put(Keys.SOFT_BINARIZATION_IS_ON.value, softBinarizationIsOn)
            put(Keys.SHOW_STITCH_COUNTER_NUMBER.value, showStitchCounterNumber)
            put(Keys.STITCH_IS_ON.value, stitchIsOn)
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
            // As with DOCUMENT_TYPES, null tags become [""], a one-element array with an empty
            // string, while an empty but non-null list becomes [].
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
