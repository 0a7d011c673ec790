package com.tortavik.lens.customviews.contentFragment

import android.app.Application
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.tortavik.lens.R
import com.tortavik.lens.helpers.AnimationTransition

/**
 * An activity showing one content fragment at a time in its holder view. Its fragments use its
 * progress overlay and application, and get back presses first.
 */
abstract class BaseContentHolderActivity : AppCompatActivity() {

    @IdRes
    open fun getFragmentHolderViewId(): Int = R.id.tortavik_lens_lyt_content

    abstract fun getApplicationFragment(): Application

    abstract fun showProgress()

    abstract fun hideProgress()

    /**
     * Replaces the fragment in the holder view; no back stack entry is added, so a screen goes
     * back by starting the previous one again.
     */
    fun startFragment(fragment: Fragment, transition: AnimationTransition) {
        // replace removes the shown fragment. commitAllowingStateLoss lets this run after the
        // state is saved, at the risk of losing the change when the activity is restored.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(transition.enter, transition.exit, transition.popEnter, transition.popExit)
            .replace(getFragmentHolderViewId(), fragment)
            .commitAllowingStateLoss()
    }

    /**
     * The shown content fragment takes the back press through onBack(false); if it does not, the
     * activity handles it as usual.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Only the fragment in the holder view is asked. A fragment that is not a
        // BaseContentFragment gets no onBack call.
        val shown = supportFragmentManager.findFragmentById(getFragmentHolderViewId()) as? BaseContentFragment
        // No fragment, or a fragment that returns false, gives the default back handling.
        if (shown?.onBack(false) != true) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }
}
