/*
 * Feeds camera frames one at a time into a native stitcher and reports each outcome to a listener.
 * The constructor loads one of two native libraries and creates the native stitcher from the model
 * buffer, keeping its handle in stitcherPointer, which later native calls pass back. processMat
 * copies the frame, runs rectangle detection, hands the detected rect to the listener, then adds
 * the frame and maps the integer result onto StitchingResult ordinals: a merge bumps the count and
 * pushes a preview, any other value becomes an error message. A listener must be set before
 * processMat or drawGreenBox, since both dereference it with !!.
 */
package com.tortavik.lens.helpers

import android.content.Context
import android.util.Log
import com.tortavik.lens.helpers.StitchingResult.*
import com.tortavik.lens.storage.preferences.StitchedFramesStore
import java.nio.ByteBuffer
import org.opencv.core.Mat

/**
 * Class used to process each new frame. This class communicates with CPP to stitch the frames
 * together
 */
class StitchingHelper(modelBuffer: ByteBuffer, modelSize: Long, gpuEnable: Boolean) {
    /**
     * Keeps a reference to the buffer handed to initStitcherCpp for the lifetime of this object.
     */
    private val modelBuffer: ByteBuffer
    /**
     * Counts only frames whose add result equals StitchingResultStitched; saveNumberStitchedFrames
     * persists this value.
     */
    private var stitchedFramesCount = 0
    /**
     * Counts every processMat call, including empty frames that return early.
     */
    private var processedImageCount = 0
    /**
     * Holds a clone of the latest non-empty frame, independent of the caller's Mat, so native
     * detection and stitching work on this object's own copy.
     */
    private var currentFrame: Mat
    /**
     * Reused output Mat; stitchedImage refills and returns this same instance, so each call
     * overwrites what earlier callers received.
     */
    private var stitchedImageMat: Mat
    /**
     * Reused output Mat, refilled after each merge and passed to the listener.
     */
    private var previewMat: Mat
    /**
     * Native handle returned by initStitcherCpp; passed as the stitcher argument to the native
     * calls.
     */
    private var stitcherPointer: Long
    private var stitcherListener: StitcherListener? = null
    /**
     * When true, addImageToStitcher returns cachedResult without calling native code; both start
     * as false and 0 and no method shown changes them.
     */
    private var useCachedResult = false
    private var cachedResult = 0

    init {
        this.modelBuffer = modelBuffer
        currentFrame = Mat()
        stitchedImageMat = Mat()
        previewMat = Mat()
        // load only the tortavik-stitching-lib.so library if gpuEnable is selected
        if (gpuEnable) {
            System.loadLibrary("tortavik-stitching-lib")
        } else {
            System.loadLibrary("tortavik-non-gpu-stitching-lib")
        }
        // Must run after loadLibrary, otherwise the external function has no native binding and
        // the call throws UnsatisfiedLinkError.
        stitcherPointer = initStitcherCpp(modelBuffer, modelSize)
    }

    /**
     * Adds the image to the stitching algorithm.
     *
     * @return result of the addition
     */
    private fun addImageToStitcher(): Int {
        // The cached path skips both the native call and the timing log.
        return if (useCachedResult) {
            cachedResult
        } else {
            val timeBefore = System.currentTimeMillis()
            // The returned int is compared against StitchingResult ordinals in processMat.
            val result = addImageStitcherCpp(currentFrame.nativeObj, stitcherPointer)
            val addImageStitcherCppTime: Long = System.currentTimeMillis() - timeBefore
            Log.d("StitchingHelper", "addImageStitcherCpp took $addImageStitcherCppTime milliseconds")
            result
        }
    }

    /**
     * Computes the stitcher corners for the given frame and passes them to the listener,
     * which draws the green box.
     */
    fun drawGreenBox(inputMat: Mat) {
        // Fresh Mat that receives the corners for this frame only.
        val mat = Mat()
        val timeBefore = System.currentTimeMillis()
        getStitcherCorners(inputMat, mat)
        val getStitcherCornersTime: Long = System.currentTimeMillis() - timeBefore
        Log.d("StitchingHelper", "getStitcherCorners C++ took $getStitcherCornersTime milliseconds")
        // Throws a NullPointerException if no listener has been set.
        stitcherListener!!.drawGreenBox(mat, inputMat)
    }

    /**
     * Writes the corners computed by the stitcher for the given frame into the output mat.
     *
     * @param inputMat a reference to the mat that holds the last capture from the camera view.
     * @param outputMat a mat that receives the corners
     */
    fun getStitcherCorners(inputMat: Mat, outputMat: Mat) {
        getStitcherCornersCpp(inputMat.nativeObj, outputMat.nativeObj, stitcherPointer)
    }

    /**
     * Process the frame to try to stitching.
     *
     * @param frame
     */
    fun processMat(frame: Mat) {
        // Incremented before the empty check, so empty frames are counted too.
        processedImageCount++
        Log.d("StitchingHelper", "processedImageCount: $processedImageCount")
        // An empty frame is reported as a rect-empty error and the stored frame and native
        // stitcher are left untouched.
        if (frame.empty()) {
            stitcherListener!!.onStitchingError("Stitching error: rect empty")
            return
        }
        // Releases the previous copy's native memory before the reference is replaced.
        this.currentFrame.release()
        this.currentFrame = frame.clone()

        // detect the rectangle (detect the receipt corners)
        var timeBefore = System.currentTimeMillis()
        // Detection must run before getStitcherRectCpp, which reads the rect this step computes.
        detectRectangleStitcherCpp(this.currentFrame.nativeObj, stitcherPointer)
        var detectRectangleStitcherCppTime: Long = System.currentTimeMillis() - timeBefore
        Log.d("StitchingHelper", "detectRectangleStitcherCpp took $detectRectangleStitcherCppTime milliseconds")

        // draw the green box
        val rectMat = Mat()
        getStitcherRectCpp(rectMat.nativeObj, stitcherPointer)
        // The listener receives the caller's original frame, not the clone.
        stitcherListener!!.drawGreenBox(rectMat, frame)
        // rectMat is released right after the listener returns, so the listener must not keep it
        // beyond the call.
        rectMat.release()
        // The frame is added only after the green box is drawn.
        val result = addImageToStitcher()
        // The native code is matched by enum ordinal, so the order of StitchingResult's constants
        // must match the native values; reordering them changes which branch a code takes.
        if (result == StitchingResultStitched.ordinal) {
            Log.d("StitchingHelper", "Stitching: merged")
            stitchedFramesCount++
            getStitchedPreviewCpp(previewMat.nativeObj, stitcherPointer)
            stitcherListener!!.updatePreviewStitching(previewMat)
        } else if (result == StitchingResultErrorNoKeypoints.ordinal) {
            Log.d("StitchingHelper", "Stitching error: keypoints.size() < 100")
            stitcherListener!!.onStitchingError("Stitching error: keypoints.size() < 100")
        } else if (result == StitchingResultErrorNoMatches.ordinal) {
            Log.d("StitchingHelper", "Stitching error: filteredMatches.size() < 30")
            stitcherListener!!.onStitchingError("Stitching error: filteredMatches.size() < 30")
        } else if (result == StitchingResultErrorNoChangeMinCol.ordinal) {
            Log.d("StitchingHelper", "Stitching error: filteredMatches.size() < 30")
            stitcherListener!!.onStitchingError("Stitching error: filteredMatches.size() < 30")
        } else if (result == StitchingResultErrorNoChangeThreshold.ordinal) {
            Log.d("StitchingHelper", "Stitching error: < image.cols * 0.05")
            stitcherListener!!.onStitchingError("Stitching error: < image.cols * 0.05")
        } else if (result == StitchingResultErrorNoChangeMaxCol.ordinal) {
            Log.d("StitchingHelper", "Stitching error: > image.cols")
            stitcherListener!!.onStitchingError("Stitching error: > image.cols")
        } else if (result == StitchingResultErrorNotAligned.ordinal) {
            Log.d("StitchingHelper", "Stitching error: discarded - not aligned")
            stitcherListener!!.onStitchingError("Stitching error: discarded - not aligned")
        } else if (result == StitchingResultErrorHomographEmpty.ordinal) {
            Log.d("StitchingHelper", "Stitching error: homograph empty")
            stitcherListener!!.onStitchingError("Stitching error: homograph empty")
        } else if (result == StitchingResultErrorHomograph.ordinal) {
            Log.d("StitchingHelper", "Stitching error: abs(hom01) > 0.1 || abs(hom10) > 0.1")
            stitcherListener!!.onStitchingError("Stitching error: abs(hom01) > 0.1 || abs(hom10) > 0.1")
        } else if (result == StitchingResultErrorHomographZoomOut.ordinal) {
            Log.d("StitchingHelper", "Stitching error: homograph zoom out")
            stitcherListener!!.onStitchingError("Stitching error: homograph zoom out")
        } else if (result == StitchingResultErrorHomographZoomIn.ordinal) {
            Log.d("StitchingHelper", "Stitching error: homograph zoom in")
            stitcherListener!!.onStitchingError("Stitching error: homograph zoom in")
        } else if (result == StitchingResultErrorImageStitchedEmpty.ordinal) {
            Log.d("StitchingHelper", "Stitching error: imageStitched empty")
            stitcherListener!!.onStitchingError("Stitching error: imageStitched empty")
        } else if (result == StitchingResultErrorRectEmpty.ordinal) {
            Log.d("StitchingHelper", "Stitching error: rect empty")
            stitcherListener!!.onStitchingError("Stitching error: rect empty")
        } else if (result == StitchingResultErrorTopRect.ordinal) {
            Log.d("StitchingHelper", "Stitching error: the top of the receipt should be above mid-height")
            stitcherListener!!.onStitchingError("Stitching error: the top of the receipt should be above mid-height")
        } else {
            Log.d("StitchingHelper", "Stitching error: unknown error")
            stitcherListener!!.onStitchingError("Stitching error: unknown error")
        }
    }

    /**
     * Stores the number of stitched frames and logs the result
     *
     * @param context
     */
    fun saveNumberStitchedFrames(context: Context) {
        // A new store is created per call and given the current count.
        val stitchedFramesStore = StitchedFramesStore(context)
        stitchedFramesStore.stitchedFramesCount = stitchedFramesCount
        AppLogger
            .appendLog("Number stitched frames: $stitchedFramesCount", context)
    }

    /**
     * Sets the callback that this class uses to alert the UI of relevant stitching events
     *
     * @param listener
     */
    fun setStitcherListener(listener: StitcherListener?) {
        // Passing null is accepted, but processMat and drawGreenBox will then throw.
        stitcherListener = listener
    }

    /**
     * Returns the stitched image.
     *
     * @return stitched Mat.
     */
    fun stitchedImage(): Mat {
        // Asks the native stitcher to write its current result into the shared Mat on every call.
        getStitchedImageCpp(stitchedImageMat.nativeObj, stitcherPointer)
        return stitchedImageMat
    }

    /**
     * Returns the native handle that is stored in stitcherPointer.
     */
    private external fun initStitcherCpp(modelBuffer: ByteBuffer, modelSize: Long): Long
    private external fun addImageStitcherCpp(inputMatAddress: Long, stitcher: Long): Int
    private external fun getStitchedImageCpp(matAddress: Long, stitcher: Long)
    private external fun getStitchedPreviewCpp(matAddress: Long, stitcher: Long)
    private external fun detectRectangleStitcherCpp(inputMatAddress: Long, stitcher: Long)
    private external fun getStitcherCornersCpp(
        inputMatAddress: Long,
        outMatAddress: Long,
        stitcher: Long
    )

    private external fun getStitcherRectCpp(matAddress: Long, stitcher: Long)
}
