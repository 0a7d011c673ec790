package com.tortavik.lens.cpp.detectors.models

/**
 * Settings for card detectors.
 */
interface CardSettings {

    /** Secret key. */
    val secretKey: String?

    /** Secret fraud key. */
    val secretFraudKey: String?

    /** True when the use of the graphic process unit is allowed. */
    val gpuEnabled: Boolean

    /** True when card is rotated automatically. */
    val autoRotateIsOn: Boolean

    /** True when fraud detection is on. */
    val isFraudDetectionOn: Boolean

    /** True when the settings describe a credit card. */
    val isCreditCard: Boolean

    /**
     * True when the half model is to be loaded.
     */
    val loadHalfModel: Boolean

    /**
     * Top margin used for credit card capture.
     */
    val creditCardMarginTop: Int

    val creditCardMarginBottom: Int

    /**
     * Auto-capture mode for credit cards, passed through as a plain integer.
     */
    val creditCardAutoCaptureMode: Int
}
