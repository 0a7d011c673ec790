/*
 * Contract for frame-by-frame card detection: choose fields, reset, then read partial or final
 * text arrays.
 */
package com.tortavik.lens.cpp.detectors.cards

interface CreditCardExtractionContract : BaseCardDetectorContract {
    fun setFields(
        detectCardNumber: Boolean,
        detectCardHolderName: Boolean,
        detectCardDate: Boolean,
        detectCardCVC: Boolean
    )

    fun reset()

    fun getCardText(): Array<String>
    fun getPartialCardText(): Array<String>
}
