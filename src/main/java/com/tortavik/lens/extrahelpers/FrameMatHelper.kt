package com.tortavik.lens.extrahelpers

import android.graphics.Bitmap
import com.tortavik.lens.helpers.Frame
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

/**
 * Camera frames (NV21) as OpenCV Mats for the stitching path.
 */
object FrameMatHelper {

    /**
     * A BGR Mat of the frame's width and height.
     */
    fun getMatFromFrame(frame: Frame): Mat {
        // NV21 is a full-size Y plane followed by interleaved VU at a quarter size, so 1.5 ×
        // height rows: 1280x720 gives 1080 rows. frame.data must hold width × height × 3 / 2
        // bytes.
        val yuv = Mat(frame.height + frame.height / 2, frame.width, CvType.CV_8UC1)
        yuv.put(0, 0, frame.data)
        val bgr = Mat()
        Imgproc.cvtColor(yuv, bgr, Imgproc.COLOR_YUV2BGR_NV21)
        // The caller owns the returned Mat and must release it.
        yuv.release()
        return bgr
    }

    /**
     * The BGR Mat as a bitmap scaled to the given width, keeping its aspect ratio.
     */
    fun geScaledBitmapFromMat(mat: Mat, width: Int): Bitmap {
        // Integer division: 1080 rows by 1920 cols at width 480 gives 270.
        val height = mat.rows() * width / mat.cols()
        val scaled = Mat()
        Imgproc.resize(mat, scaled, Size(width.toDouble(), height.toDouble()))
        // Utils.matToBitmap fills an ARGB_8888 bitmap from RGBA channel order.
        Imgproc.cvtColor(scaled, scaled, Imgproc.COLOR_BGR2RGBA)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(scaled, bitmap)
        // The input mat is left to the caller.
        scaled.release()
        return bitmap
    }
}
