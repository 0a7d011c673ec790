/*
 * Decodes an image file into an RGB OpenCV Mat and asks native code whether it is acceptable for
 * OCR, answering true whenever the check cannot run.
 */
package com.tortavik.lens.cpp.detectors

import android.graphics.BitmapFactory
import android.util.Log
import java.io.File
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

class ImageHelper {

    private external fun estimateOcrOk(mat: Long): Boolean

    companion object {
        private const val TAG = "ImageHelper"

        /**
         * Loading the native library and OpenCV here makes both ready before the static helper can
         * run.
         */
        init {
            System.loadLibrary("veryficpp")
            OpenCVLoader.initDebug()
        }

        fun estimateOcrOkFromFile(file: File): Boolean {
            var result = true

            return try {
                val mat = Mat()
                // If the file cannot be decoded, decodeFile returns null, the width access then
                // throws, and the catch returns true.
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)

                // Landscape images, wider than they are tall, skip the native check and count as
                // acceptable.
                if (bitmap.width > bitmap.height) return result

                Utils.bitmapToMat(bitmap, mat)
                // Converts the RGBA bitmap layout to three channels in place before the native
                // pointer is passed on.
                Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2RGB)

                result = ImageHelper().estimateOcrOk(mat.nativeObj)
                return result
            } catch (exception: Exception) {
                Log.d(TAG, "ImageHelper -> estimateOcrOk() - Error decoding image: ${exception.message}")
                result
            } catch (error : OutOfMemoryError) {
                Log.d(TAG, "ImageHelper -> estimateOcrOk() - OOM: ${error.message}")
                result
            }
        }

    }
}
