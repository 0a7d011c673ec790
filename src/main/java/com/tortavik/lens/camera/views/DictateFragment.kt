/*
 * Wires the save button to sendDictation. That method packs the typed text into a DocumentDictate,
 * adding the user's country when CountryHelper finds one, and hands it to DictateHelper.dispatch
 * while the holder's progress overlay is shown. Both outcomes hide the overlay, and only success
 * tells the activity, through onSaveDictateDocument.
 */
package com.tortavik.lens.camera.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.android.volley.VolleyError
import com.tortavik.lens.R
import com.tortavik.lens.camera.listener.DocumentProcessingListener
import com.tortavik.lens.customviews.contentFragment.ContentFragment
import com.tortavik.lens.helpers.CountryHelper
import com.tortavik.lens.helpers.DictateHelper
import com.tortavik.lens.helpers.models.DocumentDictate
import org.json.JSONObject

/**
 * The dictation screen of DictateActivity: the text is dictated through the keyboard's microphone
 * and saving sends it, with the user's country, to the dictation endpoint.
 */
class DictateFragment : ContentFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_dictate_lens, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dictation = view.findViewById<EditText>(R.id.txt_dictation)
        view.findViewById<Button>(R.id.btn_save_dictation).setOnClickListener {
            // The text is read at the moment save is tapped and is sent as it is, even when it is
            // empty.
            sendDictation(dictation.text.toString())
        }
    }

    /**
     * The screen stays open on an error, so the user can save again.
     */
    private fun sendDictation(text: String) {
        val documentDictate = DocumentDictate()
        documentDictate.setDictation(text)
        // When no country is found, no country code is set.
        CountryHelper.getUserCountry(requireContext())?.let { documentDictate.setCountryCode(it) }
        showProgress()
        DictateHelper.dispatch(requireContext(), documentDictate, object : DictateHelper.DictateListener {
            // The activity is told only when it is a DocumentProcessingListener; otherwise success
            // just hides the overlay.
            override fun onSuccess(jsonObject: JSONObject) {
                hideProgress()
                (activity as? DocumentProcessingListener)?.onSaveDictateDocument()
            }

            // The error is not shown, and the typed text stays in the field.
            override fun onError(volleyError: VolleyError) {
                hideProgress()
            }
        })
    }
}
