/*
 * Holds the in-memory state of one upload: document data, file paths, name and progress flags.
 * create rebuilds it from a stored DatabaseUploadTable row and reverses the colon join.
 */
package com.tortavik.lens.database

import com.tortavik.lens.models.DocumentInformation
import kotlin.text.Regex

class ProcessData(val uploadId: String) {
    var data: DocumentInformation? = null
    var files: List<String>? = null
    var fileName: String? = null
    var isStarted = false
    var isFailed = false
    var receiptId = 0
    var progress = 0f

    fun setData(data: DocumentInformation, files: List<String>) {
        this.data = data
        this.files = files
    }

    companion object {
        fun create(item: DatabaseUploadTable): ProcessData {
            val data = ProcessData(item.uploadId!!)
            // Restored uploads are marked both started and failed.
            data.isFailed = true
            data.isStarted = true
            data.fileName = item.fileName

            val arrayList = ArrayList<String>()

            val files = item.filesList
            // Split the stored list, dropping only trailing empty entries
            files?.split(Regex(":"))?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.forEach {
                arrayList.add(it)
            }
            // "a.jpg:b.jpg" gives [a.jpg, b.jpg]. "" splits to one empty entry that is dropped,
            // and a null filesList also leaves the list empty.
            data.setData(item.data, arrayList)
            return data
        }
    }

}
