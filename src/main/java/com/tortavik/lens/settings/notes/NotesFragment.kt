/*
 * Shows a form for notes and an external id, each only when its preference flag is on, and copies
 * the typed values into the shared lens settings before closing. onCreateView builds the
 * preferences and binding; onViewCreated then enables the options menu, sets field visibility and
 * the toolbar title, and wires the save button. The save button and the menu save item both go
 * through saveAndClose, which stores non-empty fields, hides the keyboard and calls back().
 */
package com.tortavik.lens.settings.notes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.tortavik.lens.R
import com.tortavik.lens.customviews.contentFragment.BaseContentActivity
import com.tortavik.lens.customviews.contentFragment.ContentFragment
import com.tortavik.lens.databinding.FragmentNotesLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.KeyboardHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.preferences.Preferences

class NotesFragment: ContentFragment() {

    private lateinit var binding: FragmentNotesLensBinding
    private lateinit var preferences: Preferences

    companion object Factory {
        fun create(): NotesFragment = NotesFragment().apply {
            // Starts with an empty arguments bundle; nothing is read back from it here.
            arguments = Bundle()
        }
    }

    private fun onSaveClicked(view: View) {
        saveAndClose()
    }

    private fun setupSaveButton() {
        binding.btnExtraData.setOnClickListener { onSaveClicked(it) }
    }

    /**
     * Shows the layout of each enabled field and counts them. The last setupToolbar call wins, so
     * the title follows the count: notes only gives the notes title, and both on (count 2) gives
     * the combined title. With neither on, setupToolbar is never called, so the toolbar is not set
     * up.
     */
    private fun updateVisibility() {
        // preferences is assigned only when a context existed in onCreateView, so this check keeps
        // the lateinit field from being read before it is set.
        if (context == null) return
        var count = 0
        if (preferences.collectNotes) {
            count++
            binding.editTextNotesLyt.visibility = View.VISIBLE
            setupToolbar(R.string.tortavik_lens_notes)
        } else {
            binding.editTextNotesLyt.visibility = View.GONE
        }
        if (preferences.collectExternalId) {
            count++
            binding.edtExternalIdLyt.visibility = View.VISIBLE
            setupToolbar(R.string.tortavik_lens_external_id)
        } else {
            binding.edtExternalIdLyt.visibility = View.GONE
        }
        // More than one field shown: use the combined title
        if (count > 1) {
            setupToolbar(R.string.tortavik_lens_add_extra_data_scanner)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.menu_save_check, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With no context the lateinit preferences stays unassigned; updateVisibility guards for
        // this.
        context?.let {
            preferences = Preferences(it)
        }
        binding = FragmentNotesLensBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_save) {
            saveAndClose()
        }

        // Even after saving, the result comes from super rather than returning true.
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the save item never appears.
        setHasOptionsMenu(true)
        updateVisibility()
        setupSaveButton()
    }

    private fun setupToolbar(resId:Int) {
        // Toolbar setup only runs when the host is a BaseContentActivity, because it must become
        // that activity's support action bar. It can run twice per view, once per enabled field.
        if (activity is BaseContentActivity) {
            (activity as BaseContentActivity).setSupportActionBar(binding.toolbar)
            binding.toolbar.setNavigationIcon(R.drawable.ic_tortavik_lens_close_shape)
            binding.toolbar.setNavigationOnClickListener { onBackClicked(it) }
            binding.toolbar.setTitle(resId)
            ThemeHelper.setSecondaryColorToStatusBar(requireActivity())
            ThemeHelper.setSecondaryColorToMaterialToolbar(requireActivity(), binding.toolbarLayout)
        }
    }

    private fun onBackClicked(view: View) {
        back()
    }

    private fun saveAndClose() {
        // An empty field leaves the stored value unchanged, so clearing a field here does not
        // erase a value saved earlier.
        if (!binding.editTextNotes.text.isNullOrEmpty()) {
            TortavikLensHelper.getSettings().notes = binding.editTextNotes.text.toString()
        }
        if (!binding.edtExternalId.text.isNullOrEmpty()) {
            TortavikLensHelper.getSettings().externalId = binding.edtExternalId.text.toString()
        }
        KeyboardHelper.hideKeyboard(activity)
        back()
    }
}
