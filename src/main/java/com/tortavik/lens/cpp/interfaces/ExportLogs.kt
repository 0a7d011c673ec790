/*
 * Receives progress text; TensorFlowModelLoader appends one line whenever a load has a key.
 */
package com.tortavik.lens.cpp.interfaces

interface ExportLogs {
    fun appendLog(text: String)
}
