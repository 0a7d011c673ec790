/*
 * Hosts EmailFragment under a toolbar whose title is built from TortavikLensHelper.emailDomain.
 * onCreate makes the toolbar the action bar, sets its close icon, colour and title, then starts
 * the fragment with a bottom-appear animation. showProgress and hideProgress toggle the progress
 * overlay.
 */
package com.tortavik.lens.camera.views

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.tortavik.lens.R
import com.tortavik.lens.common.activities.BaseFragmentActivity
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.helpers.TortavikLensHelper

/**
 * EmailActivity is the container holding the EmailFragment
 */
class EmailActivity: BaseFragmentActivity() {
    override fun getFragmentHolderViewId() = R.id.lyt_content

    override fun getLayoutId() = R.layout.activity_email_lens

    override fun getApplicationFragment() = application

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Installing the toolbar as the support action bar first is what lets the later setTitle
        // show on it.
        setSupportActionBar(toolbar)
        // The format string receives TortavikLensHelper.emailDomain as its only argument and
        // becomes the toolbar title.
        val title = String.format(getString(R.string.your_email), TortavikLensHelper.emailDomain)

        toolbar.setNavigationIcon(R.drawable.ic_tortavik_lens_clear)
        toolbar.setNavigationOnClickListener { handleNavigationClick() }
        // Throws if the configured primary colour is null or a string Color.parseColor rejects.
        toolbar.setBackgroundColor(Color.parseColor(TortavikLensHelper.settings.primaryColor!!))
        setTitle(title)

        startFragment(EmailFragment(), AnimationsHelper.APPEAR_FROM_BOTTOM)
    }

    override fun showProgress() {
        findViewById<FrameLayout>(R.id.progress).visibility = View.VISIBLE
    }

    /**
     * Fades the overlay only when it is visible, so repeated calls do nothing.
     */
    override fun hideProgress() {
        if (findViewById<FrameLayout>(R.id.progress).visibility == View.VISIBLE) {
            val progress = findViewById<FrameLayout>(R.id.progress)
            AnimationsHelper.startFadeOutAnimation(progress, 150, true)
        }
    }

    /**
     * Unlike DictateActivity, the close icon finishes directly instead of going through back
     * handling.
     */
    private fun handleNavigationClick() {
        finish()
    }
}
