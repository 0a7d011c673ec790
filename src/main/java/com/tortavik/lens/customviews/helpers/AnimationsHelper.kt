/*
 * Holds shared animation settings: three AnimationTransition presets built from slide, detail and
 * fade animation resources, and a fade-out routine. startFadeOutAnimation animates a view's alpha
 * from 1 to 0. When the animation ends, FadeOutListener sets the view to GONE and can restore its
 * alpha to 1.
 */
package com.tortavik.lens.customviews.helpers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import com.tortavik.lens.R
import com.tortavik.lens.helpers.AnimationTransition

internal object AnimationsHelper {
    const val ANIMATION_DURATION_SHORT: Long = 150

    val APPEAR_FROM_RIGHT =
        AnimationTransition(
            R.anim.tortavik_lens_slide_from_right,
            R.anim.tortavik_lens_slide_to_left,
            R.anim.tortavik_lens_slide_from_left,
            R.anim.tortavik_lens_slide_to_right
        )

    /**
     * This uses the same four slide resources as APPEAR_FROM_RIGHT, in mirrored order.
     */
    val APPEAR_FROM_LEFT =
        AnimationTransition(
            R.anim.tortavik_lens_slide_from_left,
            R.anim.tortavik_lens_slide_to_right,
            R.anim.tortavik_lens_slide_from_right,
            R.anim.tortavik_lens_slide_to_left
        )

    val APPEAR_FROM_BOTTOM =
        AnimationTransition(
            R.anim.tortavik_lens_show_detail,
            android.R.anim.fade_out,
            android.R.anim.fade_in,
            R.anim.tortavik_lens_hide_detail
        )

    /**
     * duration is in milliseconds, as ObjectAnimator expects.
     */
    fun startFadeOutAnimation(
        view: View,
        duration: Long,
        shouldResetAlpha: Boolean
    ) {
        val objectAnimator: ObjectAnimator =
            ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f).apply { this.duration = duration }
        // The listener also fires when the animator is cancelled, because Android calls
        // onAnimationEnd after onAnimationCancel.
        objectAnimator.addListener(FadeOutListener(view, shouldResetAlpha))
        objectAnimator.start()
    }

    private class FadeOutListener(
        private val view: View,
        private val shouldResetAlpha: Boolean
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            view.visibility = View.GONE
            // Without the reset, the view keeps alpha 0, so making it VISIBLE again would still
            // show nothing.
            if (shouldResetAlpha) {
                view.alpha = 1.0f
            }
        }
    }
}
