/*
 * Holds one upload session's id, document type, file paths and JSON metadata objects, and moves
 * them between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * keep the same field order: session id, document type, back-side flag as 1 or 0, the files list,
 * then metadata. JSONObject is not Parcelable, so each metadata object is written as its JSON
 * string and parsed back on read. CREATOR lets the platform rebuild instances and arrays.
 */
package com.tortavik.lens.helpers.models

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

class DocumentUploadModel : Parcelable {
    var sessionId: String? = null
    var documentType: String = "receipt"
    var files: ArrayList<String> = ArrayList()
    var meta: ArrayList<JSONObject> = ArrayList()

    var hasCheckBackSide: Boolean = false

    constructor(sessionId: String?) {
        this.sessionId = sessionId
    }

    constructor(parcel: Parcel) {
        this.sessionId = parcel.readString()
        this.documentType = parcel.readString().toString()
        this.hasCheckBackSide = parcel.readInt() == 1
        parcel.readList(this.files, ArrayList::class.java.getClassLoader())
        // Metadata arrives as strings; a malformed one makes JSONObject throw here.
        val tmpMeta = ArrayList<String>()
        parcel.readList(tmpMeta, ArrayList::class.java.getClassLoader())
        for (meta in tmpMeta) {
            this.meta.add(JSONObject(meta))
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.sessionId)
        dest.writeString(this.documentType)
        dest.writeInt((if (this.hasCheckBackSide) 1 else 0))
        dest.writeList(this.files)
        val tmpMeta = ArrayList<String?>()
        for (meta in meta) {
            tmpMeta.add(meta.toString())
        }
        dest.writeList(tmpMeta)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Counts file entries only, not metadata objects.
     */
    val sessionSize: Int
        get() = files.size

    companion object CREATOR : Parcelable.Creator<DocumentUploadModel> {

        override fun createFromParcel(source: Parcel): DocumentUploadModel {
            return DocumentUploadModel(source)
        }

        override fun newArray(size: Int): Array<DocumentUploadModel?> {
            return arrayOfNulls(size)
        }
    }
}
