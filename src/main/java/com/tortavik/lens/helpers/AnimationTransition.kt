package com.tortavik.lens.helpers

import androidx.annotation.AnimRes

/**
 * The four animations of a fragment transaction (FragmentTransaction.setCustomAnimations order):
 * the new screen entering, the old one leaving, and the same two when going back.
 */
class AnimationTransition(
    @AnimRes val enter: Int,
    @AnimRes val exit: Int,
    @AnimRes val popEnter: Int,
    @AnimRes val popExit: Int
)
