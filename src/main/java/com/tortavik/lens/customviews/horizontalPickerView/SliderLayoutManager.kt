/*
 * Lays out a horizontal RecyclerView as a snapping picker. On attach it keeps the RecyclerView and
 * attaches a LinearSnapHelper so scrolling settles on one item. After each layout and scroll step,
 * updateItemStyles highlights the child centered in the view and resets the others to white text.
 * When a layout completes with no scroll target, it scrolls to the configured default document
 * type or to the saved last selection. When scrolling goes idle, it finds the child nearest the
 * middle and reports that child's layout position to the callback.
 */
package com.tortavik.lens.customviews.horizontalPickerView

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.R
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.preferences.Preferences
import kotlin.math.abs

class SliderLayoutManager(private val context: Context) :
    LinearLayoutManager(context) {
    interface OnItemSelectedListener {
        fun onItemSelected(adapterPosition: Int)
    }

    /**
     * This is assigned in onAttachedToWindow; recyclerCenter, onLayoutCompleted and
     * onScrollStateChanged read it, so they depend on attach having happened first.
     */
    private lateinit var recyclerView: RecyclerView
    private val snapHelper = LinearSnapHelper()
    private var callback: OnItemSelectedListener? = null

    init {
        orientation = HORIZONTAL
    }

    fun setCallback(callback: OnItemSelectedListener?) {
        this.callback = callback
    }

    /**
     * Midpoint of the RecyclerView in its own coordinates. This needs recyclerView, which is
     * set only in onAttachedToWindow.
     */
    private val recyclerCenter: Int
        get() {
            val itemView: View = recyclerView
            return (itemView.right - itemView.left) / 2
        }

    private fun updateItemStyles() {
        // A width of 0 means the view is not measured yet, so styling is skipped.
        val center = width / 2f
        if (center == 0f) return

        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue

            val childCenter =
                (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            val distanceToCenter = abs(center - childCenter)
            // Only a child whose center lies within 4 px of the middle is highlighted. For
            // example, with a middle of 540, a child spanning 300 to 784 has its center at 542, a
            // distance of 2, so it is highlighted. Mid-scroll, often no child qualifies.
            val threshold = 4f

            if (distanceToCenter < threshold) {
                // Highlight this item
                if (child is ViewGroup) {
                    // This expects the item root's first child to be the TextView; other layouts
                    // fail the safe cast and stay unstyled.
                    val textView = child.getChildAt(0) as? TextView
                    val selectedDrawable =
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.background_rect_light_tortavik_lens
                        )?.let {
                            DrawableCompat.wrap(it)
                        }
                    if (selectedDrawable != null) {
                        DrawableCompat.setTint(
                            selectedDrawable,
                            ThemeHelper.getSecondaryColorFromTortavikSettings(context)
                        )
                        textView?.background = selectedDrawable
                    }
                    // The settings' text color is used if one is set; otherwise the color comes
                    // from the theme's text color resource.
                    val documentTypesTextColor: Number? =
                        if (TortavikLensHelper.settings.documentTypesTextColor != null) {
                            ThemeHelper.getDocumentTypesTextColor(context)
                        } else {
                            ContextCompat.getColor(context, ThemeHelper.getTextColor(context))
                        }

                    documentTypesTextColor?.let { textView?.setTextColor(it.toInt()) }
                }
            } else {
                // Reset non-centered items
                if (child is ViewGroup) {
                    val textView = child.getChildAt(0) as? TextView
                    textView?.background = null
                    textView?.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.tortavik_lens_white
                        )
                    )
                }
            }
        }
    }

    override fun onAttachedToWindow(view: RecyclerView?) {
        super.onAttachedToWindow(view)
        // A null view keeps any previously stored RecyclerView.
        if (view != null) {
            recyclerView = view
        }
        // LinearSnapHelper.attachToRecyclerView throws if an OnFlingListener is already set, so it
        // is cleared first.
        recyclerView.onFlingListener = null
        snapHelper.attachToRecyclerView(recyclerView)
    }

    override fun onLayoutChildren(
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State
    ) {
        super.onLayoutChildren(recycler, state)
        // Layout moves children, so highlighting is recomputed against their new positions.
        updateItemStyles() // Ensure style updates after layout is calculated
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        // A negative targetScrollPosition means no smooth scroll is pending. This block therefore
        // runs after each completed layout that has no target.
        if (state == null || state.targetScrollPosition < 0) {
            val defaultIndex: Int
            val defaultSelectedDocument = TortavikLensHelper.settings.defaultSelectedDocumentType
            if (defaultSelectedDocument != null) {
                val defaultSelectedDocumentType =
                    TortavikLensHelper.settings.defaultSelectedDocumentType
                val documentTypes = TortavikLensHelper.settings.documentTypes
                // A missing default or a null documentTypes list falls back to index 0. For
                // example, a default of C in the list A, B, C scrolls to 2.
                defaultIndex = documentTypes?.indexOf(defaultSelectedDocumentType) ?: -1
                recyclerView.smoothScrollToPosition(if (defaultIndex != -1) defaultIndex else 0)
            } else {
                val savedDocumentType = Preferences(context).getLastSelectedDocumentType()
                // The saved index from Preferences is used directly as the adapter position.
                recyclerView.smoothScrollToPosition(savedDocumentType)
            }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            val recyclerCenter = recyclerCenter
            // The starting distance is the full width, so any visible child beats it. The strict
            // comparison keeps the earlier child on a tie. With no children, the callback receives
            // -1.
            var minDistance = recyclerView.width
            var position = -1
            for (i in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(i)
                // This uses integer math: a child from 100 to 305 has its center at 100 + 205 / 2
                // = 202.
                val childCenter =
                    getDecoratedLeft(child) + (
                        getDecoratedRight(child)
                            - getDecoratedLeft(
                                child
                            )
                    ) / 2
                val delta =
                    abs(childCenter - recyclerCenter)
                if (delta < minDistance) {
                    position = recyclerView.getChildLayoutPosition(child)
                    minDistance = delta
                }
            }

            callback?.onItemSelected(position)
        }
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?
    ): Int {
        // The init block sets orientation to HORIZONTAL; any other orientation consumes no scroll.
        if (orientation == HORIZONTAL) {
            val scrolled: Int = super.scrollHorizontallyBy(dx, recycler, state)
            updateItemStyles() // Update styles after scrolling
            return scrolled
        } else {
            return 0
        }
    }
}
