package com.tortavik.lens.helpers

import org.json.JSONObject

class TortavikLensSettings {
    companion object {
        // region CONSTANTS

        private const val DEFAULT_TOOLBAR_ICONS_COLOR: String = "#4A454A"
        private const val DEFAULT_TOOLBAR_ICONS_COLOR_DARK: String = "#CEC6D6"
        /**
         * Both fonts start from this value and keep it unless the JSON sets one.
         */
        private const val DEFAULT_FONT: String = ""
        private const val DEFAULT_SUBMIT_BUTTON_BORDER_COLOR: String = "#005AC1"
        private const val DEFAULT_SUBMIT_BUTTON_FONT_COLOR: String = "#FFFFFF"
        private const val DEFAULT_SUBMIT_BUTTON_CORNER_RADIUS: Int = 30

        // endregion
    }

    // region VARIABLES

    private var toolbarIconsColor: String? = DEFAULT_TOOLBAR_ICONS_COLOR
    private var toolbarIconsDarkColor: String? = DEFAULT_TOOLBAR_ICONS_COLOR_DARK
    /**
     * The dialog colours start as null rather than taking a default, unlike the toolbar and submit
     * button colours.
     */
    private var dialogMessageColor: String? = null
    private var dialogMessageColorDark: String? = null
    private var dialogRightButtonBackgroundColor: String? = null
    private var dialogRightButtonBackgroundColorDark: String? = null
    private var tags: ArrayList<String>? = null
    /**
     * Zoom stays on unless the JSON sets this flag to false.
     */
    private var zoomIsOn: Boolean = true
    private var textFont: String? = DEFAULT_FONT
    private var titleFont: String? = DEFAULT_FONT

    // Submit button
    private var submitButtonBorderColor: String? = DEFAULT_SUBMIT_BUTTON_BORDER_COLOR
    private var submitButtonCornerRadius: Int = DEFAULT_SUBMIT_BUTTON_CORNER_RADIUS
    private var submitButtonFontColor: String? = DEFAULT_SUBMIT_BUTTON_FONT_COLOR

    // Dialog buttons
    private var dialogLeftButtonTextColor: String? = null
    private var dialogLeftButtonTextColorDark: String? = null
    private var dialogRightButtonTextColor: String? = null
    private var dialogRightButtonTextColorDark: String? = null

    // endregion

    // region EXTENSIONS

    // Reads the submit button, tag, font, toolbar, zoom and dialog colour settings into the given
    // settings. Each value is read under its key value, then under its snake-case key.
    private fun JSONObject.seventhPartSettings(settings: TortavikLensSettings)
    {
        // Each key writes a different field, so these reads can be reordered without changing the
        // result.
        doIfHasString(Keys.SUBMIT_BUTTON_BORDER_COLOR) {
            settings.submitButtonBorderColor = it
        }
        // The radius is stored as given, with no range check here, so a negative or very large
        // value from the JSON reaches the button unchanged.
        doIfHasInt(Keys.SUBMIT_BUTTON_CORNER_RADIUS) {
            settings.submitButtonCornerRadius = it
        }
        doIfHasString(Keys.SUBMIT_BUTTON_FONT_COLOR) {
            settings.submitButtonFontColor = it
        }
        // The list replaces any earlier tags as a whole rather than merging with them.
        doIfHasArray(Keys.TAGS) {
            settings.tags = it
        }
        doIfHasString(Keys.TEXT_FONT) {
            settings.textFont = it
        }
        doIfHasString(Keys.TITLE_FONT) {
            settings.titleFont = it
        }
        doIfHasString(Keys.TOOLBAR_ICONS_COLOR) {
            settings.toolbarIconsColor = it
        }
        // The dark colour is read under its own key, so setting only the light colour leaves the
        // dark default of DEFAULT_TOOLBAR_ICONS_COLOR_DARK in place.
        doIfHasString(Keys.TOOLBAR_ICONS_DARK_COLOR) {
            settings.toolbarIconsDarkColor = it
        }
        doIfHasBoolean(Keys.ZOOM_IS_ON) {
            settings.zoomIsOn = it
        }
        doIfHasString(Keys.DIALOG_MESSAGE_COLOR) {
            settings.dialogMessageColor = it
        }
        doIfHasString(Keys.DIALOG_MESSAGE_COLOR_DARK) {
            settings.dialogMessageColorDark = it
        }
        doIfHasString(Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR) {
            settings.dialogRightButtonTextColor = it
        }
        doIfHasString(Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR_DARK) {
            settings.dialogRightButtonTextColorDark = it
        }
        doIfHasString(Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR) {
            settings.dialogLeftButtonTextColor = it
        }
        doIfHasString(Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR_DARK) {
            settings.dialogLeftButtonTextColorDark = it
        }
        doIfHasString(Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR) {
            settings.dialogRightButtonBackgroundColor = it
        }
        doIfHasString(Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR_DARK) {
            settings.dialogRightButtonBackgroundColorDark = it
        }
    }

    // endregion
}
