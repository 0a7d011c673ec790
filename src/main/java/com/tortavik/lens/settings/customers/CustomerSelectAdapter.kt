/*
 * Adapter for choosing at most one customer or project from the filtered list. Each row holder
 * gets this adapter as both its click listener and the provider of the selected id, so a row shows
 * the selected image when its id matches selectedProject. onSelect updates the local selection,
 * reports the change through the listener, and then redraws every row.
 */
package com.tortavik.lens.settings.customers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.databinding.CurrentContactLensBinding
import com.tortavik.lens.helpers.models.CustomerProject

class CustomerSelectAdapter(private var selectedProject: CustomerProject?, private val mOnCustomerProjectChange: OnCustomerProjectChangeListener)
    : CustomerListAdapter(), CustomerItemViewHolder.CurrentContactProvider, CustomerItemViewHolder.OnCustomerSelectListener {
    /**
     * There are three cases. With nothing selected, the clicked entry becomes selected. Clicking
     * the entry that is already selected clears it. Clicking a different entry swaps them, and
     * removeContact for the old entry runs before addContact for the new one.
     */
    override fun onSelect(customerProject: CustomerProject) {
        if (selectedProject == null) {
            selectedProject = customerProject
            mOnCustomerProjectChange.addContact(customerProject)
            notifyDataSetChanged()
            return
        }
        if (selectedProject!!.id == customerProject.id) {
            selectedProject = null
            mOnCustomerProjectChange.removeContact(customerProject)
            notifyDataSetChanged()
            return
        }

        mOnCustomerProjectChange.removeContact(selectedProject!!)
        selectedProject = customerProject
        mOnCustomerProjectChange.addContact(customerProject)
        notifyDataSetChanged()
    }

    override val currentContact: Int?
        get() = selectedProject?.id

    /**
     * Listener to implement in order to manipulate the current contact.
     */
    interface OnCustomerProjectChangeListener {
        /**
         * Adds a contact.
         *
         * @param customerProject contact
         */
        fun addContact(customerProject: CustomerProject)

        /**
         * Removes a contact.
         *
         * @param customerProject contact
         */
        fun removeContact(customerProject: CustomerProject)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): CustomerItemViewHolder {
        val itemBinding = CurrentContactLensBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CustomerItemViewHolder(itemBinding, this, this)
    }

    /**
     * Casts the generic holder to the customer holder, the only type that onCreateViewHolder
     * creates.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        onBindViewHolder(holder as CustomerItemViewHolder, i)
    }

    fun onBindViewHolder(holder: CustomerItemViewHolder, i: Int) {
        // The holder is marked as not recyclable, so a bound row is not reused for another
        // position.
        holder.setIsRecyclable(false)
        val item = mFilteredCustomerProject[i]
        holder.setItem(item)
    }
}
