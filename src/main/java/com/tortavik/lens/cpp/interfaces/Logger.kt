/*
 * Tagged debug output; used for caught decryption exceptions and for missing model keys.
 */
package com.tortavik.lens.cpp.interfaces

interface Logger {
    fun d(tag: String, log: String)
}
