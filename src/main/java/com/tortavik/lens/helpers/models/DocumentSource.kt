package com.tortavik.lens.helpers.models

/**
 * Where a document came from; its name is stored as the document's source.
 */
enum class DocumentSource {
    /**
     * The constant's name is what gets stored, so renaming one changes stored sources.
     */
    SCAN,
    GALLERY,
    FILE
}
