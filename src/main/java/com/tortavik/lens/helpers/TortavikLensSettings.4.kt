package com.tortavik.lens.helpers

import androidx.fragment.app.Fragment
import com.tortavik.lens.helpers.models.Category
import com.tortavik.lens.helpers.models.CustomerProject
import com.tortavik.lens.helpers.models.Job
import com.tortavik.lens.helpers.models.Tag
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * Every property has a default value, so an instance made with the no-argument constructor is
 * usable before any JSON is applied.
 */
class TortavikLensSettings() {
    var showLCDIsNotAllowed = false

    var awsRegion: String? = null
    var showNoDocumentDetectedWarning: Boolean = true
    var stitchIsOn: Boolean = true
    var showStitchCounterNumber: Boolean = false
    var stitchedPDFPixelDensityMultiplier: Float? = 2f
    var usesAlternativeOCRModel = false
    var tryAgainLightIsOn: Boolean = false
    var notes: String? = null
    var webhookIsOn: Boolean = false
    var category: Category? = null
    var categoriesList: List<Category>? = null
    var tags: ArrayList<String>? = null
    var titleFont: String? = ""
    var textFont: String? = ""
    /**
     * Colours are kept as "#RRGGBB" hex strings. Each light value has a matching Dark variant that
     * is set separately.
     */
    var toolbarIconsColor: String? = "#4A454A"
    var toolbarIconsDarkColor: String? = "#CEC6D6"

    var submitButtonBackgroundColor: String? = "#005AC1"
    var submitButtonBackgroundColorDark: String? = "#005AC1"
    var submitButtonFontColor: String? = "#FFFFFF"
    var submitButtonFontColorDark: String? = "#FFFFFF"
    var submitButtonCornerRadius: Int = 30
    var submitButtonBorderColor: String? = "#005AC1"
    var submitButtonBorderColorDark: String? = "#005AC1"
    var softBinarizationIsOn: Boolean = false
    var showInfoButton: Fragment? = null
    var showDocumentTypes: Boolean = false
    var submitWithoutClose: Boolean = false
    var coreTags: List<Tag>? = null
    var tagsSelected: List<String>? = null
    var stitchTitleIsOn: Boolean = false
    var stitchOtherIsOn: Boolean = false
    var attachDocumentMode: Boolean = false
    var switchCameraIsOn: Boolean = false
    var whatsappClientStarted: Boolean = false
    var showGuideCounter: Int = 0
    var zoomIsOn: Boolean = true
    var floatMenu: Boolean = true
    var receiptId: String? = ""
    var customers: List<CustomerProject>? = null
    var costCodes: List<Job>? = null
    var customer: CustomerProject? = null
    var costCode: Job? = null

    // Applies every settings group from the JSON object to this instance in turn.
    @Throws(JSONException::class)
    fun initWithJsonObject(json: JSONObject): TortavikLensSettings {
        // The groups run in this order on the same instance. If two groups write one property, the
        // later value wins. If a group throws, the groups before it have already changed this
        // instance.
        firstPartSettings(json, this)
        secondPartSettings(json, this)
        thirdPartSettings(json, this)
        fourPartSettings(json, this)
        fifthPartSettings(json, this)
        sixthPartSettings(json, this)
        seventhPartSettings(json, this)
        eighthPartSettings(json, this)
        ninthPartSettings(json, this)

        // This returns the same instance rather than a copy, so
        // TortavikLensSettings().initWithJsonObject(json) builds and loads settings in one
        // expression.
        return this
    }
}
