/*
 * Supplies a singleton no-op callback that discards the client-id validation result it receives.
 */
package com.tortavik.lens

class ShowDocumentBrowserCallback private constructor(): (Boolean?) -> Unit {
    override fun invoke(isValid: Boolean?) {}

    companion object {
        val instance =
            ShowDocumentBrowserCallback()
    }
}
