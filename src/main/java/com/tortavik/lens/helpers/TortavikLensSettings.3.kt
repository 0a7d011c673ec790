package com.tortavik.lens.helpers

/**
 * Mutable settings holder; every field has a default, so an instance built with no arguments is
 * already usable.
 */
class TortavikLensSettings {
    var isProduction: Boolean = true
    var ignoreRemoteSettings: Boolean = false

    var enableScreenshots: Boolean = true
    var rotateDocIsOn: Boolean = true
    var manualCropIsOn: Boolean = true
    var multipleDocumentsIsOn: Boolean = true
    var multiplePagesCaptureIsOn: Boolean = true
    var dictateIsOn: Boolean = true
    var moreMenuIsOn: Boolean = true
    var moreSettingsMenuIsOn: Boolean = true
    var pdfFormatIsOn: Boolean = true
    var pdfEditIsOn: Boolean = true
    var pdfMaxSizeInMB: Int = 10
    var ocrRegex: String? = null
    /**
     * Height, width and corner radius are nullable, so each one can be left unset on its own.
     */
    var ocrViewHeight: Int? = 8
    var ocrViewWidth: Int? = 85
    var ocrViewCornerRadius: Int? = 20
    var pdfPreviewIsOn: Boolean = false
    var glareDetectionIsOn: Boolean = true
    var galleryIsOn: Boolean = true
    var galleryOtherIsOn: Boolean = true
    var galleryDocumentDetectorIsOn: Boolean = true
    var galleryMultipleSelectionIsOn: Boolean = false
    var galleryIcon: Boolean = false
    var showDocumentTypes: Boolean = false
    var documentTypes: ArrayList<DocumentType>? = null
    var defaultSelectedDocumentType: DocumentType? = null
    var isReimbursableDefault: Boolean = false
    var fraudDetectionIsOn: Boolean = false
    var returnStitchedPDF: Boolean = false
    var primaryColor: String? = "#005AC1"
    var primaryDarkColor: String? = "#ADC6FF"
    var secondaryColor: String? = "#DBE2F9"
    var forceLandscapeImage: Boolean = false
    var highQualityThumbnail: Boolean = false
    var noCompressOnWifi: Boolean = false
    /**
     * Nullable; null and zero are separate cases for anyone reading this limit.
     */
    var packageMaxScans: Int? = 5
    /**
     * Nullable; null means no value was set, which callers must handle apart from a size of zero.
     */
    var originalImageMaxSizeInMB: Float? = 2.5f
    var gpuIsOn: Boolean = true
    var secondaryDarkColor: String? = "#3F4759"
    var documentTypesTextColor: String? = null
    var documentTypesTextColorDark: String? = null
    /**
     * The value has eight hex digits, so it carries an alpha byte ahead of the colour; the same
     * value serves both light and dark mode.
     */
    var docDetectFillUIColor: String? = "#9653BF8A"
    var docDetectFillUIColorDark: String? = "#9653BF8A"
    var docDetectStrokeUIColor: String? = null
    var docDetectStrokeUIColorDark: String? = null
    var dialogLeftButtonTextColor: String? = null
    var dialogLeftButtonTextColorDark: String? = null
    var dialogRightButtonTextColor: String? = null
    var dialogRightButtonTextColorDark: String? = null
    var dialogRightButtonBackgroundColor: String? = null
    var dialogRightButtonBackgroundColorDark: String? = null
    var dialogMessageColor: String? = null
    var dialogMessageColorDark: String? = null
    /**
     * The default is an empty string rather than null, so a check for null alone will not tell
     * whether a font was chosen.
     */
    var font: String? = ""
    var shareLogsIsOn: Boolean = false
    var showBrowserButton: Boolean = false
    var saveLogsIsOn: Boolean = true
    var isReactNative: Boolean = false
    /**
     * Defaults to the cloud engine; None is also a valid choice and must be handled by readers.
     */
    var dataExtractionEngine: ExtractionEngine? = ExtractionEngine.TortavikCloudAPI
    var dewarpingIsOn: Boolean = false
    var notificationChannelName: String = Keys.NOTIFICATION_CHANNEL_NAME.value
    var detectBlurResponseIsOn: Boolean = false
    var locationServicesIsOn: Boolean = false
    /**
     * Defaults to the middle mode, between Speed and Accuracy.
     */
    var creditCardAutoCaptureMode: CreditCardAutoCaptureMode = CreditCardAutoCaptureMode.Normal
    var creditCardMarginTop: Int = 100
    var creditCardMarginBottom: Int = 0
    var creditCardDetectCardNumber: Boolean = true
    var creditCardDetectCardDate: Boolean = true
    var creditCardDetectCardCVC: Boolean = true
    var creditCardDetectCardHolderName: Boolean = true
    var parseAddressIsOn: Boolean = false
    var emailCCDomain: String = "cc-mail.example"
    var emailCCIsOn: Boolean = true
    /**
     * Empty by default rather than null, so both values need checking.
     */
    var deviceUserUuid: String? = ""
    var externalId: String? = ""


    /**
     * enum to set the engine used to extract data from a captured document.
     */
    enum class ExtractionEngine {
        TortavikCloudAPI,
        TortavikInApp,
        None
    }

    /**
     * enum to set autocapture speed
     */
    enum class CreditCardAutoCaptureMode {
        Speed,
        Normal,
        Accuracy
    }
}
