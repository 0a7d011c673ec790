package com.tortavik.lens.helpers

/**
 * Document types, in the order of CaptureFragment.DocumentKind; value is the snake_case name the
 * settings JSON and the upload parameters use.
 */
enum class DocumentType(val value: String) {
    /**
     * Renaming a value changes what stored settings and uploads carry; reordering breaks the match
     * with DocumentKind by position.
     */
    LONG_RECEIPT("long_receipt"),
    RECEIPT("receipt"),
    BILL("bill"),
    OTHER("other"),
    ANY_DOCUMENT("any_document"),
    CREDIT_CARD("credit_card"),
    BUSINESS_CARD("business_card"),
    CHECK("check"),
    CODE("code"),
    W2("w2"),
    W9("w9"),
    BARCODES("barcodes"),
    BANK_STATEMENTS("bank_statements"),
    INSURANCE_CARD("insurance_card"),
    PASSPORT("passport"),
    DRIVER_LICENSE("driver_license"),
    NUTRITION_FACTS("nutrition_facts"),
    SHIPPING_LABEL("shipping_label")
}
