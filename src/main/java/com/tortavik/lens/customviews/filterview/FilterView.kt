/*
 * Inflates a text field into this layout and forwards each change of its text to the single
 * listener given through setListener.
 */
package com.tortavik.lens.customviews.filterview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.tortavik.lens.databinding.FilterCategoryLensBinding

/**
 * Filter field above the settings lists: every change of its text goes to the listener.
 */
class FilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface OnFilterChangedListener {
        fun onFilterChanged(text: CharSequence)
    }

    /** The name TagsFragment uses for the same listener. */
    interface FilterListener : OnFilterChangedListener

    /**
     * attachToRoot is true, so the inflated field becomes a child of this FrameLayout.
     */
    private val binding = FilterCategoryLensBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Null until setListener is called, so changes made before then reach no one.
     */
    private var listener: OnFilterChangedListener? = null

    init {
        binding.text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            // Fires for every change, whether typed or set from code, and passes the whole current
            // text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                listener?.onFilterChanged(s)
            }

            override fun afterTextChanged(s: Editable) = Unit
        })
    }

    /**
     * Replaces any earlier listener, so only one listener receives changes.
     */
    fun setListener(listener: OnFilterChangedListener) {
        this.listener = listener
    }

    fun setHint(hint: String) {
        binding.text.hint = hint
    }
}
