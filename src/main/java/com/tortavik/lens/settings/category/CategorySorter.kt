/*
 * Supplies comparators for sorting categories by name, receipt count or amount spent. Each getter
 * returns a new Comparator, and comparing a category whose sort field is null throws.
 */
package com.tortavik.lens.settings.category

import com.tortavik.lens.helpers.models.Category

object CategorySorter {
    val NAME_SORTER: Comparator<Category>
        get() = Comparator { first, second -> compareByName(first, second!!) }
    val COUNT_SORTER: Comparator<Category>
        get() = Comparator { first, second -> compareByReceiptsCount(first, second!!) }
    val SPENT_SORTER: Comparator<Category>
        get() = Comparator { first, second -> compareBySpent(first, second!!) }

    private fun compareByReceiptsCount(first: Category, second: Category): Int {
        // Reversed order, so larger counts come first: counts 5 and 2 give -1, which places 5
        // before 2.
        return if (first.receiptsCount!! < second.receiptsCount!!) 1 else if (first.receiptsCount == second.receiptsCount) 0 else -1
    }

    private fun compareByName(first: Category, second: Category): Int {
        // Plain String order, so uppercase letters sort before lowercase ones: "Zoo" comes before
        // "apple".
        return first.name!!.compareTo(second.name!!)
    }

    private fun compareBySpent(first: Category, second: Category): Int {
        // Same descending rule as the receipt count, with the largest amount spent first.
        return if (first.spent!! < second.spent!!) 1 else if (first.spent == second.spent) 0 else -1
    }

    enum class SortType {
        SPENT, RECEIPTS_COUNT, NAME
    }
}
