/*
 * Holds card extraction settings with four inherited flags fixed, so callers set only the keys,
 * GPU use, margins, capture mode and which card fields to detect.
 */
package com.tortavik.lens.cpp.detectors.models

data class CardExtractionDetectorSettings(
    override val secretKey: String?,
    override val secretFraudKey: String?,
    override val gpuEnabled: Boolean,
    override val creditCardMarginTop: Int,
    override val creditCardMarginBottom: Int,
    override val creditCardAutoCaptureMode: Int,
    val detectCardNumber: Boolean,
    val detectCardHolderName: Boolean,
    val detectCardDate: Boolean,
    val detectCardCVC: Boolean,
) : CardSettings {
    /**
     * These four are declared in the class body rather than the constructor, so equals, hashCode,
     * toString and copy leave them out.
     */
    override val autoRotateIsOn: Boolean = false // always false
    override val isFraudDetectionOn: Boolean = false // always false
    override val isCreditCard: Boolean = true // Always true
    override val loadHalfModel: Boolean = true // Always true
}
