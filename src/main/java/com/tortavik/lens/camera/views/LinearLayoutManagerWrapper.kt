/*
 * Works as a vertical LinearLayoutManager that turns off predictive item animations. It catches
 * any exception thrown during a layout pass, logs it and does not rethrow.
 */
package com.tortavik.lens.camera.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.helpers.LogHelper

class LinearLayoutManagerWrapper(
    private val context: Context
): LinearLayoutManager(context) {

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            // The exception is dropped after logging, so that layout pass ends without finishing.
            LogHelper.d("LinearLayoutManagerWrapper", "Inconsistency detected")
        }
    }

    companion object
}
