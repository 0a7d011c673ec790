/*
 * Decides whether the device should use GPU processing, in two independent ways.
 * checkOpenCLInformation matches the model name against a blacklist of exact names and regex
 * patterns. checkGPUSupport decodes a bundled test image, converts it to NV21 and feeds it once to
 * a DocumentDetector built with no-op logging and lambda-backed listeners, then closes the
 * detector. The detected corners are scored by isGpuSupported, which decodes the same image again
 * for the reference area, and the boolean reaches the caller through the callback.
 */
package com.tortavik.lens.cpp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import com.tortavik.lens.cpp.detectors.AutoCaptureListener
import com.tortavik.lens.cpp.detectors.Listener
import com.tortavik.lens.cpp.detectors.documents.DocumentDetector
import com.tortavik.lens.cpp.detectors.models.DocumentDetectorSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger

import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.Point
import org.opencv.imgproc.Imgproc
import org.opencv.utils.Converters

object GPUHelper {
    // region Properties
    const val TAG = "GPUHelper"
    //endregion

    //region Models
    private data class DeviceModel(val model: String, val useRegex: Boolean)

    /**
     * Entries with useRegex are matched with containsMatchIn, so the pattern may hit anywhere in
     * the model string, for example SM-A12.* matches SM-A125F; other entries need exact,
     * case-sensitive equality, so SM-A135M does not match SM-A135MN.
     */
    private val BLACK_LIST = arrayOf(
        DeviceModel(model = "SM-A135M", useRegex = false),
        DeviceModel(model = "SM-A12.*", useRegex = true),
        DeviceModel(model = "SM-S12.*", useRegex = true),
        DeviceModel(model = "SM-A14.*", useRegex = true),
        DeviceModel(model = "Pixel6a", useRegex = false),
        DeviceModel(model = "XT2317.*", useRegex = true),
        DeviceModel(model = "CTR-L81", useRegex = false),
        DeviceModel(model = "M2102J20SG", useRegex = false)
    )
    //endregion

    //region Mocker properties
    private val exportLogs = object : ExportLogs {
        /**
         * Swallows the detector's log output, so the test run writes nothing to the exported logs.
         */
        override fun appendLog(text: String) {
            // Empty by design
        }
    }
    private val logger = object : Logger {
        override fun d(tag: String, log: String) {
            // Empty by design
        }
    }

    /**
     * When non-null, replaces Build.MODEL in checkOpenCLInformation, so tests can choose the model
     * to check.
     */
    var testDevice: String? = null
    var testVersion: String? = null
    //endregion

    //region Perform actions
    /**
     * Reports GPU support based on the device model blacklist; the OpenCL fields hold placeholder values
     */
    fun checkOpenCLInformation(): GPUResponse {
        val deviceModel = testDevice ?: Build.MODEL
        val isDeviceOnBlackList = isInBlackList(model = deviceModel)

        return GPUResponse(
            isGPUSupported = isDeviceOnBlackList.not(),
            deviceModel = deviceModel,
            openCLVersion = "openCLVersion",
            openCLPlatformProfile = "openCLPlatformProfile"
        )
    }

    /**
     * Stops at the first matching entry; since any match gives true, the order of entries does not
     * change the result.
     */
    private fun isInBlackList(model: String): Boolean {
        var result = false
        for (deviceModel in BLACK_LIST) {
            if (deviceModel.useRegex) {
                val pattern = deviceModel.model.toRegex()
                if (pattern.containsMatchIn(model)) {
                    result = true
                    break
                }
            } else {
                if (model == deviceModel.model) {
                    result = true
                    break
                }
            }
        }
        return result
    }

    /**
     * Method to get if GPU is supported extracting a corners from a test image
     */
    fun checkGPUSupport(context: Context, cropModelKey: String?, callback: (Boolean) -> Unit) {
        // Without a cropModelKey the corners detection can't run, so GPU support
        // cannot be confirmed.
        cropModelKey ?: run {
            // Reports false right away, and no detector is created in this case.
            callback(false)
            return
        }

        // The result comes only through the listener: detected corners are scored by
        // isGpuSupported, and an error is logged under TAG and reported as false.
        val value = DocumentDetector(
            settings = DocumentDetectorSettings(
                cropModelKey, true, false, false, false, false, false, false, false, 10, 0.0
            ),
            context = context,
            exportLogs = exportLogs,
            logger = logger,
            listener = getListener(
                onCornersDetected = { cornersMat, _, _ ->
                    callback(isGpuSupported(cornersMat, context))
                },
                onError = { error ->
                    Log.d(TAG, error)
                    callback(false)
                }
            ),
            autoCaptureListener = getAutoCaptureListener()
        )

        // The frame's bitmap has already been recycled by the NV21 conversion, so only its width
        // and height are read here.
        val frame = getGPUFrame(context)
        value.processFrame(frame.byteArray, frame.bitmap.width, frame.bitmap.height)
        // The detector is closed right after the single frame, so it serves this one check only.
        value.close()
    }

    /**
     * Groups the corner points into quads of four, drops any leftover points, and takes the area
     * of the last quad as a percentage of the test image's pixel area. For a 1000x800 image, a
     * quad of area 400000 gives 50%, which is above 40, so the result is true. An empty corners
     * Mat, or fewer than four points, gives false.
     */
    fun isGpuSupported(cornersMat: Mat, context: Context): Boolean {
        val gpuMat = getGPUMat(context)
        val rgbMat = Mat()

        // Only the height and width of rgbMat are used, and they match the decoded test image.
        Imgproc.cvtColor(gpuMat, rgbMat, Imgproc.COLOR_RGBA2RGB)

        var arrayPoint = ArrayList<Point>()
        Converters.Mat_to_vector_Point(cornersMat, arrayPoint)

        if (!cornersMat.empty()) {
            val numberOfContours = arrayPoint.size / 4
            val batchesOfFour = arrayPoint.windowed(4, 4, false)
            val arrayOfMatOfPoints = ArrayList<MatOfPoint>()
            var area = 0.0

            for (i in 0 until numberOfContours) {
                val contour = batchesOfFour[i]
                val matOfPoint = MatOfPoint()
                matOfPoint.fromList(contour)
                // Each pass overwrites area, so only the final quad counts toward the percentage.
                area = Imgproc.contourArea(
                    matOfPoint
                )
                arrayOfMatOfPoints.add(matOfPoint)
            }

            val scannedAreaPct =
                area / (rgbMat.height() * rgbMat.width()) * 100

            // The comparison is strict, so exactly 40% yields false.
            return scannedAreaPct > 40.0
        }

        return false
    }
    //endregion

    //region Data classes
    class FrameData(
        val bitmap: Bitmap,
        val byteArray: ByteArray
    )
    //endregion

    fun getGPUFrame(context: Context): FrameData {
        /**
         * Uses the same drawable as getGPUMat, so the detector's corners and the reference area
         * refer to one image size.
         */
        return getFrame(context, R.drawable.image_gpu_test)
    }

    //region Private methods
    private fun getGPUMat(context: Context): Mat {
        val gpuMat = Mat()
        // A fresh decode is needed because the bitmap from getFrame is recycled during the NV21
        // conversion.
        Utils.bitmapToMat(context.getBitmap(R.drawable.image_gpu_test), gpuMat)
        return gpuMat
    }

    internal fun getFrame(context: Context, resId: Int): FrameData {
        val bitmap = context.getBitmap(resId)
        val yuv = BitmapGPUHelper.bitmapToByteArrayYUV(
            bitmap = bitmap
        )
        return FrameData(
            bitmap = bitmap,
            byteArray = yuv
        )
    }

    /**
     * With inScaled disabled, the resource keeps its own pixel size instead of being scaled for
     * screen density, so the NV21 frame and the reference Mat share dimensions.
     */
    internal fun Context.getBitmap(resId: Int): Bitmap {
        val options = BitmapFactory.Options()
        options.inScaled = false
        return BitmapFactory.decodeResource(
            resources,
            resId,
            options
        )
    }

    /**
     * Wraps optional lambdas in a Listener; a null lambda makes that callback do nothing.
     */
    internal fun getListener(
        onCornersDetected: ((Mat, Int, Int) -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ): Listener {
        return object : Listener {
            override fun onError(message: String) {
                onError?.invoke(message)
            }

            override fun onCornersDetected(corners: Mat, width: Int, height: Int) {
                onCornersDetected?.invoke(corners, width, height)
            }
        }
    }

    /**
     * checkGPUSupport calls this with no arguments, so every auto-capture event is ignored there;
     * onCornersDetected forwards to onDocumentDetected.
     */
    private fun getAutoCaptureListener(
        onError: ((String) -> Unit)? = null,
        onDocumentDetected: ((Mat, Int, Int) -> Unit)? = null,
        onWaiting: (() -> Unit)? = null,
        onDone: (() -> Unit)? = null,
        onProgress: ((Float) -> Unit)? = null
    ): AutoCaptureListener {
        return object : AutoCaptureListener {
            override fun onError(message: String) {
                onError?.invoke(message)
            }

            override fun onCornersDetected(corners: Mat, width: Int, height: Int) {
                onDocumentDetected?.invoke(corners, width, height)
            }

            override fun onWaiting() {
                onWaiting?.invoke()
            }

            override fun onDone() {
                onDone?.invoke()
            }

            override fun onProgress(progress: Float) {
                onProgress?.invoke(progress)
            }
        }
    }
    //endregion
}
