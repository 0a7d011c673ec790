package com.tortavik.lens.helpers

import org.json.JSONObject

/**
 * Holds the lens options with their defaults. firstPartSettings writes into the instance passed to
 * it, which need not be this one, so one instance can fill another from JSON.
 */
class TortavikLensSettings {
    
    // Tortavik branding settings
    /** Resource id of an image logo. */
    private var brandImage: Int? = null
    
    /** Hex color for brand/accent elements on light mode (e.g. "#005AC1"). */
    private var accentColor: String? = "#005AC1"
    
    /** Hex color for brand/accent elements on dark mode (e.g. "#DBE2F9"). */
    private var accentDarkColor: String? = "#DBE2F9"
    
    // Document scanning settings
    /** Controls numbers of good frames to take before auto-capturing a shot. */
    private var autoCaptureFrameConfidence: Int = 10
    
    /** Controls automatic document capture in camera. */
    private var autoCaptureIsOn: Boolean = false
    
    /** Controls automatic document capture for other than receipt and invoice documents */
    private var autoCaptureOtherIsOn: Boolean = true
    
    /** Controls automatic border detection and crop in camera. */
    private var autoDocDetectionAndCropIsOn: Boolean = true
    
    /** Controls automatic skew correction of documents */
    private var autoSkewCorrectionIsOn: Boolean = false

    /** Controls automatic tag source for documents */
    private var autoTagSource: Boolean = false

    /**
     * Closes camera after scanning a document. Defaults to true.
     */
    private var afterScanCloseCameraIsOn: Boolean = true

    /**
     * Controls between alert controller and alert sheet. Defaults to true (alert sheet)
     */
    private var alertSheetStyleIsOn: Boolean = true
    
    /**
     * Defaults to false. Set from the AUTO_DELETE_AFTER_PROCESSING key.
     */
    private var autoDeleteAfterProcessing: Boolean = false
    
    /** Defines if user can submit receipts when light is too bright or too low */
    private var autoLightDetectionIsOn: Boolean = true
    
    /** Controls the margin ratio of the screen after cropping the receipt */
    private var autoCaptureMarginRatio: Double = 0.0
    
    /** Controls boost mode which pushes document crops to a higher quality. */
    private var boostModeIsOn: Boolean = false
    
    /** Controls appearance of bounding boxes in the camera preview. */
    private var boundingBoxesIsOn: Boolean = false
    
    /**
     * Defaults to true. Set from the ALLOW_SUBMIT_LOW_QUALITY_DOC_IS_ON key, whose name uses "Doc"
     * where this field uses "Docs".
     */
    private var allowSubmitLowQualityDocsIsOn: Boolean = true
    
    /** Defines if user can submit receipts when no docs were detected */
    private var allowSubmitUndetectedDocsIsOn: Boolean = true
    
    /** Defines if application will check for blur on the Document */
    private var blurDetectionIsOn: Boolean = true
    
    /** Defines if application will check for blur on the Document loading also autocapture */
    private var blurDetectionInAutocaptureIsOn: Boolean = false
    
    /**
     * Defaults to true. Set from the BACK_UP_DOCS_TO_GALLERY key, which spells "back up" as two
     * words unlike this field.
     */
    private var backupDocsToGallery: Boolean = true
    
    /** Controls compute. Defaults to true */
    private var computeIsOn: Boolean = true

    // Copies the values present in the JSON object into the given settings; each key is
    // accepted in its plain or snake_case form, and unreadable values are logged and skipped.
    private fun firstPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        // Each block writes only its own field, so the order of the blocks does not change the
        // result. A field whose key is not handled keeps its current value, which is the default
        // on a new instance.
        JsonExt.doIfHasBoolean(Keys.ALLOW_SUBMIT_LOW_QUALITY_DOC_IS_ON, json) { value ->
            settings.allowSubmitLowQualityDocsIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.ALLOW_SUBMIT_UNDETECTED_DOC_IS_ON, json) { value ->
            settings.allowSubmitUndetectedDocsIsOn = value
        }
        // The string is stored as given. No hex format check is made here, so a malformed color is
        // kept as is.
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
        // Any int is stored unchanged. For example, 3 means three good frames before auto-capture
        // instead of the default 10.
        JsonExt.doIfHasInt(Keys.AUTO_CAPTURE_FRAME_CONFIDENCE, json) { value ->
            settings.autoCaptureFrameConfidence = value
        }
        // Replaces the default of 0.0 when the key yields a double.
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
        JsonExt.doIfHasBoolean(Keys.AUTO_TAG_SOURCE, json) { value ->
            settings.autoTagSource = value
        }
        JsonExt.doIfHasBoolean(Keys.BOOST_MODE_IS_ON, json) { value ->
            settings.boostModeIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.BOUNDING_BOXES_IS_ON, json) { value ->
            settings.boundingBoxesIsOn = value
        }
        // Both blur flags are set on their own. Turning one on does not change the other.
        JsonExt.doIfHasBoolean(Keys.BLUR_DETECTION_IN_AUTOCAPTURE_IS_ON, json) { value ->
            settings.blurDetectionInAutocaptureIsOn = value
        }
        JsonExt.doIfHasBoolean(Keys.BLUR_DETECTION_IS_ON, json) { value ->
            settings.blurDetectionIsOn = value
        }
        // Read as an int, so the value must be a resource id number, not a resource name. When the
        // key is not handled, brandImage keeps its current value, which is null on a new instance.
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
    
}
