package com.tortavik.lens.helpers

import org.json.JSONObject

class TortavikLensSettings {

    /**
     * These defaults stay in place for any key that the JSON does not supply.
     */
    private var saveLogsIsOn: Boolean = true
    private var returnStitchedPDF: Boolean = false
    private var rotateDocIsOn: Boolean = true
    /**
     * Colors are stored as the raw hex strings from the JSON, and nothing here checks their
     * format.
     */
    private var secondaryColor: String = "#DBE2F9"
    private var secondaryDarkColor: String = "#3F4759"
    private var shareLogsIsOn: Boolean = false
    private var showBrowserButton: Boolean = false
    private var showDocumentTypes: Boolean = false
    private var showGuideCounter = 0
    private var showLCDIsNotAllowed: Boolean = false
    private var showStitchCounterNumber: Boolean = false
    private var stitchIsOn: Boolean = true
    /**
     * This is nullable, but the JSON parsing only ever assigns a non-null value. With the default
     * of 2, the stitched PDF renders at twice the pixel density.
     */
    private var stitchedPDFPixelDensityMultiplier: Float? = 2f
    private var stitchOtherIsOn: Boolean = false
    private var stitchTitleIsOn: Boolean = false
    private var submitButtonBackgroundColor: String = "#005AC1"
    private var submitWithoutClose: Boolean = false
    private var switchCameraIsOn: Boolean = false

    // Reads each setting from the JSON object, trying the key's value first and then its snake-case form.
    private fun JSONObject.sixthPartSettings(settings: TortavikLensSettings) {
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
        doIfHasBoolean(Keys.STITCH_IS_ON.value, Keys.STITCH_IS_ON.snakeValue) {
            settings.stitchIsOn = it
        }
        doIfHasBoolean(Keys.SHOW_STITCH_COUNTER_NUMBER.value, Keys.SHOW_STITCH_COUNTER_NUMBER.snakeValue) {
            settings.showStitchCounterNumber = it
        }
        doIfHasBoolean(Keys.SHOW_DOCUMENT_TYPES.value, Keys.SHOW_DOCUMENT_TYPES.snakeValue) {
            settings.showDocumentTypes = it
        }
        // This is read as an Int, unlike the other switches, which are Booleans.
        doIfHasInt(Keys.SHOW_GUIDE_COUNTER.value, Keys.SHOW_GUIDE_COUNTER.snakeValue) {
            settings.showGuideCounter = it
        }
        doIfHasBoolean(Keys.SHOW_LCD_NOT_ALLOWED.value, Keys.SHOW_LCD_NOT_ALLOWED.snakeValue) {
            settings.showLCDIsNotAllowed = it
        }
        // JSON numbers come back as Double and are narrowed to Float. For example, 1.5 stays 1.5,
        // but very long fractions lose precision.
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
        doIfHasString(Keys.SUBMIT_BUTTON_BACKGROUND_COLOR.value, Keys.SUBMIT_BUTTON_BACKGROUND_COLOR.snakeValue) {
            settings.submitButtonBackgroundColor = it
        }
    }
}
