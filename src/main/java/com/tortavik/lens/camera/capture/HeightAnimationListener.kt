/*
 * When a height animation ends, sets the view's layout height to the given target, replacing the
 * last animated value.
 */
package com.tortavik.lens.camera.capture

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class HeightAnimationListener(private val view: View, private val height: Int): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)

        view.layoutParams.apply {
            this.height = this@HeightAnimationListener.height

            view.layoutParams = this
        }
    }
}
