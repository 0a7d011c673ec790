/*
 * Posts a CloseCaptureActivityEvent on the default EventBus when invoked, ignoring the Application
 * it receives, through one shared singleton instance.
 */
package com.tortavik.lens

import android.app.Application
import com.tortavik.lens.helpers.CloseCaptureActivityEvent
import org.greenrobot.eventbus.EventBus

class CloseCameraAction private constructor(): (Application) -> Unit {
    override fun invoke(application: Application) {
        EventBus.getDefault().post(CloseCaptureActivityEvent())
    }

    companion object {
        val instance =
            CloseCameraAction()
    }
}
