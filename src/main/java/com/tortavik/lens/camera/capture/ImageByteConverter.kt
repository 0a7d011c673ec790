/*
 * Converts a camera frame to an NV21 byte array through yuvToByteArray.
 */
package com.tortavik.lens.camera.capture

import androidx.camera.core.ImageProxy

object ImageByteConverter {

    fun toByteArray(image: ImageProxy): ByteArray {
        return yuvToByteArray(image)
    }
}
