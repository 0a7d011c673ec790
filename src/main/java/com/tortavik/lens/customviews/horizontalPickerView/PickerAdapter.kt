/*
 * Feeds a RecyclerView one text row per string in items. Every created row shares one click
 * listener and gets the custom font. Clicks are forwarded to whatever callback setCallback stored.
 * Binding copies the string at the row's position into the holder's TextView.
 */
package com.tortavik.lens.customviews.horizontalPickerView

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.databinding.DocumentTypeLensBinding
import unnamed.FontHelper

class PickerAdapter : RecyclerView.Adapter<ItemViewHolder>() {
    interface OnItemClickListener {
        fun onItemClicked(view: View)
    }

    private val items = ArrayList<String?>()

    /**
     * Clicks are dropped while no callback is set.
     */
    private val clickListener =
        View.OnClickListener { view ->
            if (view != null) {
                callback?.onItemClicked(view)
            }
        }

    private var callback: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * This replaces the whole list. Null and duplicate entries are kept, and a null entry shows as
     * empty text.
     */
    fun setData(data: List<String?>) {
        items.clear()
        items.addAll(data)
    }

    fun setCallback(listener: OnItemClickListener?) {
        this.callback = listener
    }

    override fun onBindViewHolder(
        viewHolder: ItemViewHolder,
        position: Int
    ) {
        val text: String? = items[position]
        viewHolder.tvItem.text = text
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val binding =
            DocumentTypeLensBinding.inflate(
                LayoutInflater.from(viewGroup.context),
                viewGroup,
                false
            )
        val view = binding.root
        // One listener instance serves every row; the clicked root view itself is passed on, not a
        // position.
        view.setOnClickListener(clickListener)
        FontHelper.applyCustomFont(view, null)
        return ItemViewHolder(binding)
    }
}
