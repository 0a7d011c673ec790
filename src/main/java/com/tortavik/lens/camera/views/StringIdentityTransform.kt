/*
 * A function object that returns its String argument unchanged as a CharSequence, with one shared
 * IDENTITY instance.
 */
package com.tortavik.lens.camera.views

class StringIdentityTransform : (String) -> CharSequence {
    override fun invoke(p1: String): CharSequence {
        return p1
    }

    companion object {
        val IDENTITY = StringIdentityTransform()
    }
}
