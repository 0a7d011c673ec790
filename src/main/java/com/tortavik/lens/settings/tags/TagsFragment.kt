/*
 * Lets the user pick tags from the settings' core tag list, narrowed by a filter, and saves the
 * picks back to the settings. The fragment owns the selection set and hands that same set to
 * TagsAdapter, which reports each change through addTag and removeTag. onViewCreated fills the set
 * from the saved tags before the adapter is built. The menu save item writes the set as a list and
 * goes back; leaving any other way keeps the saved tags unchanged.
 */
package com.tortavik.lens.settings.tags

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.tortavik.lens.R
import com.tortavik.lens.customviews.contentFragment.BaseContentActivity
import com.tortavik.lens.customviews.contentFragment.BaseContentFragment
import com.tortavik.lens.customviews.filterview.FilterView
import com.tortavik.lens.databinding.FragmentSelectAndAddTagsLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.settings.tags.adapter.TagsAdapter

class TagsFragment: BaseContentFragment(), TagsAdapter.TagChangeListener {

    private lateinit var binding: FragmentSelectAndAddTagsLensBinding
    private var adapter: TagsAdapter? = null
    /**
     * Being a set, a tag added twice is stored once, and the saved list's order does not follow
     * the order of selection.
     */
    private val selectedTags = hashSetOf<String>()
    /**
     * Holds the most recently added tag; any removal clears it, even of a different tag.
     */
    private var lastTag: String? = null

    companion object Factory {
        fun create(): TagsFragment = TagsFragment()
    }

    private fun onBackClicked(view: View) {
        back()
    }

    private fun setupToolbar() {
        if (activity is BaseContentActivity) {
            (activity as BaseContentActivity).setSupportActionBar(binding.toolbar)
            binding.toolbar.setNavigationIcon(R.drawable.ic_tortavik_lens_close_shape)
            binding.toolbar.setNavigationOnClickListener { onBackClicked(it) }
            ThemeHelper.setSecondaryColorToStatusBar(requireActivity())
            ThemeHelper.setSecondaryColorToMaterialToolbar(requireActivity(), binding.toolbarLayout)
        }
    }

    override fun addTag(tag: String) {
        selectedTags.add(tag)
        lastTag = tag
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.menu_save_check, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSelectAndAddTagsLensBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_save) {
            // Overwrites the saved tags with the whole current selection, so tags the user removed
            // are dropped.
            TortavikLensHelper.getSettings().tagsSelected = selectedTags.toList()
            back()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupToolbar()
        // The set is a field and can outlive the view, so it is cleared before seeding to avoid
        // stale picks. If nothing is saved yet, the set stays empty.
        selectedTags.clear()
        TortavikLensHelper.getSettings().tagsSelected?.let { tags ->
            tags.forEach { tag ->
                selectedTags.add(tag)
            }
        }
        // The adapter receives the same set instance, so what it shows as selected and what gets
        // saved stay in sync.
        adapter = TagsAdapter(selectedTags, this, false)
        // With no core tags, the adapter is given no values and the list stays empty.
        TortavikLensHelper.getSettings().coreTags?.let {
            adapter?.setValues(it.toTypedArray())
        }
        val manager = LinearLayoutManager(context)
        binding.list.adapter = adapter
        binding.list.setHasFixedSize(true)
        binding.list.layoutManager = manager
        setupFilter()
    }

    /**
     * addTag only takes non-null tags, so a null tag here removes nothing.
     */
    override fun removeTag(tag: String?) {
        selectedTags.remove(tag)
        lastTag = null
    }

    private fun setupFilter() {
        binding.tagFilter.setListener(object : FilterView.FilterListener {
            override fun onFilterChanged(text: CharSequence) {
                // Each text change is forwarded as is; the adapter decides which tags match.
                adapter?.setFilter(text)
            }
        })
    }
}
