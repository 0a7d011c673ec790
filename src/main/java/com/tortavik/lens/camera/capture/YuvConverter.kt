package com.tortavik.lens.camera.capture

import androidx.camera.core.ImageProxy
import kotlin.math.min

/**
 * Builds an NV21 array: full Y plane, then interleaved V and U samples at half resolution. For
 * 640x480 that is 307200 Y bytes plus 153600 VU bytes.
 */
fun yuvToByteArray(image: ImageProxy): ByteArray {
    val planeY = image.planes[0]
    val planeU = image.planes[1]
    val planeV = image.planes[2]

    val bufferY = planeY.buffer // Y-plane buffer
    val bufferU = planeU.buffer // U-plane buffer
    val bufferV = planeV.buffer // V-plane buffer

    // Rewind buffers to read from the start
    bufferY.rewind()
    bufferU.rewind()
    bufferV.rewind()

    val sizeY = bufferY.remaining()
    // Sized from the Y buffer length, which may exceed width*height when rows are padded.
    val nv21 = ByteArray(sizeY + image.width * image.height / 2) // NV21 byte array

    var nvIndex = 0

    // Copy Y plane row by row, skipping the row padding
    for (row in 0 until image.height) {
        bufferY.get(nv21, nvIndex, image.width)
        nvIndex += image.width
        // Skips row padding; capped at the buffer size because the last row may lack its padding.
        bufferY.position(min(sizeY, bufferY.position() - image.width + planeY.rowStride))
    }

    // Reorder U and V planes into NV21
    val chromaHeight = image.height / 2
    val chromaWidth = image.width / 2
    val vRowStride = planeV.rowStride
    val uRowStride = planeU.rowStride
    val vPixelStride = planeV.pixelStride
    val uPixelStride = planeU.pixelStride

    // Reusable buffers for reordering UV
    val vRow = ByteArray(vRowStride)
    val uRow = ByteArray(uRowStride)

    for (row in 0 until chromaHeight) {
        // Fill row buffers
        bufferV.get(vRow, 0, min(vRow.size, bufferV.remaining()))
        bufferU.get(uRow, 0, min(uRow.size, bufferU.remaining()))

        var vIndex = 0
        var uIndex = 0
        for (col in 0 until chromaWidth) {
            // NV21 stores V before U for each pair.
            nv21[nvIndex++] = vRow[vIndex] // Copy V
            nv21[nvIndex++] = uRow[uIndex] // Copy U

            vIndex += vPixelStride
            uIndex += uPixelStride
        }
    }

    return nv21
}
