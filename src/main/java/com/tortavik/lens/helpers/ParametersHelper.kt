package com.tortavik.lens.helpers

/**
 * Upload parameters read from the document information stored with an upload.
 */
object ParametersHelper {

    /** The stored document type; a receipt when nothing is stored. */
    fun getDocumentType(uploadId: String): String =
        DocumentHelper.getDocumentInformation(uploadId)?.documentType ?: DocumentType.RECEIPT.value

    /** The stored categories, or null when the upload has none. */
    fun getCategories(uploadId: String): ArrayList<String>? {
        val categories = DocumentHelper.getDocumentInformation(uploadId)?.categories ?: return null
        // A stored empty array gives an empty list, not null. Null comes only from missing
        // information or null categories.
        return ArrayList((0 until categories.length()).map { categories.getString(it) })
    }
}
