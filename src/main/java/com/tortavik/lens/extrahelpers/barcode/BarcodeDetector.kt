package com.tortavik.lens.extrahelpers.barcode

import android.graphics.Bitmap

import org.json.JSONArray

/**
 * Barcode reading for the capture screen, through BarcodeScanner. Camera frames come as NV21 (only
 * their luminance plane is read) and captured pictures as bitmaps; both are turned clockwise by the
 * rotation given, so corners refer to the upright image. The barcodes of the last captured picture
 * stay in [barcodes] for the upload of that document.
 */
class BarcodeDetector(
    private val listener: BarcodeDetectorListener? = null,
    private val autoCaptureListener: BarcodeAutoCaptureListener? = null,
) {
    interface BarcodeDetectorListener {
        fun onBarcodesDetected(barcodes: List<Barcode>, width: Int, height: Int)
        fun onError(message: String)
    }

    interface BarcodeAutoCaptureListener {
        fun onDone()
        fun onBarcodesDetected(barcodes: List<Barcode>, width: Int, height: Int)
        fun onError(message: String)
    }

    /**
     * Barcode.toJson() of each barcode of the last picture given to crop.
     */
    var barcodes = JSONArray()
        /**
         * Replaced as a whole by each successful crop; a failed read keeps the previous list.
         */
        private set

    /**
     * Set by the first frame with a barcode; later auto-capture frames are then dropped.
     */
    private var autoCaptureDone = false

    init {
        // Every new detector becomes the shared instance, replacing the previous one.
        instance = this
    }

    /**
     * Reports the barcodes of the frame (an empty list clears the boxes) with the frame size given.
     */
    fun processFrame(data: ByteArray, width: Int, height: Int, rotation: Int) {
        val found = try {
            BarcodeScanner.instance.read(data, width, height, rotation)
        } catch (exception: Exception) {
            // On an error nothing is reported as detected for that frame.
            listener?.onError(errorMessage(exception))
            return
        }
        // An empty list is reported too, so boxes from an earlier frame are cleared.
        listener?.onBarcodesDetected(found, width, height)
    }

    /**
     * Like processFrame; the first frame with a barcode also ends the auto-capture with onDone.
     */
    fun processFrameWithAutoCapture(data: ByteArray, width: Int, height: Int, rotation: Int) {
        if (autoCaptureDone) return
        val found = try {
            BarcodeScanner.instance.read(data, width, height, rotation)
        } catch (exception: Exception) {
            autoCaptureListener?.onError(errorMessage(exception))
            return
        }
        // Each frame's barcodes are reported before onDone.
        autoCaptureListener?.onBarcodesDetected(found, width, height)
        if (found.isNotEmpty()) {
            autoCaptureDone = true
            autoCaptureListener?.onDone()
        }
    }

    /**
     * Reads the captured picture, keeps its barcodes in [barcodes] and hands them to onSuccess
     * with the size given; a failed read goes to onError.
     */
    fun crop(
        bitmap: Bitmap,
        width: Int,
        height: Int,
        rotation: Int,
        onSuccess: (List<Barcode>, Int, Int) -> Unit,
        onError: (String) -> Unit,
    ) {
        val found = try {
            // The bitmap is read at its own size; width and height only pass through to onSuccess.
            BarcodeScanner.instance.read(bitmap, rotation)
        } catch (exception: Exception) {
            onError(errorMessage(exception))
            return
        }
        barcodes = JSONArray().apply { found.forEach { put(it.toJson()) } }
        onSuccess(found, width, height)
    }

    /**
     * ZXing keeps nothing between reads, so there is nothing to release.
     */
    fun close() {
    }

    /**
     * Falls back to the class name when there is no message, e.g. "Barcode reading failed:
     * NullPointerException".
     */
    private fun errorMessage(exception: Exception) =
        "Barcode reading failed: ${exception.message ?: exception.javaClass.simpleName}"

    companion object {
        /**
         * The detector created last (the capture screen's); the upload service reads its barcodes.
         */
        var instance = BarcodeDetector()
            private set
    }
}
