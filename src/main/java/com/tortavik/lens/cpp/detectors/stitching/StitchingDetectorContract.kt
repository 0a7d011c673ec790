/*
 * Declares the stitching operations; output methods fill a Mat supplied by the caller, and
 * processFrame returns an int result code.
 */
package com.tortavik.lens.cpp.detectors.stitching

import org.opencv.core.Mat

interface StitchingDetectorContract {
	fun processFrame(bestFrame: Mat): Int

	fun detectRectangle(inputMat: Mat)

	fun getRect(inputMat: Mat)

	fun getStitchedPreview(stitchedPreview: Mat)

	fun getStitchedImage(stitchedImage: Mat)

	fun crop(inputMat: Mat, outputMat: Mat)

	fun close()
}
