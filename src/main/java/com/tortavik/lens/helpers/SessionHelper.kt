/*
 * Keeps one in-memory upload session as a nullable list. A null list means no session. The list's
 * first element gathers file names and their metadata in parallel lists, so one index refers to
 * both.
 */
package com.tortavik.lens.helpers

import com.tortavik.lens.helpers.models.DocumentUploadModel
import org.json.JSONObject
import java.util.UUID

internal object SessionHelper {
    private var sessionDocuments: ArrayList<DocumentUploadModel>? = null

    fun getSessionDocuments() = sessionDocuments

    fun setSessionDocuments(documents: ArrayList<DocumentUploadModel>?) {
        sessionDocuments = documents
    }

    fun hasSession() : Boolean{
        return sessionDocuments != null
    }

    /**
     * The session id is the first 16 of the 32 hex characters of a random UUID, taken after its
     * dashes are stripped.
     */
    fun startNewSession(){
        sessionDocuments = ArrayList()
        val uniqueID = UUID.randomUUID().toString()
        sessionDocuments!!.add(DocumentUploadModel(uniqueID.replace("-", "").substring(0,16)))
    }

    fun dropSession(){
        sessionDocuments = null
    }

    /**
     * Does nothing without a session. If the list was set empty, first() throws. Name and meta are
     * appended at the same index, so removeFromSession can drop both by one position.
     */
    fun addToSession(fileName: String, meta: JSONObject){
        sessionDocuments?.first()?.files?.add(fileName)
        sessionDocuments?.first()?.meta?.add(meta)
    }

    fun removeFromSession(position: Int){
        if(sessionDocuments?.first()?.files?.let { it.count() > position } == true) {
            sessionDocuments?.first()?.files?.removeAt(position)
            sessionDocuments?.first()?.meta?.removeAt(position)
        }
    }

    fun update(position: Int, fileName: String){
        sessionDocuments?.first()?.files?.set(position, fileName)
    }
 }
