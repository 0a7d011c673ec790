/*
 * Supplies a singleton no-op callback that discards the log upload result.
 */
package com.tortavik.lens

class UploadLogsCallback private constructor(): (Boolean) -> Unit {
    override fun invoke(isUploaded: Boolean) {}

    companion object {
        val instance =
            UploadLogsCallback()
    }
}
