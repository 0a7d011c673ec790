/*
 * Holds raw frame bytes, size, frame rate and stitch preview width.
 */
package com.tortavik.lens.helpers

class Frame(val data: ByteArray, var width: Int, var height: Int, val frameRate: Int = 30) {
    var stitchPreviewWidth: Int = 0
}
