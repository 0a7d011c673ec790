/*
 * Keeps the full customer list and a filtered, name-sorted copy of it that a RecyclerView subclass
 * renders. setValues replaces the full list, and setFilter stores a lowercased query; both then
 * rebuild mFilteredCustomerProject through applyFilter.
 */
package com.tortavik.lens.settings.customers

import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.helpers.models.CustomerProject
import java.util.Collections
import java.util.LinkedList
import java.util.Locale

abstract class CustomerListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val allProjects = LinkedList<CustomerProject>()
    private var filterText = ""
    private var sortOrder = CustomerSorter.SortField.NAME

    val mFilteredCustomerProject: MutableList<CustomerProject> = ArrayList()

    @Synchronized
    private fun applyFilter() {
        mFilteredCustomerProject.clear()
        Collections.sort(allProjects, CustomerSorter.nameSorter)
        for (contact in allProjects) {
            // Both sides are lowercased, so the match ignores case: the filter "an" keeps "Dan"
            // and "ANNA", and an empty filter keeps every entry.
            if (contact.name!!.lowercase(Locale.getDefault()).contains(filterText, ignoreCase = false)) {
                mFilteredCustomerProject.add(contact)
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mFilteredCustomerProject.size
    }

    fun setFilter(text: CharSequence) {
        filterText = text.toString().lowercase(Locale.getDefault())
        applyFilter()
    }

    fun setValues(contacts: List<CustomerProject>) {
        allProjects.clear()
        allProjects.addAll(contacts)
        applyFilter()
    }
}
