package com.tortavik.lens.customviews.contentFragment

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.tortavik.lens.helpers.AnimationTransition

/**
 * A screen shown inside a BaseContentHolderActivity.
 */
abstract class BaseContentFragment : Fragment() {

    /** The host activity, when it is a content holder. */
    protected val holderActivity: BaseContentHolderActivity?
        get() = activity as? BaseContentHolderActivity

    /** Title of the screen; 0 when it has none. */
    @StringRes
    open fun getTitleStringId(): Int = 0

    /**
     * True by default. A screen without a floating button overrides this.
     */
    open fun hasFab(): Boolean = true

    /**
     * True by default, like hasFab.
     */
    open fun hasLeftMenu(): Boolean = true

    /**
     * Back press: soft is true when it comes from the screen's own control, false for the system
     * back. Returns true when the fragment handled it.
     */
    open fun onBack(soft: Boolean): Boolean = false

    /**
     * Goes back: the fragment's own onBack(true) first, else the activity's usual back handling.
     */
    fun back() {
        if (!onBack(true)) {
            // Falls back to the activity's back dispatcher when the fragment does not take the
            // press.
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    fun startFragment(fragment: Fragment, transition: AnimationTransition) {
        // Outside a content holder, nothing starts.
        holderActivity?.startFragment(fragment, transition)
    }
}
