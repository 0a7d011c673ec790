package com.tortavik.lens.settings.customers

import android.graphics.Typeface
import android.view.View
import com.tortavik.lens.databinding.CurrentContactLensBinding
import com.tortavik.lens.helpers.models.CustomerProject

class CustomerItemViewHolder
/**
 * Creates the customer item view holder.
 *
 * @param binding                 the view to keep inside
 * @param onSelectCustomerProject the listener for the click event
 * @param currentContactProvider  the provider of the selected contact
 */(private val binding: CurrentContactLensBinding, private val onSelectCustomerProject: OnCustomerSelectListener, private val currentContactProvider: CurrentContactProvider)
    : CustomerBaseViewHolder(binding.root) {
    /**
     * Set the contact to this view.
     *
     * @param customerProject contact to set
     */
    fun setItem(customerProject: CustomerProject) {
        binding.txtName.text = customerProject.name
        // The row shows the selection mark when its id equals the provider's current id.
        if (customerProject.id == currentContactProvider.currentContact) {
            binding.selectedCustomerImage.visibility = View.VISIBLE
        } else {
            binding.selectedCustomerImage.visibility = View.GONE
        }

        // isProject may be null; null is handled like false, so the row is shown as a bold,
        // unindented customer entry.
        if (customerProject.isProject == true) {
            // Projects are indented by 40 pixels, not dp, so the indent looks smaller on denser
            // screens.
            binding.txtName.setPadding(40, 0, 0, 0)
            // The current typeface is kept and only its style changes: normal weight for projects,
            // bold for customers.
            binding.txtName.setTypeface(binding.txtName.typeface, Typeface.NORMAL)
        } else {
            binding.txtName.setTypeface(binding.txtName.typeface, Typeface.BOLD)
        }

        // The click listener is set again on each bind, so a tap reports the customer currently
        // shown in this row.
        binding.itemLayout.setOnClickListener { button: View -> onItemClick(customerProject, button) }
    }

    /**
     * Manages what to do on click, pass the data back to the select listener.
     *
     * @param customerProject contact
     * @param view     clicked view
     */
    private fun onItemClick(customerProject: CustomerProject, view: View) {
        onSelectCustomerProject.onSelect(customerProject)
    }

    companion object

    /**
     * Provides the id of the customer that is currently selected.
     */
    interface CurrentContactProvider {
        /**
         * Get current contact.
         * @return current contact id.
         */
        val currentContact: Int?
    }

    /**
     * Listener for the click action in order to select a contact.
     */
    interface OnCustomerSelectListener {
        /**
         * On the customer clicked, the data that holds the clicked customer is returned.
         *
         * @param customerProject clicked customer
         */
        fun onSelect(customerProject: CustomerProject)
    }
}
