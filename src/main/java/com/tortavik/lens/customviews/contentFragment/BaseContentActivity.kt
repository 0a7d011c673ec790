package com.tortavik.lens.customviews.contentFragment

import androidx.annotation.StringRes
import com.google.android.material.tabs.TabLayout

/**
 * Holder of the capture flow's screens (submit, gallery import, document browser).
 */
abstract class BaseContentActivity : BaseContentHolderActivity() {

    /**
     * Takes the progress title as text; the overload below takes a string resource.
     */
    abstract fun showProgress(title: String)

    abstract fun showProgress(@StringRes titleId: Int)

    /**
     * Null when the holder has no tabs.
     */
    abstract fun getTabLayout(): TabLayout?

    abstract fun hasOngoingProcesses(): Boolean
}
