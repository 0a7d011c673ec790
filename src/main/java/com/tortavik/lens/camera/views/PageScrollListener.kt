/*
 * Turns the vertical scroll position of the fragment's photo list into a page index. Each scroll
 * event logs an analytics event and converts the offset into a percentage of the scrollable range.
 * It splits that percentage into one equal band per adapter item, stores the band's index in the
 * fragment's position and asks the activity to rebuild its options menu.
 */
package com.tortavik.lens.camera.views

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.camera.adapter.DocumentImageAdapter
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import kotlin.math.floor

internal class PageScrollListener(
    private val context: Context,
    private val fragment: ConfirmCropFragment,
    private val adapter: DocumentImageAdapter,
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        AnalyticsHelper.log(AnalyticsEvent.SUBMIT_DOCUMENT_SCROLLED, context)
        val binding = fragment.binding
        val offset = binding.listPhotos.computeVerticalScrollOffset()
        val maxRange =
            binding.listPhotos.computeVerticalScrollRange() -
            binding.listPhotos.computeVerticalScrollExtent()
        val percentScroll = (offset * 100.0 / maxRange.toFloat()).toInt()
        val adapterSize = adapter.itemCount.toFloat()
        var currentPosition =
            floor(percentScroll.toFloat().toDouble() / (100 / adapterSize).toDouble())
                .toInt()
        // Only a scroll of exactly 100% reaches adapterSize, so it is pulled back to the last
        // index: with 3 items, 100 / 33.33 = 3 becomes 2, while 50% gives floor(1.5) = 1.
        if (currentPosition.toFloat() == adapterSize) {
            currentPosition -= 1
        }
        fragment.position = currentPosition
        fragment.requireActivity().invalidateOptionsMenu()
    }
}
