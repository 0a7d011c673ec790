/*
 * Gson model of a spending category: each nullable field is filled from the JSON key named in its
 * annotation, and the companion holds the known codes for type.
 */
package com.tortavik.lens.helpers.models

import com.google.gson.annotations.SerializedName

class Category {
    @SerializedName("id")
    var id: Int? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("type")
    var type: String? = null
    @SerializedName("receipts_count")
    var receiptsCount: Int? = null
    @SerializedName("spent")
    var spent: Float? = null

    /**
     * Codes that the type field is compared against.
     */
    companion object {
        const val COST_OF_GOODS: String = "mo_cogs"
        const val EXPENSE: String = "mo_expense"
        const val INCOME: String = "mi_income"
        const val REFUND: String = "mi_refund"
    }
}
