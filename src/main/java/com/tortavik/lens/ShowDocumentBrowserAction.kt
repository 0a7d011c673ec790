/*
 * Opens the document browser for a new file-sourced session when invoked with the Application. It
 * logs a session start and resets the shared session state: source FILE, scan count zero and
 * attach mode off. It then requests client-id validation with a callback that ignores the result,
 * starts the activity in a new task and appends a log line afterwards. Unlike the camera action,
 * it runs no flavor check and starts no new log session.
 */
package com.tortavik.lens

import android.app.Application
import android.content.Intent
import com.tortavik.lens.camera.views.DocumentBrowserActivity
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.PartnerHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.models.DocumentSource

class ShowDocumentBrowserAction private constructor(): (Application) -> Unit {
    override fun invoke(application: Application) {
        AnalyticsHelper.log(AnalyticsEvent.SESSION_START, application, AnalyticsParams.SOURCE, "gallery")

        TortavikLensHelper.preferences.source = DocumentSource.FILE.toString()
        TortavikLensHelper.sessionScanCount = 0
        TortavikLensHelper.settings.attachDocumentMode = false

        val intent = Intent(TortavikLensHelper.context, DocumentBrowserActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        PartnerHelper.validateClientId(null, application, true, ShowDocumentBrowserCallback.instance)
        application.startActivity(intent)
        ExportLogsHelper.appendLog("showDocumentBrowser()", TortavikLensHelper.context)
    }

    companion object {
        val instance =
            ShowDocumentBrowserAction()
    }
}
