package com.tortavik.lens.helpers

import android.util.Log
import androidx.fragment.app.Fragment
import org.json.JSONException
import org.json.JSONObject

class TortavikLensSettings {
    /**
     * The defaults below are what a setting keeps when its key is missing or unreadable. Because a
     * failed read never writes, changing a default also changes the result for a bad input value.
     */
    var checksBackIsRequired = false
    var deviceUserUuid = ""
    var usesAlternativeOCRModel = false
    var font: String = ""
    var documentTypesTextColor: String = "#222222"
    var documentTypesTextColorDark: String = "#FFFFFF"
    var barcodeExtractionIsOn = false
    var showNoDocumentDetectedWarning = true
    var autoCropBrowserIsOn = false
    /**
     * This holds a Fragment despite the Boolean-style name. It is only ever set from a Fragment
     * found in the JSON and is never reset to null by parsing.
     */
    var showInfoButton: Fragment? = null
    var tryAgainLightIsOn = false
    var enableScreenshots = true
    var forceLandscapeImage = false
    var autoTagDeviceId = false
    var autoTagLensVersion = false
    var autoTagPlatform = false
    var webhookIsOn = false
    var noCompressOnWifi = false
    var highQualityThumbnail = false
    /**
     * Glare detection, the no-document warning and screenshots default to true. A missing key
     * leaves them on; only an explicit false turns them off.
     */
    var glareDetectionIsOn = true
    var autoDeleteLocalResourcesAfterProcessing = true
    /**
     * Dark-mode colors are kept as raw strings. They are not parsed here, so a malformed color
     * only shows up wherever the string is later turned into a color.
     */
    var docDetectStrokeUIColorDark = "#9653BF8A"
    var docDetectFillUIColorDark = "#9653BF8A"
    var submitButtonBackgroundColorDark = "#005AC1"
    var submitButtonBorderColorDark = "#005AC1"
    var submitButtonFontColorDark = "#FFFFFF"
    var backgroundColorConfirmationScreen = "#000000"
    var backgroundDarkColorConfirmationScreen = "#000000"

    // Each setting is read from the camel-case key first and, if that is absent, from the
    // snake-case key. Read errors are logged and the setting is left unchanged.
    private fun eighthPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        try {
            // If the camel-case key exists but its value cannot be read, the exception skips the
            // snake-case key entirely. The snake-case spelling is never a fallback for a bad
            // value, only for a missing key.
            if (json.has(Keys.DOCUMENT_TYPES_TEXT_COLOR.value)) {
                // getString converts a non-string value such as a number to its text form instead
                // of failing. A color or font given as a number is therefore stored as that text
                // rather than rejected.
                settings.documentTypesTextColor = json.getString(Keys.DOCUMENT_TYPES_TEXT_COLOR.value)
            } else if (json.has(Keys.DOCUMENT_TYPES_TEXT_COLOR.snakeValue)) {
                settings.documentTypesTextColor = json.getString(Keys.DOCUMENT_TYPES_TEXT_COLOR.snakeValue)
            }
        } catch (e: Exception) {
            // The tag and message name doIfHasString although no such function is called here.
            // They are kept as they are, so log filters that match this text still work.
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
        try {
            // getBoolean accepts a JSON boolean or the strings "true" and "false" in any letter
            // case. Any other value throws JSONException, which is caught below, so the field
            // keeps its default.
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
            // The default is true, so a false value must be given explicitly to keep local
            // resources after processing.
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
            // A string "false" turns screenshots off the same way a boolean false does, since
            // getBoolean parses it.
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
     * Every read below sits in its own try block except the info button, so a bad value for one
     * key never stops the keys after it from being read.
     */
    @Throws(JSONException::class)
    private fun ninthPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        // Although this method is declared to throw JSONException, every read that can throw is
        // caught in place. The info-button block reads only a key that has() confirmed, so nothing
        // propagates from the code shown.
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
            // The light and dark confirmation backgrounds are read from separate keys, and both
            // default to the same value. Setting only one of them leaves the other at its default.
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
            // A null JSON value or any other non-Fragment value casts to null, which leaves the
            // current info button in place instead of clearing it.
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
            // An empty string here is stored as it is and overwrites any earlier font value,
            // because getString does not reject empty strings.
            if (json.has(Keys.FONT.value)) {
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
            // The value is stored as given. It is not checked to be a UUID, and an empty string is
            // accepted.
            if (json.has(Keys.DEVICE_USER_UUID.value)) {
                settings.deviceUserUuid = json.getString(Keys.DEVICE_USER_UUID.value)
            } else if (json.has(Keys.DEVICE_USER_UUID.snakeValue)) {
                settings.deviceUserUuid = json.getString(Keys.DEVICE_USER_UUID.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
    }
}
