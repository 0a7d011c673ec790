/*
 * Shows the stored category list in a RecyclerView with a text filter above it, and subclasses
 * supply the adapter through getAdapter. After the base view is created, onViewCreated fills the
 * list from the settings and only then wires the filter view, so filter changes reach an adapter
 * that already exists.
 */
package com.tortavik.lens.settings.category

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.tortavik.lens.customviews.contentFragment.BaseContentFragment
import com.tortavik.lens.customviews.filterview.FilterView
import com.tortavik.lens.databinding.FragmentSelectCategoryLensBinding
import com.tortavik.lens.helpers.TortavikLensHelper
import unnamed.FontHelper

abstract class BaseCategoryFragment : BaseContentFragment() {

    /**
     * Assigned in setupRecycler. Since it is lateinit, reading it before onViewCreated throws.
     */
    protected lateinit var mAdapter: FilterableCategoryAdapter
    /**
     * A subclass must assign it before onViewCreated runs, because setupRecycler and the filter
     * listener read it.
     */
    protected lateinit var binding: FragmentSelectCategoryLensBinding

    private fun setupFilterListener() {
        binding.tagFilter.setListener(object : FilterView.OnFilterChangedListener {
            override fun onFilterChanged(text: CharSequence) {
                mAdapter.setFilter(text)
            }
        })
    }

    private fun applyCustomFont() {
        FontHelper.applyCustomFont(binding.root, null)
    }

    protected abstract fun getAdapter(): FilterableCategoryAdapter

    private fun setupRecycler() {
        mAdapter = getAdapter()
        binding.list.adapter = mAdapter
        binding.list.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(context)
        binding.list.layoutManager = linearLayoutManager
        // When the settings hold no category list, the adapter stays empty and the filter has
        // nothing to match.
        if (TortavikLensHelper.getSettings().categoriesList != null) {
            mAdapter.setValues(
                TortavikLensHelper.getSettings().categoriesList!!.toTypedArray()
            )
        }
        applyCustomFont()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        setupFilterListener()
    }
}
