/*
 * A ScrollView whose scrolling can be switched off at runtime, so child views receive drag
 * gestures while it is disabled.
 */
package com.tortavik.lens.screenshots

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class StoppableScrollView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    private var scrollEnabled = true

    fun setScrollingEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // While disabled, it never intercepts, so children keep every gesture.
        return scrollEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // if we can scroll pass the event to the superclass
        return if (ev.action == MotionEvent.ACTION_DOWN) {
            scrollEnabled && super.onTouchEvent(ev)
        } else super.onTouchEvent(ev)
    }
}
