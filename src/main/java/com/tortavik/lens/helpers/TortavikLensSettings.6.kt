package com.tortavik.lens.helpers

import org.json.JSONObject

/**
 * Holds the options for the lens UI and extraction. Every property has a default, so a JSON source
 * only needs to carry the keys it wants to change.
 */
class TortavikLensSettings {

    /**
     * The order of the JSON strings for dataExtractionEngine is "mobile" to TortavikInApp, "none" to
     * None, and any other string to TortavikCloudAPI.
     */
    enum class ExtractionEngine {
        TortavikCloudAPI,
        TortavikInApp,
        None
    }

    enum class CameraProcessingMode {
        Document,
        Card
    }

    var dictateIsOn: Boolean = true
    var browseIsOn: Boolean = true

    var browseDocumentDetectorIsOn: Boolean = true

    var browseOtherIsOn: Boolean = false

    var cleanBorderIsOn: Boolean = false

    var dewarpingIsOn: Boolean = false

    var closeCameraOnSubmit: Boolean = true

    var checkSequenceMode: Boolean = false

    var checksBackIsOn: Boolean = false

    var confidenceDetailsIsOn: Boolean = false

    var detectBlurResponseIsOn: Boolean = false

    var dataExtractionEngine: ExtractionEngine = ExtractionEngine.TortavikCloudAPI

    var buttonFontSize: Int = 16
    var buttonHeight: Int = 60
    var buttonHorizontalPadding: Int = 16
    var buttonTopPadding: Int = 16
    var buttonFullWidth: Boolean = false

    var buttonFont: String = ""

    /**
     * Null means no categories were ever read. A JSON array with no items gives an empty list
     * instead.
     */
    var categories: ArrayList<String>? = null

    var cameraProcessingMode: CameraProcessingMode = CameraProcessingMode.Document

    /**
     * Null until a list is supplied or the fallback at the end of secondPartSettings fills it in.
     */
    var documentTypes: ArrayList<DocumentType>? = null

    var defaultSelectedDocumentType: DocumentType? = null

    /**
     * Reads the second group of settings from [json], accepting each key in either its
     * camel or snake spelling, and copies the values onto [settings].
     */
    private fun secondPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        // Replaces any earlier list as a whole rather than merging. An empty JSON array leaves an
        // empty, non-null list.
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

        // Reset before the lookup, so a JSON without this key sets the cloud engine on settings
        // rather than keeping what was there.
        settings.dataExtractionEngine = ExtractionEngine.TortavikCloudAPI
        json.doIfHasString(
            Keys.DATA_EXTRACTION_ENGINE.value,
            Keys.DATA_EXTRACTION_ENGINE.snakeValue
        ) { string ->
            settings.dataExtractionEngine = if (string == "mobile") {
                ExtractionEngine.TortavikInApp
            } else if (string == "none") {
                ExtractionEngine.None
            } else {
                ExtractionEngine.TortavikCloudAPI
            }
        }

        // Values outside the listed names, including an empty string, become DocumentType.OTHER. A
        // default type is therefore never left null once the key is present.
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

        // Copied as given, with no check. An empty string is stored as-is.
        json.doIfHasString(
            Keys.BUTTON_FONT.value,
            Keys.BUTTON_FONT.snakeValue
        ) { string ->
            settings.buttonFont = string
        }

        // Integers are copied without range checks. Zero or negative sizes and paddings pass
        // through unchanged.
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
            // Runs after every other key, so the fallback sees the final state of settings.
            if (settings.documentTypes == null) {
                settings.documentTypes = ArrayList()
            }
            // Adds the single fallback entry only when the list is empty. A list that already has
            // items is left unchanged. If no default type is set, OTHER is used.
            if (settings.documentTypes?.size == 0) {
                settings.documentTypes?.add(defaultSelectedDocumentType ?: DocumentType.OTHER)
            }
        }
    }
}
