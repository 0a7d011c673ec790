package com.tortavik.lens.helpers

import android.content.Context

/**
 * EventBus event for one upload package (uploadId). The service and BroadcastHelper turn each
 * type into the host's update, end and error events.
 */
class PackageUploadEvent(
    var uploadId: String?,
    var eventType: UploadEventType = UploadEventType.NEW
) {
    /**
     * The type tells receivers which fields are filled. For example, SUCCESS sets receiptId and
     * response, and EXCEPTION sets exception.
     */
    enum class UploadEventType {
        NEW,
        PROGRESS,
        UPDATE,
        SUCCESS,
        REMOVED,
        EXCEPTION,
        ERROR,
        FINISHED
    }

    /**
     * These keep their defaults until a constructor or updateProgress sets them.
     */
    var progress = 0f
    var receiptId = 0
    var response: String? = null
    var error: String? = null
    var exception: Exception? = null
    var documentType: String? = null
    var filePath: String? = null
    var files: List<String>? = null
    var isPDF = false

    /**
     * The first argument is stored as uploadId, and message is stored as error.
     */
    constructor(state: String, eventType: UploadEventType, message: String) : this(state, eventType) {
        error = message
    }

    constructor(exception: Exception, uploadId: String) : this(uploadId, UploadEventType.EXCEPTION) {
        this.exception = exception
    }

    // The package is gone from the queue, uploaded or discarded.
    constructor(uploadId: String, removed: Boolean) : this(uploadId, if (removed) UploadEventType.REMOVED else UploadEventType.UPDATE)

    // The server gave the document its id: the upload is finished.
    constructor(uploadId: String, receiptId: Int) : this(uploadId, UploadEventType.FINISHED) {
        this.receiptId = receiptId
    }

    constructor(uploadId: String, receiptId: Int, response: String) : this(uploadId, UploadEventType.SUCCESS) {
        this.receiptId = receiptId
        this.response = response
    }

    /**
     * This mutates and returns the same instance, so a posted event changes for anyone still
     * holding it.
     */
    fun updateProgress(progress: Float): PackageUploadEvent {
        eventType = UploadEventType.PROGRESS
        this.progress = progress
        return this
    }

    fun makeUpdate(): PackageUploadEvent {
        eventType = UploadEventType.UPDATE
        return this
    }

    // A retried package starts over from no progress.
    fun makeRetry(): PackageUploadEvent = updateProgress(0f)

    /**
     * Only the first file is used. When files is null or empty, an empty name is passed to
     * FilesHelper.
     */
    fun getFirstFilePath(context: Context): String =
        FilesHelper.getFileByName(context, files?.firstOrNull() ?: "").absolutePath
}
