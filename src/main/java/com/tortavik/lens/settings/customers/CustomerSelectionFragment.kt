package com.tortavik.lens.settings.customers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.tortavik.lens.R
import com.tortavik.lens.customviews.contentFragment.BaseContentHolderActivity
import com.tortavik.lens.databinding.FragmentSelectCustomerProjectLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.models.CustomerProject

/**
 * class CustomerSelectionFragment.
 * Sets a contact from a list of predefined contacts.
 */
class CustomerSelectionFragment : BaseCustomersFragment(), CustomerSelectAdapter.OnCustomerProjectChangeListener {
    /**
     * Saves the selected contact, if there is one, and goes back.
     *
     * @param item menu item
     * @return result of the default menu item handling
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Saving stores only a non-null selection; with nothing selected the stored customer stays
        // as it was, and the screen closes either way.
        if (item.itemId == R.id.menu_save) {
            if (selectedProject != null) {
                TortavikLensHelper.getSettings().customer = selectedProject!!
            }
            back()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Goes back when the toolbar navigation icon is clicked.
     * @param view
     */
    private fun onNavigationClick(view: View) {
        back()
    }

    /**
     * Sets the content fragment toolbar.
     */
    private fun setupToolbar() {
        // The toolbar is set up only under a BaseContentHolderActivity host; any other host leaves
        // this toolbar unconfigured.
        if (activity is BaseContentHolderActivity) {
            (activity as BaseContentHolderActivity).setSupportActionBar(binding.toolbar)
            binding.toolbar.setNavigationIcon(R.drawable.ic_tortavik_lens_close_shape)
            binding.toolbar.setNavigationOnClickListener { view: View -> onNavigationClick(view) }
            ThemeHelper.setSecondaryColorToStatusBar(requireActivity())
            ThemeHelper.setSecondaryColorToMaterialToolbar(requireActivity(), this.binding.toolbarLayout)
        }
    }

    /**
     * Creates the options menu to save the selection.
     * @param menu option menu
     * @param inflater layout inflater
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Existing menu items are cleared first, so only the save item is shown.
        menu.clear()
        inflater.inflate(R.menu.menu_save_check, menu)
    }

    /**
     * When a contact is removed, set the current contact to null.
     *
     * @param customerProject the contact that is removed
     */
    override fun removeContact(customerProject: CustomerProject) {
        // The selection is cleared whatever contact is passed. When the selection switches,
        // removeContact is followed by addContact, so the new contact ends up selected.
        selectedProject = null
    }

    /**
     * When a contact is added, set the current contact to the passed contact.
     *
     * @param customerProject the contact that is added
     */
    override fun addContact(customerProject: CustomerProject) {
        selectedProject = customerProject
    }

    /**
     * Creates the contact selection adapter.
     * @return contact selection adapter
     */
    override val adapter: CustomerListAdapter
        get() = CustomerSelectAdapter(selectedProject, this)
    private var selectedProject: CustomerProject? = null

    /**
     * onCreate runs before onViewCreated, so the stored customer is already selected when the
     * adapter is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (TortavikLensHelper.getSettings().customer != null) {
            selectedProject = TortavikLensHelper.getSettings().customer
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = FragmentSelectCustomerProjectLensBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call, onCreateOptionsMenu is not invoked and the save item never appears.
        setHasOptionsMenu(true)
        setupToolbar()
    }

    companion object {
        /**
         * Creates the new instance of this fragment
         * @return new instance of this fragment
         */
        fun create(): CustomerSelectionFragment {
            // The arguments bundle is empty; nothing is passed in.
            val fragment = CustomerSelectionFragment()
            val extras = Bundle()
            fragment.arguments = extras
            return fragment
        }
    }
}
