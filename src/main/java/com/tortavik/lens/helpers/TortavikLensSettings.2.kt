package com.tortavik.lens.helpers

import androidx.fragment.app.Fragment
import com.tortavik.lens.helpers.models.Category
import com.tortavik.lens.helpers.models.CustomerProject
import com.tortavik.lens.helpers.models.Job
import com.tortavik.lens.helpers.models.Tag

class TortavikLensSettings {

    enum class CameraProcessingMode {
        Document,
        Card
    }

    enum class CreditCardAutoCaptureMode {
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
     */
    var notificationChannelName: String = Keys.NOTIFICATION_CHANNEL_NAME.value
    /**
     * Share logs
     */
    var shareLogsIsOn: Boolean = false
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
     */
    var externalId: String = ""
    /**
     * Submit without closing
     */
    var submitWithoutClose: Boolean = false
    /**
     * Initialize with a predefined receipt id
     */
    var receiptId: String = ""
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
     */
    var font: String = ""
    /**
     * Font of buttons
     */
    var buttonFont: String? = ""
    /**
     * Font of titles
     */
    var titleFont: String = ""
    /**
     * Font of text
     */
    var textFont: String = ""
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
    var submitButtonBackgroundColor: String = "#005AC1"
    /**
     * Submit button background dark color
     */
    var submitButtonBackgroundColorDark: String = "#005AC1"
    /**
     * Submit button border color
     */
    var submitButtonBorderColor: String = "#005AC1"
    /**
     * Submit button border dark color
     */
    var submitButtonBorderColorDark: String = "#005AC1"
    /**
     * Submit button corner radius
     */
    var submitButtonCornerRadius: Int = 30
    /**
     * Submit button font color
     */
    var submitButtonFontColor: String = "#FFFFFF"
    /**
     * Submit button font dark color
     */
    var submitButtonFontColorDark: String = "#FFFFFF"
    /**
     * Toolbar icons color
     */
    var toolbarIconsColor: String = "#4A454A"
    /**
     * Toolbar icons dark color
     */
    var toolbarIconsDarkColor: String = "#CEC6D6"
    /**
     * Doc detect stroke UI color
     */
    var docDetectStrokeUIColor: String? = null
    /**
     * Doc detect stroke UI dark color
     */
    var docDetectStrokeUIColorDark: String? = null
    /**
     * Doc detect fill UI color
     */
    var docDetectFillUIColor: String = "#9653BF8A"
    /**
     * Doc detect fill UI dark color
     */
    var docDetectFillUIColorDark: String = "#9653BF8A"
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
     */
    var originalImageMaxSizeInMB: Float? = 2.5f

    /**
     * PDF max size in MB
     */
    var pdfMaxSizeInMB: Int = 10

    /**
     * Pixel density multiplier of the stitched PDF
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
     */
    var alertSheetStyleIsOn: Boolean = true
    /**
     * Boost mode
     */
    var boostModeIsOn: Boolean = false

    var ocrViewHeight: Int? = 8
    var ocrViewWidth: Int? = 85
    var ocrViewCornerRadius: Int? = 20

    var packageMaxScans: Int? = 5

    var showInfoButton: Fragment? = null

    /**
     * colors
     */
    var primaryColor: String = "#005AC1"
    var primaryDarkColor: String = "#ADC6FF"
    var secondaryColor: String = "#DBE2F9"
    var secondaryDarkColor: String = "#3F4759"
    var accentColor: String? = "#005AC1"
    var accentDarkColor: String? = "#DBE2F9"

    var dialogMessageColor: String? = null
    var dialogMessageColorDark: String? = null
    var dialogRightButtonBackgroundColor: String? = null
    var dialogRightButtonBackgroundColorDark: String? = null
    var dialogRightButtonTextColor: String? = null
    var dialogRightButtonTextColorDark: String? = null
    var dialogLeftButtonTextColor: String? = null
    var dialogLeftButtonTextColorDark: String? = null

    /**
     * Whether the WhatsApp client was started
     */
    var whatsappClientStarted: Boolean = false

    var anyDocumentType: AnyDocumentType? = null
    var anyDocumentTemplate: String = ""

    var awsRegion: String? = null
    var costCode: Job? = null
    var costCodes: List<Job>? = null
    var categories: ArrayList<String>? = null
    var categoriesList: List<Category>? = null
    var category: Category? = null
    var notes: String? = null

    /**
     * Show the document types
     */
    var showDocumentTypes: Boolean = false
    var defaultSelectedDocumentType: DocumentType? = null
    var documentTypes: ArrayList<DocumentType>? = null

    var ocrRegex: String? = null

    var galleryIcon: Boolean = false
    var galleryOtherIsOn: Boolean = true
    var stitchOtherIsOn: Boolean = false
    var browseOtherIsOn: Boolean = false
    var customer: CustomerProject? = null
    var customers: List<CustomerProject>? = null

    var brandImage: Int? = null

    var stitchTitleIsOn: Boolean = false

    var pdfPreviewIsOn: Boolean = false

    var autoCaptureIsOn: Boolean = false
    var autoCaptureMarginRatio: Double = 0.0
    var autoCropBrowserIsOn: Boolean = false
    var autoCropGalleryIsOn: Boolean = false
    var autoDeleteAfterProcessing: Boolean = false
    var autoRotateIsOn: Boolean = false
    var autoSkewCorrectionIsOn: Boolean = false
    var autoSubmitDocumentOnCapture: Boolean = false
    var autoTagDeviceId: Boolean = false
    var autoTagLensVersion: Boolean = false
    var autoTagPlatform: Boolean = false
    var autoTagSource: Boolean = false
    var barcodeExtractionIsOn: Boolean = false
    var blurDetectionInAutocaptureIsOn: Boolean = false
    var boundingBoxesIsOn: Boolean = false
    var checksBackIsOn: Boolean = false
    var checksBackIsRequired: Boolean = false
    var cleanBorderIsOn: Boolean = false
    var confidenceDetailsIsOn: Boolean = false
    var coreTags: List<Tag>? = null
    var creditCardMarginBottom: Int = 0
    var detectBlurResponseIsOn: Boolean = false
    var fraudDetectionIsOn: Boolean = false
    var parseAddressIsOn: Boolean = false
    var showBrowserButton: Boolean = false
    var softBinarizationIsOn: Boolean = false
    var switchCameraIsOn: Boolean = false
    var tags: ArrayList<String>? = null
    var tagsSelected: List<String>? = null
    var tryAgainLightIsOn: Boolean = false
    var webhookIsOn: Boolean = false

    var afterScanCloseCameraIsOn: Boolean = true
    var allowSubmitLowQualityDocsIsOn: Boolean = true
    var allowSubmitUndetectedDocsIsOn: Boolean = true
    var autoCaptureFrameConfidence: Int = 10
    var autoCaptureOtherIsOn: Boolean = true
    var autoDeleteLocalResourcesAfterProcessing: Boolean = true
    var autoDocDetectionAndCropIsOn: Boolean = true
    var autoLightDetectionIsOn: Boolean = true
    var backgroundColorConfirmationScreen: String? = "#000000"
    var backgroundDarkColorConfirmationScreen: String? = "#000000"
    var backupDocsToGallery: Boolean = true
    var blurDetectionIsOn: Boolean = true
    var browseDocumentDetectorIsOn: Boolean = true
    var browseIsOn: Boolean = true
    var cameraProcessingMode: CameraProcessingMode = CameraProcessingMode.Document
    var closeCameraOnSubmit: Boolean = true
    var computeIsOn: Boolean = true
    var creditCardAutoCaptureMode: CreditCardAutoCaptureMode = CreditCardAutoCaptureMode.Normal
    var creditCardDetectCardCVC: Boolean = true
    var creditCardDetectCardDate: Boolean = true
    var creditCardDetectCardHolderName: Boolean = true
    var creditCardDetectCardNumber: Boolean = true
    var creditCardMarginTop: Int = 100
    var dataExtractionEngine: ExtractionEngine = ExtractionEngine.TortavikCloudAPI
    var deviceUserUuid: String = ""
    var emailCCDomain: String = "forward.example"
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
}
