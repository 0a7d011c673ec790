package com.tortavik.lens.helpers

import org.json.JSONObject

/**
 * Defaults here apply to any setting whose key is missing from the JSON, since each reader below
 * assigns a field only when its key is present.
 */
internal data class TortavikLensSettings(
  var locationServicesIsOn: Boolean = false,
  var moreMenuIsOn: Boolean = true,
  var moreSettingsMenuIsOn: Boolean = true,
  var multipleDocumentsIsOn: Boolean = true,
  var multiplePagesCaptureIsOn: Boolean = true,
  var ocrViewCornerRadius: Int? = 20,
  var ocrViewHeight: Int? = 8,
  var ocrViewWidth: Int? = 85,
  var originalImageMaxSizeInMB: Float? = 2.5f,
  var ocrRegex: String? = null,
  var packageMaxScans: Int? = 5,
  var parseAddressIsOn: Boolean = false,
  var pdfFormatIsOn: Boolean = true,
  var pdfEditIsOn: Boolean = true,
  var pdfPreviewIsOn: Boolean = false,
  var pdfMaxSizeInMB: Int = 10,
  var primaryColor: String = "#005AC1",
  var primaryDarkColor: String = "#ADC6FF"
) {

  // region ---> Fifth Part Settings

  // Reads each setting from the JSON object, accepting either the camel-case or the snake-case key.
  private fun JSONObject.fifthPartSettings(settings: TortavikLensSettings) {
    // Each setting passes both the camel-case value and the snake-case value, so either spelling
    // in the JSON updates the same field.
    val locationServicesIsOnKeys = Keys.LOCATION_SERVICES_IS_ON
    doIfHasBoolean(locationServicesIsOnKeys.value, locationServicesIsOnKeys.snakeValue) { settings.locationServicesIsOn = it }

    val moreMenuIsOnKeys = Keys.MORE_MENU_IS_ON
    doIfHasBoolean(moreMenuIsOnKeys.value, moreMenuIsOnKeys.snakeValue) { settings.moreMenuIsOn = it }

    val moreSettingsMenuIsOnKeys = Keys.MORE_SETTINGS_MENU_IS_ON
    doIfHasBoolean(moreSettingsMenuIsOnKeys.value, moreSettingsMenuIsOnKeys.snakeValue) { settings.moreSettingsMenuIsOn = it }

    val multipleDocumentsIsOnKeys = Keys.MULTIPLE_DOCUMENTS_IS_ON
    doIfHasBoolean(multipleDocumentsIsOnKeys.value, multipleDocumentsIsOnKeys.snakeValue) { settings.multipleDocumentsIsOn = it }

    val multiplePagesCaptureIsOnKeys = Keys.MULTIPLE_PAGES_CAPTURE_IS_ON
    doIfHasBoolean(multiplePagesCaptureIsOnKeys.value, multiplePagesCaptureIsOnKeys.snakeValue) { settings.multiplePagesCaptureIsOn = it }

    // ------------------------------------------------------------------------------------------------------

    val originalImageMaxSizeInMBKeys = Keys.ORIGINAL_IMAGE_MAX_SIZE_IN_MB
    // The JSON number is read as a double and narrowed to Float, so values beyond Float precision
    // lose digits; 2.5 stays exactly 2.5.
    doIfHasDouble(originalImageMaxSizeInMBKeys.value, originalImageMaxSizeInMBKeys.snakeValue) { settings.originalImageMaxSizeInMB = it.toFloat() }

    val ocrRegexKeys = Keys.OCR_REGEX
    // A present key overwrites the null default; an absent key leaves ocrRegex null rather than
    // clearing it to an empty pattern.
    doIfHasString(ocrRegexKeys.value, ocrRegexKeys.snakeValue) { settings.ocrRegex = it }

    // ------------------------------------------------------------------------------------------------------

    val ocrViewCornerRadiusKeys = Keys.OCR_VIEW_CORNER_RADIUS
    // These Int fields are nullable, but this reader only ever assigns a value, so a missing key
    // keeps the prior value (20, 8 or 85 by default).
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
    // pdfMaxSizeInMB is read as an Int, unlike originalImageMaxSizeInMB, so fractional sizes are
    // not accepted through this path.
    doIfHasInt(pdfMaxSizeInMBKeys.value, pdfMaxSizeInMBKeys.snakeValue) { settings.pdfMaxSizeInMB = it }

    val pdfPreviewIsOnKeys = Keys.PDF_PREVIEW_IS_ON
    doIfHasBoolean(pdfPreviewIsOnKeys.value, pdfPreviewIsOnKeys.snakeValue) { settings.pdfPreviewIsOn = it }

    // ------------------------------------------------------------------------------------------------------

    val primaryColorKeys = Keys.PRIMARY_COLOR
    // Color strings are stored as given with no format check here; the defaults use the "#RRGGBB"
    // form.
    doIfHasString(primaryColorKeys.value, primaryColorKeys.snakeValue) { settings.primaryColor = it }

    val primaryDarkColorKeys = Keys.PRIMARY_DARK_COLOR
    doIfHasString(primaryDarkColorKeys.value, primaryDarkColorKeys.snakeValue) { settings.primaryDarkColor = it }
  }

}
