/*
 * Supplies a singleton no-op callback that discards the client-id validation result.
 */
package com.tortavik.lens

class ShowGalleryCallback private constructor(): (Boolean?) -> Unit {
    override fun invoke(isValid: Boolean?) {}

    companion object {
        val instance =
            ShowGalleryCallback()
    }
}
