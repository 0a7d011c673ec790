/*
 * Measures glare in an OpenCV image through a native call on the Mat's pointer. It appends the
 * measured level to the export log, then turns it into a boolean by comparing it with a fixed
 * threshold.
 */
package com.tortavik.lens.cpp.detectors.glare

import com.tortavik.lens.cpp.ExportLogsCpp
import com.tortavik.lens.cpp.detectors.BaseDetectorCpp
import org.opencv.core.Mat

internal class GlareDetector : BaseDetectorCpp() {

    private external fun glareDetectionCpp(matAddress: Long): Double

    companion object {
        private const val TAG = "GlareDetector"
        private const val GLARE_THRESHOLD_LEVEL = 80

        fun hasGlare(mat: Mat?): Boolean {
            if (mat == null) return false
            // A new instance is created on each call only to reach the private external method.
            val glareLevel = GlareDetector().glareDetectionCpp(mat.nativeObj)
            val glareLevelMessage = "$TAG glareLevel: $glareLevel"
            ExportLogsCpp.appendLog(glareLevelMessage)
            // Returns true when the level is 80 or less: 79.9 gives true and 80.1 gives false. A
            // null mat already returned false above.
            return glareLevel <= GLARE_THRESHOLD_LEVEL
        }
    }
}
