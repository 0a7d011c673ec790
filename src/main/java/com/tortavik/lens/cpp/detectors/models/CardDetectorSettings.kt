/*
 * Carries card detector configuration as a data class implementing CardSettings, adding
 * autoCaptureIsOn to the overridden properties.
 */
package com.tortavik.lens.cpp.detectors.models

internal data class CardDetectorSettings(
    override val secretKey: String?,
    override val secretFraudKey: String?,
    override val gpuEnabled: Boolean,
    override val autoRotateIsOn: Boolean,
    val autoCaptureIsOn: Boolean,
    override val isCreditCard: Boolean,
    override val creditCardMarginTop: Int,
    override val creditCardMarginBottom: Int,
    override val creditCardAutoCaptureMode: Int,
    override val isFraudDetectionOn: Boolean,
) : CardSettings {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it; only this class can
     * change it.
     */
    override var loadHalfModel: Boolean = false
        private set
}
