package com.tortavik.lens.customviews.contentFragment

import android.app.Application

/**
 * A content screen that uses its holder's progress overlay and application; outside a holder
 * these do nothing and application is null.
 */
abstract class ContentFragment : BaseContentFragment() {

    /**
     * Asked of the holder on every access. Null once detached.
     */
    val application: Application?
        get() = holderActivity?.getApplicationFragment()

    fun showProgress() {
        holderActivity?.showProgress()
    }

    fun hideProgress() {
        holderActivity?.hideProgress()
    }
}
