/*
 * Opens the capture screen for a new camera session when it is invoked with the Application. It
 * does this only when the flavor check passes. It then logs a session start and resets the shared
 * session state: source SCAN, scan count zero and attach mode off. After that it opens a fresh
 * export log session that records GPU details, requests client-id validation and starts the
 * activity.
 */
package com.tortavik.lens

import android.app.Application
import android.content.Intent
import com.tortavik.lens.camera.views.CaptureActivity
import com.tortavik.lens.cpp.GPUHelper
import com.tortavik.lens.extrahelpers.FlavorChecker
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.PartnerHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.models.DocumentSource

class ShowCameraAction private constructor(): (Application) -> Unit {
    override fun invoke(application: Application) {
        val context = application.applicationContext
        // When the check fails nothing runs at all: no analytics, no state reset, no log session
        // and no activity.
        if (FlavorChecker(context).checkLensFlavor(TortavikLensHelper.settings)) {
            AnalyticsHelper.log(AnalyticsEvent.SESSION_START, application, AnalyticsParams.SOURCE, "camera")

            TortavikLensHelper.preferences.source = DocumentSource.SCAN.toString()
            TortavikLensHelper.sessionScanCount = 0
            TortavikLensHelper.settings.attachDocumentMode = false

            val intent = Intent(TortavikLensHelper.context, CaptureActivity::class.java)
            // NEW_TASK is required because the activity is started from an Application context
            // rather than an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ExportLogsHelper.startNewLogSession(TortavikLensHelper.context, TortavikLensHelper.settings)
            ExportLogsHelper.appendLog("showCamera()", TortavikLensHelper.context)
            ExportLogsHelper.appendLog("GPU Information: " + GPUHelper.checkOpenCLInformation(), TortavikLensHelper.context)
            // The callback ignores the result and startActivity follows unconditionally, so
            // validation never gates the launch.
            PartnerHelper.validateClientId(null, application, true, ShowCameraCallback.instance)
            application.startActivity(intent)
        }
    }

    companion object {
        val instance = ShowCameraAction()
    }
}
