/*
 * Supplies a comparator that orders customer projects by name with String.compareTo. The order is
 * case-sensitive, so "Zed" sorts before "adam".
 */
package com.tortavik.lens.settings.customers

import com.tortavik.lens.helpers.models.CustomerProject

object CustomerSorter {
    val nameSorter: Comparator<CustomerProject> = Comparator { p1, p2 -> compareByName(p1, p2) }

    private fun compareByName(p1: CustomerProject, p2: CustomerProject): Int {
        return p1.name!!.compareTo(p2.name!!)
    }

    enum class SortField {
        SPENT, RECEIPTS_COUNT, NAME
    }
}
