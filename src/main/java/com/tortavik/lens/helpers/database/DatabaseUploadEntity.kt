/*
 * A Room row for one saved upload, keyed by uploadId. Its document data is kept as a JSON string
 * and its file paths as one colon-joined string. create builds a row from a ProcessData, and
 * ProcessData.create rebuilds a ProcessData from a row.
 */
package com.tortavik.lens.helpers.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tortavik.lens.helpers.models.DocumentInformation

/**
 * The table Room makes for DatabaseUploadEntity; SQLite matches table names in any case.
 */
const val DATABASE_TABLE_NAME = "databaseuploadentity"

@Entity
class DatabaseUploadEntity {
    @PrimaryKey
    var uploadId = ""
    var dataString: String? = null
    @ColumnInfo(name = "file_name")
    var fileName: String? = null
    var filesList: String? = null

    constructor() {
        uploadId = ""
        dataString = DocumentInformation.toJsonString(getData())
    }

    /**
     * The first two assignments are overwritten by the later ones, so the row ends up with the
     * given id, file name and file list, and with data stored as JSON.
     */
    constructor(uploadId: String, fileName: String, data: DocumentInformation, filesList: String) {
        this.uploadId = ""
        dataString = DocumentInformation.toJsonString(getData())
        this.uploadId = uploadId
        this.fileName = fileName
        dataString = DocumentInformation.toJsonString(data)
        this.filesList = filesList
    }

    /**
     * dataString is parsed again on each call, so changes made to the returned object are not
     * written back to the row.
     */
    fun getData(): DocumentInformation {
        return DocumentInformation.fromJson(dataString)
    }

    companion object {
        /**
         * Joins the paths with ':' and trims the last one: [a.jpg, b.jpg] gives "a.jpg:b.jpg", and
         * a null or empty list gives an empty string. Returns null unless both fileName and data
         * are set.
         */
        fun create(processData: ProcessData): DatabaseUploadEntity? {
            val builder = StringBuilder()
            processData.files?.let { files ->
                for (file in files) {
                    builder.append(file).append(":")
                }
                if (builder.isNotEmpty()) {
                    builder.setLength(builder.length - 1)
                }
            }
            if (processData.fileName != null && processData.data != null) {
                return DatabaseUploadEntity(processData.uploadId, processData.fileName!!, processData.data!!, builder.toString())
            }
            return null
        }
    }
}
