/*
 * Drives stitching frame by frame through a StitchingDetectorContract and reports results to a
 * Listener. For each frame, processMat detects a rectangle, reads it back and reports its corners.
 * It then has the detector process the frame and turns the returned int code into either a preview
 * update or an error message. The detector keeps the merged state between calls, so stitchedImage
 * returns everything merged so far.
 */
package com.tortavik.lens.cpp.detectors.stitching

import android.content.Context
import com.tortavik.lens.cpp.__common.timeMessage
import com.tortavik.lens.cpp.detectors.models.StitchingDetectorSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import org.opencv.core.Mat

class StitchingDetector(
	private val settings: StitchingDetectorSettings,
	private val context: Context,
	private val exportLogs: ExportLogs,
	private val logger: Logger,
	private val listener: Listener,
	private val detector: StitchingDetectorContract = StitchingDetectorContractImpl(
		context,
		exportLogs,
		logger,
		settings,
	),
) {
	/**
	 * Counts every processMat call, including calls with empty frames.
	 */
	private var processedImageCount = 0
	/**
	 * Grows only on a Stitched result and is exposed as stitchedFramesCount.
	 */
	private var mergedCount = 0

	fun processMat(frame: Mat) {
		processedImageCount++
		val message = "processedImageCount: $processedImageCount"
		logger.d(TAG, message)
		// An empty frame is reported with the rect-empty message and never reaches the detector,
		// so nothing is written to the export log for it.
		if (frame.empty()) {
			listener.onError(ErrorRectEmptyMessage)
			return
		}

		// Detect rectangle
		val startTime = System.currentTimeMillis()
		// Must run before getRect, which reads back the rectangle this call leaves in the
		// detector.
		detector.detectRectangle(frame)
		val detectMessage = timeMessage("detectRectangleStitcherCpp", startTime, System.currentTimeMillis())
		logger.d(TAG, detectMessage)
		exportLogs.appendLog(message)
		exportLogs.appendLog(detectMessage)

		// Get stitching rectangle
		val scanRect = Mat()
		detector.getRect(scanRect)
		listener.onCornersDetected(scanRect, frame.width(), frame.height())

		// Process stitching
		when (val stitchResult = getStitchResult(frame)) {
			StitchingResult.Stitched.ordinal -> {
				logger.d(TAG, StitchedMessage)
				mergedCount++
				val preview = Mat()
				// The preview is fetched only after a successful merge, into a fresh Mat that is
				// handed to the listener.
				detector.getStitchedPreview(preview)
				listener.onUpdatePreview(preview)
			}
			StitchingResult.ErrorNoKeyPoints.ordinal -> error(ErrorNoKeyPointsMessage)
			StitchingResult.ErrorNoMatches.ordinal -> error(ErrorNoMatchesMessage)
			StitchingResult.ErrorNoChangeMinCol.ordinal -> error(ErrorNoMatchesMessage)
			StitchingResult.ErrorNoChangeThreshold.ordinal -> error(ErrorNoChangeThresholdMessage)
			StitchingResult.ErrorNoChangeMaxCol.ordinal -> error(ErrorNoChangeMaxColMessage)
			StitchingResult.ErrorNotAligned.ordinal -> error(ErrorNotAlignedMessage)
			StitchingResult.ErrorHomographEmpty.ordinal -> error(ErrorHomographEmptyMessage)
			StitchingResult.ErrorHomograph.ordinal -> error(ErrorHomographMessage)
			StitchingResult.ErrorHomographZoomOut.ordinal -> error(ErrorHomographZoomOutMessage)
			StitchingResult.ErrorHomographZoomIn.ordinal -> error(ErrorHomographZoomInMessage)
			StitchingResult.ErrorImageStitchedEmpty.ordinal -> error(ErrorImageStitchedEmptyMessage)
			StitchingResult.ErrorRectEmpty.ordinal -> error(ErrorRectEmptyMessage)
			StitchingResult.ErrorTopRect.ordinal -> error(ErrorTopRectMessage)
			else -> error(ErrorUnknownMessage)
		}
	}

	/**
	 * Logs the message and forwards it to the listener without throwing, so processMat returns
	 * normally on every error code.
	 */
	private fun error(message: String) {
		logger.d(TAG, message)
		listener.onError(message)
	}


	/**
	 * Fills a new Mat with the stitched result currently held by the detector.
	 */
	fun stitchedImage(): Mat {
		val mat = Mat()
		detector.getStitchedImage(mat)
		return mat
	}


	val stitchedFramesCount: Int get() = mergedCount


	/**
	 * Times the detector's frame processing, logs and exports the elapsed time, and returns the
	 * raw code unchanged.
	 */
	private fun getStitchResult(frame: Mat): Int {
		val startTime = System.currentTimeMillis()
		val result = detector.processFrame(frame)
		val time = timeMessage("processFrameStitcherCpp", startTime, System.currentTimeMillis())
		logger.d(TAG, time)
		exportLogs.appendLog(time)
		return result
	}

	fun testCropWithTensorFlowLite(inputMat: Mat, outputMat: Mat) {
		return detector.crop(inputMat, outputMat)
	}

	/**
	 * Does the same rectangle detection and corner report as processMat, but skips stitching and
	 * leaves both counters untouched.
	 */
	fun getCorners(inputMat: Mat) {
		detector.detectRectangle(inputMat)
		val scanRect = Mat()
		detector.getRect(scanRect)
		listener.onCornersDetected(scanRect, inputMat.width(), inputMat.height())
	}

	/**
	 * Releases the detector; the counters are not reset.
	 */
	fun close() {
		detector.close()
	}

	interface Listener {
		fun onError(message: String)
		fun onUpdatePreview(preview: Mat)
		/**
		 * The width and height are those of the frame in which the corners were found.
		 */
		fun onCornersDetected(corners: Mat, width: Int, height: Int)
	}

	/**
	 * The constant order is the mapping for processFrame's int codes; inserting or reordering
	 * constants changes the message each code gets.
	 */
	enum class StitchingResult {
		Stitched,
		ErrorNoKeyPoints,
		ErrorNoMatches,
		ErrorNoChangeMinCol,
		ErrorNoChangeThreshold,
		ErrorNoChangeMaxCol,
		ErrorNotAligned,
		ErrorHomographEmpty,
		ErrorHomograph,
		ErrorHomographZoomIn,
		ErrorHomographZoomOut,
		ErrorImageStitchedEmpty,
		ErrorRectEmpty,
		ErrorTopRect,
	}

	companion object {
		private const val TAG = "StitchingHelper"

		const val StitchedMessage = "Stitching: merged"
		const val ErrorNoKeyPointsMessage = "Stitching error: keyPoints.size() < 100"
		const val ErrorNoMatchesMessage = "Stitching error: filteredMatches.size() < 30"
		const val ErrorNoChangeMinColMessage = "Stitching error: filteredMatches.size() < 30"
		const val ErrorNoChangeThresholdMessage = "Stitching error: < image.cols * 0.05"
		const val ErrorNoChangeMaxColMessage = "Stitching error: > image.cols"
		const val ErrorNotAlignedMessage = "Stitching error: discarded - not aligned"
		const val ErrorHomographEmptyMessage = "Stitching error: homograph empty"
		const val ErrorHomographMessage =
			"Stitching error: abs(hom01) > 0.1 || abs(hom10) > 0.1"
		const val ErrorHomographZoomOutMessage = "Stitching error: homograph zoom out"
		const val ErrorHomographZoomInMessage = "Stitching error: homograph zoom in"
		const val ErrorImageStitchedEmptyMessage = "Stitching error: imageStitched empty"
		const val ErrorRectEmptyMessage = "Stitching error: rect empty"
		const val ErrorTopRectMessage =
			"Stitching error: the top of the receipt should be above mid-height"
		const val ErrorUnknownMessage = "Stitching error: unknown error"
	}
}
