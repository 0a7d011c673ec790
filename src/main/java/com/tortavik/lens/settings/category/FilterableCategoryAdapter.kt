/*
 * Holds the full category list and a filtered, sorted view of it that the RecyclerView shows.
 * setValues and setFilter both rebuild the view through applyFilterAndSort. That method sorts the
 * full list in place, keeps the categories whose lowercase name contains the filter text, and
 * refreshes every row. Subclasses find rows by id or by name with getIndexOf, whose positions
 * refer to the filtered list.
 */
package com.tortavik.lens.settings.category

import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.helpers.models.Category
import java.util.Collections
import java.util.LinkedList
import java.util.Locale

abstract class FilterableCategoryAdapter : RecyclerView.Adapter<CategoryViewHolder>() {
    private val categories = LinkedList<Category>()
    private val filteredCategories: MutableList<Category> = LinkedList()
    /**
     * Kept lowercase so matching ignores case; the empty string matches every name.
     */
    private var filterText = ""
    /**
     * Nothing here changes it, so the list is always sorted by name.
     */
    private var sortType = CategorySorter.SortType.NAME

    protected fun getIndexOf(id: Int?): Int {
        // Returns the first match, or -1 when there is none. A null id matches the first category
        // whose id is null.
        for (i in filteredCategories.indices) {
            if (filteredCategories[i].id == id) {
                return i
            }
        }
        return -1
    }

    override fun getItemCount(): Int {
        return filteredCategories.size
    }

    fun setFilter(text: CharSequence) {
        filterText = text.toString().lowercase(Locale.getDefault())
        applyFilterAndSort()
    }

    @Synchronized
    fun setValues(categories: Array<Category>) {
        this.categories.clear()
        this.categories.addAll(listOf(*categories))
        applyFilterAndSort()
    }

    @Synchronized
    private fun applyFilterAndSort() {
        filteredCategories.clear()
        // Sorting the full list before filtering keeps the filtered list in the same order.
        when (sortType) {
            CategorySorter.SortType.RECEIPTS_COUNT -> {
                Collections.sort(
                    categories,
                    CategorySorter.COUNT_SORTER
                )
            }
            CategorySorter.SortType.SPENT -> {
                Collections.sort(categories, CategorySorter.SPENT_SORTER)
            }
            CategorySorter.SortType.NAME -> {
                Collections.sort(categories, CategorySorter.NAME_SORTER)
            }
        }
        for (category in categories) {
            // Example: the filter "fu" keeps "Fuel" and "Refund" but drops "Food". A null name
            // throws here.
            if (category.name!!.lowercase(Locale.getDefault()).contains(filterText)) {
                filteredCategories.add(category)
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.setItem(filteredCategories[position])
    }

    /**
     * Positions refer to the filtered list, so a category hidden by the filter gives -1.
     */
    protected fun getIndexOf(categoryName: String): Int {
        for (i in filteredCategories.indices) {
            if (filteredCategories[i].name == categoryName) {
                return i
            }
        }
        return -1
    }
}
