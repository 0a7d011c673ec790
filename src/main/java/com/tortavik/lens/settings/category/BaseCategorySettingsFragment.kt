/*
 * Adds a save action to the category screen. The menu is replaced with a single save item, and
 * pressing it writes the subclass's chosen category into the settings before going back.
 * Subclasses report their choice through getUpdateObject, where null means the stored category is
 * left as it is.
 */
package com.tortavik.lens.settings.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.tortavik.lens.R
import com.tortavik.lens.customviews.contentFragment.BaseContentFragment
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.models.Category

abstract class BaseCategorySettingsFragment : BaseCategoryFragment() {
    protected abstract fun getUpdateObject(): Category?

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items added by the host from showing beside the save item.
        menu.clear()
        inflater.inflate(R.menu.menu_save_check, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun hasLeftMenu(): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_save) {
            // A null choice skips the write but still goes back, so the previously stored category
            // stays.
            if (getUpdateObject() != null) {
                TortavikLensHelper.getSettings().category = getUpdateObject()!!
            }
            back()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Gives the fragment an empty arguments bundle; nothing is put into it.
         */
        fun putReceipt(fragment: BaseContentFragment) {
            val args = Bundle()
            fragment.arguments = args
        }
    }
}
