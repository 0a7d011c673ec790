package com.tortavik.lens.helpers

import org.json.JSONObject
import java.io.File

/**
 * Every callback has an empty default, so implementers override only the events they need.
 */
interface UploadDocumentListener {
    fun onSuccessUploaded(
        file: File, pathPrefix: String
    ) {
        // to be implemented in the scope of calling
    }

    fun onErrorUploading(error: String) {
        // to be implemented in the scope of calling
    }

    fun onSuccessNotifyServer(response: JSONObject) {
        // to be implemented in the scope of calling
    }

    fun onErrorNotifyServer(error: String) {
        // to be implemented in the scope of calling
    }

    fun closeService() {
        // to be implemented in the scope of calling
    }
}
