/*
 * Binds one category row: its name, a label for its money type and a mark when it is the current
 * choice. On each bind the holder asks a CurrentCategoryProvider for the current id and name. A
 * tap passes the bound category to a CategorySelectListener, which decides whether to select or
 * clear it. Both roles are filled by the adapter that creates the holder.
 */
package com.tortavik.lens.settings.category

import android.content.Context
import android.view.View
import com.tortavik.lens.R
import com.tortavik.lens.databinding.ListItemCurrentCategoryLensBinding
import com.tortavik.lens.helpers.models.Category

class CategoryItemViewHolder(
    private val binding: ListItemCurrentCategoryLensBinding,
    private val onSelectCategory: CategorySelectListener,
    private val currentCategoryProvider: CurrentCategoryProvider,
) : CategoryViewHolder(binding.root) {
    /**
     * Holds the last bound category. The click listener reads it at tap time, so a recycled row
     * reports the category it shows now.
     */
    private var category: Category?
    private val context: Context = itemView.context

    init {
        category = null
    }

    override fun setItem(category: Category) {
        this.category = category
        binding.txtName.text = category.name
        if (category.type != null) {
            binding.txtCategoryType.text = getTypeLabel(category.type!!)
        }
        // The mark is chosen by id first, and an equal name counts only when the ids differ.
        // Example: a current id of 7 with the name "Fuel" marks the row with id 7 and also a row
        // with id 3 named "Fuel".
        if (category.id ==
            currentCategoryProvider.getCurrentCategory()
        ) {
            if (category.id ==
                currentCategoryProvider.getCurrentCategory()
            ) {
                binding.selectedCategoryImage.visibility = View.VISIBLE
            } else {
                binding.selectedCategoryImage.visibility = View.GONE
            }
        } else if (category.name ==
            currentCategoryProvider.getCurrentCategoryName()
        ) {
            binding.selectedCategoryImage.visibility = View.VISIBLE
        } else {
            binding.selectedCategoryImage.visibility = View.GONE
        }
        binding.container.setOnClickListener { onSelectCategory.onSelect(this.category) }
    }

    private fun getTypeLabel(type: String): String {
        // Each label joins a direction string and a kind string with " : ". For example,
        // "mi_refund" gives the money-in string followed by the refund string.
        return when (type) {
            "mo_expense" -> context.getString(R.string.tortavik_lens_money_out) + " : " +
                context.getString(R.string.tortavik_lens_money_expense)
            "mi_income" -> context.getString(R.string.tortavik_lens_money_in) + " : " +
                context.getString(R.string.tortavik_lens_money_income)
            "mi_refund" -> context.getString(R.string.tortavik_lens_money_in) + " : " +
                context.getString(R.string.tortavik_lens_money_refund)
            "mo_cogs" -> context.getString(R.string.tortavik_lens_money_out) + " : " +
                context.getString(R.string.tortavik_lens_money_cost)
            // Unknown types are shown as money out : expense
            else -> context.getString(R.string.tortavik_lens_money_out) + " : " +
                context.getString(R.string.tortavik_lens_money_expense)
        }
    }

    interface CurrentCategoryProvider {
        fun getCurrentCategory(): Int?
        fun getCurrentCategoryName(): String?
    }

    interface CategorySelectListener {
        fun onSelect(category: Category?)
    }
}
