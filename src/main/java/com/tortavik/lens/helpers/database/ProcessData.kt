/*
 * Holds the in-memory state of one upload: its id, file name, document data, file paths, progress
 * and status flags. DatabaseUploadEntity.create saves it as a row, and create here rebuilds it
 * from one.
 */
package com.tortavik.lens.helpers.database

import com.tortavik.lens.helpers.models.DocumentInformation

class ProcessData(val uploadId: String) {
    var isStarted = false
    var isFailed = false
    var fileName: String? = null
    var data: DocumentInformation? = null
    var files: List<String>? = null
    var progress = 0f
    var receiptId = 0
    fun setData(
        data: DocumentInformation,
        files: List<String>
    ) {
        this.data = data
        this.files = files
    }

    companion object {
        fun create(item: DatabaseUploadEntity): ProcessData {
            val result = ProcessData(item.uploadId)
            result.isFailed = true
            result.isStarted = true
            result.fileName = item.fileName
            val filesList = item.filesList
            val files: MutableList<String> = ArrayList()
            if (filesList != null) {
                // Splitting on ':' and dropping trailing empty pieces turns "a.jpg:b.jpg" into
                // [a.jpg, b.jpg] and an empty string into no files. The rebuilt process is flagged
                // both started and failed, and progress and receiptId stay at 0.
                for (file in filesList.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()) {
                    files.add(file)
                }
            }
            result.setData(item.getData(), files)
            return result
        }
    }
}
