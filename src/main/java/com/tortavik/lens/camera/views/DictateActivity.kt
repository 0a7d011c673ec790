/*
 * Hosts DictateFragment under a toolbar and closes itself once it is told a document was saved.
 * onCreate sets the toolbar's close icon and primary colour, then starts the fragment with a
 * bottom-appear animation. The holder and layout ids tell BaseFragmentActivity where to place the
 * fragment.
 */
package com.tortavik.lens.camera.views

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.tortavik.lens.R
import com.tortavik.lens.camera.listener.DocumentProcessingListener
import com.tortavik.lens.common.activities.BaseFragmentActivity
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.helpers.TortavikLensHelper

/**
 * DictateActivity is the container holding the DictateFragment
 */
class DictateActivity : BaseFragmentActivity(), DocumentProcessingListener {
    override fun getFragmentHolderViewId() = R.id.lyt_content

    override fun getLayoutId() = R.layout.activity_dictate_lens

    override fun getApplicationFragment() = application

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setNavigationIcon(R.drawable.ic_tortavik_lens_clear)
        toolbar.setNavigationOnClickListener { handleNavigationClick() }
        // Throws if settings.primaryColor is null, and Color.parseColor throws on a string it
        // cannot parse.
        toolbar.setBackgroundColor(Color.parseColor(TortavikLensHelper.settings.primaryColor!!))

        startFragment(DictateFragment(), AnimationsHelper.APPEAR_FROM_BOTTOM)
    }

    override fun showProgress() {
        findViewById<FrameLayout>(R.id.progress).visibility = View.VISIBLE
    }

    /**
     * The fade starts only while the overlay is visible, so a second call does nothing.
     */
    override fun hideProgress() {
        if (findViewById<FrameLayout>(R.id.progress).visibility == View.VISIBLE) {
            val progress = findViewById<FrameLayout>(R.id.progress)
            AnimationsHelper.startFadeOutAnimation(progress, 150, true)
        }
    }

    /**
     * Both save callbacks from DocumentProcessingListener just finish the activity.
     */
    override fun onSaveDocument() {
        finish()
    }

    override fun onSaveDictateDocument() {
        finish()
    }

    /**
     * The close icon goes through onBackPressed, so it acts like the system back key.
     */
    private fun handleNavigationClick() {
        onBackPressed()
    }
}
