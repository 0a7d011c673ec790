/*
 * Checks that every configured document type is allowed for the SDK flavor string given at
 * construction, which defaults to "lensFull". checkLensFlavor picks a validator by exact flavor
 * name. Each validator stops at the first disallowed type, shows a long Toast, logs the message
 * and returns false. A null type list is reported the same way. An unknown flavor returns false
 * with no message, and an empty list passes for any known flavor.
 */
package com.tortavik.lens.extrahelpers

import android.content.Context
import android.widget.Toast

import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.TortavikLensSettings

/**
 * Because showError raises a Toast, checkLensFlavor needs a thread with a Looper, normally the
 * main thread.
 */
class FlavorChecker(applicationContext: Context, flavor: String = "lensFull")
{
    /**
     * Compared by exact, case-sensitive string match in checkLensFlavor.
     */
    private val flavor: String
    private val context: Context = applicationContext
    init {
        this.flavor = flavor
    }

    //It checks that all the document types configured are matching the flavor of the SDK
    fun checkLensFlavor(settings: TortavikLensSettings): Boolean {
        // The `return when` inside apply exits checkLensFlavor itself, so the `?: run` branch runs
        // only when documentTypes is null.
        settings.documentTypes?.apply {
            return when(flavor)
            {
                "lensLite" -> {
                    validateLite(this)
                }

                "lensReceipts" -> {
                    validateReceipts(this)
                }

                "lensLongReceipts" -> {
                    validateLongReceipts(this)
                }

                "lensBusinessCards" -> {
                    validateBusinessCards(this)
                }

                "lensCheques" -> {
                    validateChecks(this)
                }

                "lensCreditCards" -> {
                    validateCreditCards(this)
                }

                "lensW9" -> {
                    validateW9(this)
                }

                "lensW2" -> {
                    validateW2(this)
                }

                "lensBankStatements" -> {
                    validateBankStatements(this)
                }

                "lensBarcodes" -> {
                    validateBarcodes(this)
                }

                "lensFull" -> {
                    validateFull(this)
                }

                "lensOCR" -> {
                    validateOcr(this)
                }

                else -> {
                    // An unrecognised flavor fails silently, with no Toast and no log.
                    false
                }
            }

        } ?: run {
            showError("Please specify the document types")
            return false
        }
    }
    /**
     * The broadest set: eighteen accepted types, and ANY_DOCUMENT is accepted only by this flavor.
     * The return inside forEach leaves the function at the first mismatch, so at most one error is
     * shown.
     */
    private fun validateFull(documentTypes: ArrayList<DocumentType>): Boolean
    {
        documentTypes.forEach {
            if(it != DocumentType.RECEIPT
                && it != DocumentType.LONG_RECEIPT
                && it != DocumentType.OTHER
                && it != DocumentType.ANY_DOCUMENT
                && it != DocumentType.CHECK
                && it != DocumentType.CREDIT_CARD
                && it != DocumentType.BUSINESS_CARD
                && it != DocumentType.BILL
                && it != DocumentType.CODE
                && it != DocumentType.W2
                && it != DocumentType.W9

                && it != DocumentType.BARCODES
                && it != DocumentType.BANK_STATEMENTS
                && it != DocumentType.INSURANCE_CARD
                && it != DocumentType.PASSPORT
                && it != DocumentType.DRIVER_LICENSE
                && it != DocumentType.NUTRITION_FACTS
                && it != DocumentType.SHIPPING_LABEL)
            {

                showError("Please use only valid document types, refer to hub docs")

                return  false
            }
        }
        return true
    }
    /**
     * Accepts the same three types as validateReceipts: RECEIPT, OTHER and BILL.
     */
    private fun validateLite(documentTypes: ArrayList<DocumentType>): Boolean
    {
        documentTypes.forEach {
            if(it != DocumentType.RECEIPT
                && it != DocumentType.OTHER
                && it != DocumentType.BILL)
            {

                showError("Please use only valid document types, refer to hub docs: Lens for Receipts & Invoices")

                return  false
            }
        }
        return true
    }
    private fun validateReceipts(documentTypes: ArrayList<DocumentType>): Boolean
    {
        documentTypes.forEach {
            if(it != DocumentType.RECEIPT
                && it != DocumentType.OTHER
                && it != DocumentType.BILL)
            {

                showError("Please use only valid document types, refer to hub docs: Lens for Receipts & Invoices")

                return  false
            }
        }
        return true
    }
    /**
     * Plain RECEIPT is accepted alongside LONG_RECEIPT.
     */
    private fun validateLongReceipts(documentTypes: ArrayList<DocumentType>): Boolean
    {
        documentTypes.forEach {
            if(it != DocumentType.LONG_RECEIPT && it != DocumentType.RECEIPT)
            {
                showError("Please use only valid document types, refer to hub docs: Lens for Long Receipts")

                return  false
            }
        }
        return true
    }
    /**
     * Besides BUSINESS_CARD, this flavor also accepts insurance cards, passports, driver licenses,
     * nutrition facts and shipping labels.
     */
    private fun validateBusinessCards(documentTypes: ArrayList<DocumentType>): Boolean
    {
        documentTypes.forEach {
            if(it != DocumentType.BUSINESS_CARD && it != DocumentType.INSURANCE_CARD
                && it != DocumentType.PASSPORT && it != DocumentType.DRIVER_LICENSE
                && it != DocumentType.NUTRITION_FACTS && it != DocumentType.SHIPPING_LABEL)
            {

                showError("Please use only valid document types, refer to hub docs: Lens for Business Cards")

                return  false
            }
        }
        return true
    }
    /**
     * This and the following validators each accept exactly one type. Any other entry fails.
     */
    private fun validateChecks(documentTypes: ArrayList<DocumentType>): Boolean
    {
        documentTypes.forEach {
            if(it != DocumentType.CHECK)
            {

                showError("Please use only valid document types, refer to hub docs: Lens for Checks")

                return  false
            }
        }
        return true
    }
    private fun validateCreditCards(documentTypes: ArrayList<DocumentType>): Boolean
    {
        documentTypes.forEach {
            if(it != DocumentType.CREDIT_CARD)
            {

                showError("Please use only valid document types, refer to hub docs: Lens for Credit Cards")

                return  false
            }
        }
        return true
    }
    private fun validateW9(documentTypes: ArrayList<DocumentType>): Boolean
    {
        documentTypes.forEach {
            if(it != DocumentType.W9)
            {

                showError("Please use only valid document types, refer to hub docs: Lens for W9")

                return  false
            }
        }
        return true
    }
    private fun validateW2(documentTypes: ArrayList<DocumentType>): Boolean
    {
        documentTypes.forEach {
            if(it != DocumentType.W2)
            {

                showError("Please use only valid document types, refer to hub docs: Lens for W2")

                return  false
            }
        }
        return true
    }
    private fun validateBankStatements(documentTypes: ArrayList<DocumentType>): Boolean
    {
        documentTypes.forEach {
            if(it != DocumentType.BANK_STATEMENTS)
            {

                showError("Please use only valid document types, refer to hub docs: Lens for Bank Statements")

                return  false
            }
        }
        return true
    }
    private fun validateBarcodes(documentTypes: ArrayList<DocumentType>): Boolean
    {
        documentTypes.forEach {
            if(it != DocumentType.BARCODES)
            {

                showError("Please use only valid document types, refer to hub docs: Lens for Barcode")

                return  false
            }
        }
        return true
    }
    /**
     * The OCR flavor accepts only DocumentType.CODE.
     */
    private fun validateOcr(documentTypes: ArrayList<DocumentType>): Boolean
    {
        documentTypes.forEach {
            if(it != DocumentType.CODE)
            {
                showError("Please use only valid document types, refer to hub docs: Lens for OCR")

                return  false
            }
        }
        return true
    }
    /**
     * Shows the message to the user as a long Toast and also writes it to the error log under one
     * fixed tag.
     */
    private fun showError(message: String)
    {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        LogHelper.e("FlavorCheckerHelper", message)
    }

    companion object
    {
        // Fixed at false. It does not look at any instance's flavor.
        fun isTortavikLensLite(): Boolean
        {
            return false
        }
    }

}
