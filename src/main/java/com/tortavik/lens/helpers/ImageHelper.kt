/*
 * Copies a byte array into a new direct ByteBuffer set to the platform's native byte order.
 */
package com.tortavik.lens.helpers

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder

object ImageHelper {

    /**
     * Create a Byte Buffer From Byte Array
     */
    fun getByteBufferFromByteArray(byteArray: ByteArray): ByteBuffer {
        val byteBuffer: ByteBuffer = ByteBuffer.allocateDirect(byteArray.size)
        byteBuffer.order(ByteOrder.nativeOrder())
        byteBuffer.put(byteArray)
        (byteBuffer as Buffer).rewind()
        return byteBuffer
    }
}
