package com.tortavik.lens.helpers

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Hands files to the user's mail app through the system share sheet.
 */
object EmailHelper {

    /** Opens a chooser to send the files as attachments; nothing happens without an activity. */
    fun sendMultipleFile(activity: Activity?, uris: ArrayList<Uri>) {
        activity ?: return
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = "*/*"
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        // Without this flag the receiving app cannot open the content URIs in the list.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
