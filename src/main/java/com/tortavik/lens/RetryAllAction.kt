/*
 * Starts UploadDocumentsService as a foreground service with its retry-all intent, built from the
 * application context, through one shared singleton instance.
 */
package com.tortavik.lens

import android.app.Application
import com.tortavik.lens.service.UploadDocumentsService

class RetryAllAction private constructor(): (Application) -> Unit {
    override fun invoke(application: Application) {
        val context = application.applicationContext
        application.startForegroundService(UploadDocumentsService.createRetryAllIntent(context))
    }

    companion object {
        val instance =
            RetryAllAction()
    }
}
