/*
 * Callbacks for saving documents; each has an empty default body, so an implementer overrides only
 * the ones it uses.
 */
package com.tortavik.lens.camera.listener

interface DocumentProcessingListener {
    fun onSaveDocument() {}
    fun onSaveDictateDocument() {}
    fun onSavePDFDocument() {}
}
