/*
 * Document orientations whose string form is the lowercase constant name, so UPSIDE prints
 * "upside".
 */
package com.tortavik.lens.helpers.models

import java.util.Locale

enum class DocumentDirection {
    DEFAULT,  // 0
    UPSIDE,   // 1
    RIGHT,    // 2
    LEFT;     // 3

    override fun toString(): String {
        return super.toString().lowercase(Locale.getDefault())
    }
}
