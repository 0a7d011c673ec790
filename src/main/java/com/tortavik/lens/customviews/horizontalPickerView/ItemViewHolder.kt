/*
 * Keeps the document-type TextView from an inflated item binding, so the adapter can set each
 * row's label.
 */
package com.tortavik.lens.customviews.horizontalPickerView

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.databinding.DocumentTypeLensBinding

class ItemViewHolder(itemBinding: DocumentTypeLensBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {
    private val textView: TextView = itemBinding.txtDocumentType

    val tvItem: TextView
        get() = textView
}
