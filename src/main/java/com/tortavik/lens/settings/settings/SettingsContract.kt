package com.tortavik.lens.settings.settings

/**
 * What the settings sheet is given as its host screen (the capture fragment).
 */
interface SettingsContract
