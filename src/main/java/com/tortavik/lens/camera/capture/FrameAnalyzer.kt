/*
 * For each camera frame, it stores the crop rect for BoxDrawer, passes NV21 bytes and the frame
 * size to the listener, then closes the frame so CameraX delivers more.
 */
package com.tortavik.lens.camera.capture

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.tortavik.lens.extrahelpers.BoxDrawer

internal class FrameAnalyzer(private val listener: (data: ByteArray, previewWidth: Int, previewHeight: Int) -> Unit) :
    ImageAnalysis.Analyzer {

    override fun analyze(image: ImageProxy) {
        BoxDrawer.setCropRect(image.cropRect)
        listener(ImageByteConverter.toByteArray(image), image.width, image.height)
        image.close()
    }

}
