package com.tortavik.lens.models

import com.google.gson.annotations.SerializedName

/**
 * A category object
 *
 */
class Category {
    /**
     * The id of the category
     */
    @SerializedName("id")
    var id: Int? = null
    /**
     * The name of the category
     */
    @SerializedName("name")
    var name: String? = null
    /**
     * The number of receipts
     */
    @SerializedName("receipts_count")
    var receiptsCount: Int? = null
    /**
     * The money spent in this category
     */
    @SerializedName("spent")
    var spent: Float? = null
    /**
     * The type of the category
     */
    @SerializedName("type")
    var type: String? = null

    /**
     * These values are what the type field may hold. The mo_ and mi_ prefixes divide them into two
     * groups of two.
     */
    companion object {
        const val COST_OF_GOODS = "mo_cogs"
        const val EXPENSE = "mo_expense"
        const val INCOME = "mi_income"
        const val REFUND = "mi_refund"
    }
}
