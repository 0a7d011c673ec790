/*
 * Backs the stitching contract with a native stitcher. The constructor loads the Stitch model
 * through TensorFlowModelLoader, passes its buffer to native init and keeps the returned handle.
 * Every override passes the native addresses of its Mats together with that handle, so native code
 * reads or fills them in place. close deletes the native stitcher and drops the model reference.
 */
package com.tortavik.lens.cpp.detectors.stitching

import android.content.Context
import com.tortavik.lens.cpp.detectors.BaseDetectorCpp
import com.tortavik.lens.cpp.detectors.models.StitchingDetectorSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import com.tortavik.lens.cpp.tensorflow.Stitch
import com.tortavik.lens.cpp.tensorflow.TensorFlowModelLoader
import org.opencv.core.Mat
import java.nio.ByteBuffer

class StitchingDetectorContractImpl(
    context: Context,
    exportLogs: ExportLogs,
    logger: Logger,
    settings: StitchingDetectorSettings,
) : BaseDetectorCpp(),
    StitchingDetectorContract {

    private val loader = TensorFlowModelLoader(context, exportLogs, logger)
    /**
     * Nullable only so that close can drop the reference; it is non-null from init until close.
     */
    private var stitchModel: TensorFlowModelLoader.TensorFlowModelData?
    private val stitchingDetector: Long

    init {
        stitchModel = loader.loadModel(Stitch, settings.secretKey)
        // If loadModel returns null, the !! throws and construction fails before any native
        // stitcher is created.
        stitchingDetector = initStitcherCpp(stitchModel!!.model, stitchModel!!.size, settings.gpuEnabled)
    }

    /**
     * Returns the native stitcher handle that every other external call takes as its last
     * argument.
     */
    private external fun initStitcherCpp(modelBuffer: ByteBuffer, modelSize: Long, gpuEnabled: Boolean): Long
    /**
     * Returns the int code that StitchingDetector maps onto StitchingResult ordinals.
     */
    private external fun processFrameStitcherCpp(inputMatAddress: Long, stitcher: Long): Int
    private external fun getStitcherRectCpp(matAddress: Long, stitcher: Long)
    private external fun detectRectangleStitcherCpp(inputMatAddress: Long, stitcher: Long)
    private external fun getStitchedImageCpp(matAddress: Long, stitcher: Long)
    private external fun getStitchedPreviewCpp(matAddress: Long, stitcher: Long)
    private external fun cropWithStitcherCpp(inputMatAddress: Long, outMatAddress: Long, stitcher: Long)
    private external fun deleteStitcherCpp(stitcher: Long)

    override fun processFrame(bestFrame: Mat): Int {
        return processFrameStitcherCpp(bestFrame.nativeObj, stitchingDetector)
    }

    override fun detectRectangle(inputMat: Mat) {
        detectRectangleStitcherCpp(inputMat.nativeObj, stitchingDetector)
    }

    override fun getRect(inputMat: Mat) {
        getStitcherRectCpp(inputMat.nativeObj, stitchingDetector)
    }

    override fun getStitchedPreview(stitchedPreview: Mat) {
        return getStitchedPreviewCpp(stitchedPreview.nativeObj, stitchingDetector)
    }

    override fun getStitchedImage(stitchedImage: Mat) {
        return getStitchedImageCpp(stitchedImage.nativeObj, stitchingDetector)
    }

    override fun crop(inputMat: Mat, outputMat: Mat) {
        return cropWithStitcherCpp(inputMat.nativeObj, outputMat.nativeObj, stitchingDetector)
    }

    override fun close() {
        // stitchingDetector is a val, so it keeps its value after this deletion.
        deleteStitcherCpp(stitchingDetector)
        stitchModel = null
    }
}
