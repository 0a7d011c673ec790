/*
 * Base holder for category rows; the adapter calls setItem with the category at each bound
 * position.
 */
package com.tortavik.lens.settings.category

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.helpers.models.Category

abstract class CategoryViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    abstract fun setItem(category: Category)
}
