/*
 * Persisted form of one pending upload, stored through OrmLite with uploadId as primary key.
 * Document information is kept as a JSON string and parsed again on each read of data. create
 * flattens the file list into one colon-separated string.
 */
package com.tortavik.lens.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.tortavik.lens.models.DocumentInformation
import org.json.JSONException

@DatabaseTable
class DatabaseUploadTable {

    /**
     * OrmLite builds rows through this no-argument constructor when reading.
     */
    constructor()

    @Throws(JSONException::class)
    constructor(uploadId: String, fileName: String, data: DocumentInformation, filesList: String) : this() {
        this.uploadId = uploadId
        this.fileName = fileName
        dataString = DocumentInformation.toJsonString(data)
        this.filesList = filesList
    }

    @DatabaseField(id = true, columnName = "upload_id")
    var uploadId: String? = null
        private set
    @DatabaseField(canBeNull = true)
    var fileName: String? = null
        private set
    @DatabaseField(canBeNull = true)
    private var dataString: String? = null
    @DatabaseField(canBeNull = true)
    var filesList: String? = null
        private set

    val data: DocumentInformation
        get() = DocumentInformation.fromJson(dataString)

    companion object {
        @Throws(JSONException::class)
        fun create(processData: ProcessData): DatabaseUploadTable {
            val builder = StringBuilder()
            // Files ["a.jpg", "b.jpg"] give "a.jpg:b.jpg" once the trailing colon is cut, and an
            // empty list gives "". A name containing ":" would come back as two entries in
            // ProcessData.create.
            for (file in processData.files!!) {
                builder.append(file).append(":")
            }
            if (builder.isNotEmpty()) {
                builder.setLength(builder.length - 1)
            }
            return DatabaseUploadTable(processData.uploadId, processData.fileName!!, processData.data!!, builder.toString())
        }

    }
}
