/*
 * Screen for picking the single category stored in the settings. onCreate copies the stored
 * category's id and name into two fields, and the adapter is built from those fields when the view
 * is set up. The adapter then reports every pick or clear back through addCategory and
 * removeCategory. When save is pressed, the base class turns the fields into a Category through
 * getUpdateObject and writes it. The toolbar close icon goes back without writing.
 */
package com.tortavik.lens.settings.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tortavik.lens.R
import com.tortavik.lens.customviews.contentFragment.BaseContentHolderActivity
import com.tortavik.lens.databinding.FragmentSelectCategoryLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.models.Category

class CategorySettingsFragment :
    BaseCategorySettingsFragment(),
    SelectableCategoryAdapter.CategoryChangeListener {

    /**
     * Null means nothing is chosen. getUpdateObject then returns null, and saving leaves the
     * stored category unchanged.
     */
    private var currentCategoryId: Int? = null
    private var currentCategoryName: String? = null

    private fun setupToolbar() {
        // The toolbar and status bar colours are set only when the host is a
        // BaseContentHolderActivity.
        if (activity is BaseContentHolderActivity) {
            (activity as BaseContentHolderActivity).setSupportActionBar(binding.toolbar)
            binding.toolbar.setNavigationIcon(R.drawable.ic_tortavik_lens_close_shape)
            binding.toolbar.setNavigationOnClickListener { view -> navigateBack(view) }
            ThemeHelper.setSecondaryColorToStatusBar(requireActivity())
            ThemeHelper.setSecondaryColorToMaterialToolbar(requireActivity(), binding.toolbarLayout)
        }
    }

    override fun addCategory(category: Category) {
        currentCategoryId = category.id
        currentCategoryName = category.name
    }

    override fun removeCategory(category: Category) {
        currentCategoryId = null
        currentCategoryName = ""
    }

    override fun getAdapter(): FilterableCategoryAdapter {
        // Called from the base onViewCreated after onCreate has loaded the stored choice, so the
        // adapter starts with the current mark in place.
        return SelectableCategoryAdapter(currentCategoryId, currentCategoryName, this)
    }

    override fun getUpdateObject(): Category? {
        var category: Category? = null
        // Only the id decides whether a category is returned. A choice with an id but no name
        // still yields a Category whose name is null.
        if (currentCategoryId != null) {
            category = Category()
            category.id = currentCategoryId
            category.name = currentCategoryName
        }
        return category
    }

    private fun navigateBack(view: View) {
        back()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val category = TortavikLensHelper.getSettings().category
        if (category != null) {
            currentCategoryId = category.id
            currentCategoryName = category.name
        } else {
            currentCategoryId = null
            currentCategoryName = ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The super call still runs setHasOptionsMenu in the parent, but the view it returns is
        // not used. This binding must be assigned here, before the base onViewCreated reads it.
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentSelectCategoryLensBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupToolbar()
    }

    companion object {
        /**
         * Builds the fragment with an empty arguments bundle.
         */
        fun create(): CategorySettingsFragment {
            val fragment = CategorySettingsFragment()
            BaseCategorySettingsFragment.putReceipt(fragment)
            return fragment
        }
    }
}
