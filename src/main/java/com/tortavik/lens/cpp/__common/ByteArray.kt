/*
 * Copies a byte array into a newly allocated direct ByteBuffer set to native byte order.
 */
package com.tortavik.lens.cpp.__common

import java.nio.ByteBuffer
import java.nio.ByteOrder

fun ByteArray.toByteBuffer(): ByteBuffer {
    val byteBuffer = ByteBuffer.allocateDirect(this.size)
    byteBuffer.order(ByteOrder.nativeOrder())
    byteBuffer.put(this)
    return byteBuffer
}
