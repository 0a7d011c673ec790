package com.tortavik.lens.settings.customers

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Shared base type for customer row holders; it adds nothing to RecyclerView.ViewHolder.
 */
abstract class CustomerBaseViewHolder
/**
 *
 * Creates a new base view holder that keep a reference to the view.
 *
 * @param itemView view to keep inside the holder
 */
    (itemView: View) : RecyclerView.ViewHolder(itemView)
