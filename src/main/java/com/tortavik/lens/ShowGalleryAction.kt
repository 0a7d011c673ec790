/*
 * Opens the gallery picker for a new gallery-sourced session when invoked with the Application. It
 * follows the same order as the document browser action: session-start analytics, a reset of
 * shared session state, client-id validation whose result is ignored, the activity start in a new
 * task, and then a log line.
 */
package com.tortavik.lens

import android.app.Application
import android.content.Intent
import com.tortavik.lens.camera.views.GalleryActivity
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.PartnerHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.models.DocumentSource

class ShowGalleryAction private constructor(): (Application) -> Unit {
    override fun invoke(application: Application) {
        AnalyticsHelper.log(AnalyticsEvent.SESSION_START, application, AnalyticsParams.SOURCE, "gallery")

        TortavikLensHelper.preferences.source = DocumentSource.GALLERY.toString()
        // Every gallery session starts with stitchGallery off, whatever the previous session left
        // stored.
        TortavikLensHelper.preferences.stitchGallery = false
        TortavikLensHelper.sessionScanCount = 0
        TortavikLensHelper.settings.attachDocumentMode = false

        val intent = Intent(TortavikLensHelper.context, GalleryActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        PartnerHelper.validateClientId(null, application, true, ShowGalleryCallback.instance)
        application.startActivity(intent)
        ExportLogsHelper.appendLog("showGallery()", TortavikLensHelper.context)
    }

    companion object {
        val instance =
            ShowGalleryAction()
    }
}
