package com.tortavik.lens.camera.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tortavik.lens.R
import com.tortavik.lens.customviews.contentFragment.ContentFragment
import com.tortavik.lens.helpers.TortavikLensHelper

/**
 * The email screen of EmailActivity: shows the user's address, the username at the CC domain of
 * the settings.
 */
class EmailFragment : ContentFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_email_lens, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once when the view is made. A later change to the address shows only after the view
        // is created again.
        view.findViewById<TextView>(R.id.txt_email).text = TortavikLensHelper.email
    }
}
