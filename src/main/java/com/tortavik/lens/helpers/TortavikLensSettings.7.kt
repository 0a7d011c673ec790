package com.tortavik.lens.helpers

import android.util.Log
import kotlin.jvm.internal.Ref
import org.json.JSONObject

// Helpers that read settings from JSON. Each setting is looked up by its plain
// key first and by its snake_case key second.
class TortavikLensSettings {

    /**
     * Replaces settings.documentTypes with a fresh list only when either key is present, so an
     * absent key keeps the earlier list and an empty JSON array leaves an empty list. The plain
     * key wins: if both keys exist, the snake_case array is never read. An exception part way
     * through, such as a non-string element, is caught below and leaves the list holding the types
     * added before the failing element.
     */
    private fun thirdPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        val key = Keys.DOCUMENT_TYPES
        try {
            if (json.has(key.value)) {
                val array = json.getJSONArray(key.value)
                settings.documentTypes = arrayListOf()
                for (it in 0 until array.length()) {
                    val value = array.getString(it)
                    // The holder lets the lambdas passed to doIfEquals assign the result. Starting
                    // at RECEIPT means any string matching none of the names below, including a
                    // wrong case like "Receipt", is added as RECEIPT rather than skipped or
                    // rejected.
                    val documentType = Ref.ObjectRef<DocumentType>()
                    documentType.element = DocumentType.RECEIPT
                    // Every comparison runs, even after a match; the names are distinct, so at
                    // most one branch fires. Matching is exact and case-sensitive. Duplicates in
                    // the array are kept, so ["bill","bill"] yields two BILL entries.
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
                    // The safe call is needed only because the property type is nullable; the list
                    // was assigned just above in this same branch.
                    settings.documentTypes?.add(documentType.element)
                }
            } else if (json.has(key.snakeValue)) {
                // Same mapping as the plain-key branch. A change to the accepted names must be
                // made in both branches or the two key spellings will parse differently.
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
            // Failures are only logged at debug level and never rethrown, so a malformed
            // documentTypes value leaves the remaining settings untouched.
            Log.d("JsonExt", "doIfHasArray(): ${e.message}")
        }
    }

    /**
     * Runs action only on exact String equality.
     */
    private fun doIfEquals(value: String, compared: String, action: () -> Unit) {
        if (value == compared) {
            action()
        }
    }

    /**
     * Each setting is read in its own try block, so one wrong-typed value, for example a string
     * where a boolean is expected, is logged and skipped without stopping the settings after it. A
     * missing key keeps the current value of the property. As with documentTypes, the plain key is
     * checked before the snake_case key.
     */
    private fun fourPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        run {
            val key = Keys.DOC_DETECT_FILL_COLOR
            try {
                if (json.has(key.value)) {
                    // getString converts non-string JSON values to text, so a number here is
                    // stored as its string form rather than failing.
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
                    // getBoolean accepts JSON true/false and also the strings "true" or "false" in
                    // any case; any other value throws and is caught below, keeping the default.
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
                    // Stored as given, with no format check on the domain.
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
                    // An explicit empty string in the JSON overwrites the default the same way any
                    // other string does.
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
                    // The string is passed straight to AnyDocumentType.getType. Whatever that
                    // returns, including null, replaces the current value, because the property is
                    // nullable.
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
                    // Overrides the default null only when a key is present; without one
                    // appVersion stays null.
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
                    // Only stored here; the remote settings this flag controls are applied
                    // elsewhere.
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

    /**
     * Null until a documentTypes or snake_case key is read, so readers must handle null separately
     * from an empty list.
     */
    var documentTypes: ArrayList<DocumentType>? = null

    var externalId: String = ""
    var anyDocumentType: AnyDocumentType? = null

    /**
     * Defaults to the key's own plain name, so a channel name left unset in JSON is that key
     * string.
     */
    var notificationChannelName: String = Keys.NOTIFICATION_CHANNEL_NAME.value
    /**
     * Colour string kept as text. Nothing in this class parses or checks it, so an invalid value
     * only shows up where it is used.
     */
    var docDetectFillUIColor: String = "#9653BF8A"
    /**
     * Null means no stroke colour was configured, unlike the fill colour, which always has a
     * default.
     */
    var docDetectStrokeUIColor: String? = null

    var emailCCIsOn: Boolean = true

    var emailCCDomain: String = "cc-mail.example"

    var anyDocumentTemplate: String = ""

    var manualCropIsOn: Boolean = true
    var gpuIsOn: Boolean = true
    var ignoreRemoteSettings: Boolean = false
    var isReactNative: Boolean = false
    var isReimbursableDefault: Boolean = false
    /**
     * Defaults to true, so a configuration that never sets isProduction runs in production mode.
     */
    var isProduction: Boolean = true

    var appVersion: String? = null

    var galleryIsOn: Boolean = true
    var galleryIcon: Boolean = false
    var galleryDocumentDetectorIsOn: Boolean = true
    var galleryMultipleSelectionIsOn: Boolean = false
    var galleryOtherIsOn: Boolean = true

    var fraudDetectionIsOn: Boolean = false
}
