/*
 * Uploads the exported logs when invoked, passing the Application, an empty string, "receipt" and
 * a callback that discards the result.
 */
package com.tortavik.lens

import android.app.Application
import com.tortavik.lens.helpers.ExportLogsHelper

class UploadLogsAction private constructor(): (Application) -> Unit {
    override fun invoke(application: Application) {
        ExportLogsHelper.uploadLogs(application, "", "receipt", UploadLogsCallback.instance)
    }

    companion object {
        val instance =
            UploadLogsAction()
    }
}
