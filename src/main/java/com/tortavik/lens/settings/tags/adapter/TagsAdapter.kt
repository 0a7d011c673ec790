package com.tortavik.lens.settings.tags.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.databinding.CurrentTagLensBinding
import com.tortavik.lens.helpers.models.Tag
import java.util.Locale

/**
 * Lists tag names, filtered by the typed text. The selected set belongs to the caller: the adapter
 * only reads it to mark rows, and a tap asks the listener to add or remove the tag.
 *
 * With allowNewTag on, a filter text that names no listed tag is offered as an extra first row, so
 * it can be selected like a listed tag.
 */
class TagsAdapter(
    private val selectedTags: Set<String>,
    private val listener: TagChangeListener,
    private val allowNewTag: Boolean,
) : RecyclerView.Adapter<TagsAdapter.TagViewHolder>() {

    private val tags = ArrayList<String>()
    private val filteredTags = ArrayList<String>()
    private var filterText = ""

    interface TagChangeListener {
        fun addTag(tag: String)
        fun removeTag(tag: String?)
    }

    /**
     * Tags without a name are left out.
     */
    fun setValues(values: Array<Tag>) {
        tags.clear()
        // Names are appended after the clear above, so a second call replaces the list instead of
        // adding to it.
        values.mapNotNullTo(tags) { it.name }
        applyFilter()
    }

    fun setFilter(text: CharSequence) {
        // Trimmed, so "  fuel " matches "fuel" and is never offered with its spaces.
        filterText = text.toString().trim()
        applyFilter()
    }

    private fun applyFilter() {
        // Both sides are lowercased in the same locale before the contains check.
        val lowerFilter = filterText.lowercase(Locale.getDefault())
        filteredTags.clear()
        tags.filterTo(filteredTags) { it.lowercase(Locale.getDefault()).contains(lowerFilter) }
        // This compares whole names, not the filtered rows. With the tag "Fuel", typing "fuel"
        // adds no extra row, but typing "fue" adds "fue" above "Fuel".
        if (allowNewTag && filterText.isNotEmpty() && tags.none { it.equals(filterText, ignoreCase = true) }) {
            // Index 0 keeps the typed name above the matches.
            filteredTags.add(0, filterText)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = filteredTags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        return TagViewHolder(CurrentTagLensBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.setItem(filteredTags[position])
    }

    inner class TagViewHolder(private val binding: CurrentTagLensBinding) : RecyclerView.ViewHolder(binding.root) {
        fun setItem(tag: String) {
            binding.txtName.text = tag
            binding.selectedTagImage.visibility = if (selectedTags.contains(tag)) View.VISIBLE else View.GONE
            binding.itemLayout.setOnClickListener {
                // The set is read again on each tap and rebind. The row shows the listener's
                // change only if the caller updated this same set.
                if (selectedTags.contains(tag)) {
                    listener.removeTag(tag)
                } else {
                    listener.addTag(tag)
                }
                notifyItemChanged(bindingAdapterPosition)
            }
        }
    }
}
