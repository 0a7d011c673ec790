/*
 * Tracks at most one selected category by id and name, shows it through CategoryItemViewHolder and
 * reports changes to a CategoryChangeListener. A tap goes to onSelect, which either clears the
 * current choice or moves the selection to the tapped category. Only the rows whose mark changes
 * are refreshed. Rows are found by id first and by name when no id matches, the same way the
 * holder decides its mark.
 */
package com.tortavik.lens.settings.category

import android.view.LayoutInflater
import android.view.ViewGroup
import com.tortavik.lens.databinding.ListItemCurrentCategoryLensBinding
import com.tortavik.lens.helpers.models.Category

class SelectableCategoryAdapter(
    private var currentCategoryId: Int?,
    private var currentCategoryName: String?,
    private val mOnCategoryChange: CategoryChangeListener
) : FilterableCategoryAdapter(),
    CategoryItemViewHolder.CurrentCategoryProvider, CategoryItemViewHolder.CategorySelectListener {

    override fun getCurrentCategory(): Int? {
        return currentCategoryId
    }

    override fun getCurrentCategoryName(): String? {
        return currentCategoryName
    }

    override fun onSelect(category: Category?) {
        // Three cases. The same id clears the choice. With a current id and name, the names
        // decide. With no current choice, the tapped category is selected. Example: if the current
        // choice is id 4 named "Fuel", tapping id 9 named "Fuel" clears it.
        if (currentCategoryId != null && currentCategoryId === category!!.id) {
            deselectCategory(category)
        } else if (currentCategoryId != null && currentCategoryName != null) {
            handleNameSelection(category!!)
        } else {
            selectCategory(category!!)
        }
    }

    /**
     * Both fields are cleared before the row refresh, so the rebound holder reads a null choice
     * and hides the mark.
     */
    private fun deselectCategory(category: Category) {
        currentCategoryId = null
        currentCategoryName = null
        mOnCategoryChange.removeCategory(category)
        var idx = getIndexOf(category.id)
        if (idx == -1) {
            idx = getIndexOf(category.name!!)
        }
        if (idx >= 0) {
            notifyItemChanged(idx)
        }
    }

    /**
     * Tapping a category that has no name changes nothing.
     */
    private fun handleNameSelection(category: Category) {
        if (category.name != null) {
            if (currentCategoryName == category.name) {
                currentCategoryId = null
                currentCategoryName = null
                mOnCategoryChange.removeCategory(category)
                val idx = getIndexOf(category.name!!)
                if (idx >= 0) {
                    notifyItemChanged(idx)
                }
            } else {
                selectCategory(category)
            }
        }
    }

    private fun selectCategory(category: Category) {
        // The old row is looked up while its id is still set, then the id is cleared so the rebind
        // hides the old mark.
        if (currentCategoryId != null) {
            var idx = getIndexOf(currentCategoryId)
            currentCategoryId = null
            if (idx == -1) {
                idx = getIndexOf(currentCategoryName!!)
            }
            if (idx >= 0) {
                notifyItemChanged(idx)
            }
        }
        currentCategoryId = category.id
        currentCategoryName = category.name
        var idx = getIndexOf(currentCategoryId)
        if (idx == -1) {
            idx = getIndexOf(currentCategoryName!!)
        }
        if (idx >= 0) {
            notifyItemChanged(idx)
        }
        // The listener hears addCategory last, after both the old row and the new row have been
        // refreshed.
        mOnCategoryChange.addCategory(category)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryItemViewHolder {
        return CategoryItemViewHolder(
            ListItemCurrentCategoryLensBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            this,
            this
        )
    }

    interface CategoryChangeListener {
        fun removeCategory(category: Category)
        fun addCategory(category: Category)
    }
}
