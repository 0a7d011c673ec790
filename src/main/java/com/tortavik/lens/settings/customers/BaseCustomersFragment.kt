/*
 * Base screen that lists the saved customers in a RecyclerView with a text filter above it. On
 * view creation it gets the adapter from the subclass, fills it from the settings' customer list,
 * and then wires the filter so each text change re-filters that adapter. setupRecyclerView runs
 * before setupFilterView so that mAdapter is set before any filter callback can use it.
 */
package com.tortavik.lens.settings.customers

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.tortavik.lens.R
import com.tortavik.lens.customviews.contentFragment.BaseContentFragment
import com.tortavik.lens.customviews.filterview.FilterView
import com.tortavik.lens.databinding.FragmentSelectCustomerProjectLensBinding
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.models.CustomerProject

abstract class BaseCustomersFragment : BaseContentFragment() {
    protected lateinit var binding: FragmentSelectCustomerProjectLensBinding
    protected lateinit var mAdapter: CustomerListAdapter

    private fun setupFilterView() {
        binding.tagFilter.setHint(getString(R.string.tortavik_lens_hint_filter_list_by_customer_name))
        binding.tagFilter.setListener(object : FilterView.OnFilterChangedListener {
            override fun onFilterChanged(text: CharSequence) {
                mAdapter.setFilter(text)
            }
        })
    }

    private fun setupRecyclerView() {
        // adapter is a getter supplied by the subclass and may build a new object on each read, so
        // it is read once and kept in mAdapter.
        mAdapter = adapter
        binding.list.adapter = mAdapter
        binding.list.setHasFixedSize(true)
        binding.list.layoutManager = LinearLayoutManager(context)
        // If the settings hold no customer list, the method returns here and the adapter stays
        // empty.
        val contactLists: List<CustomerProject> = TortavikLensHelper.getSettings().customers ?: return
        mAdapter.setValues(contactLists)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupFilterView()
    }

    protected abstract val adapter: CustomerListAdapter
}
