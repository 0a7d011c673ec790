package com.tortavik.lens.extrahelpers.barcode

import android.graphics.Bitmap
import android.graphics.Point

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ResultPoint
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

/**
 * Reads every barcode in an image, in all the formats ZXing knows (QR, Data Matrix, PDF417, Aztec,
 * EAN/UPC, Code 39/93/128, ITF, Codabar, …).
 */
class BarcodeScanner private constructor() {

    /**
     * TRY_HARDER makes each read slower but more thorough.
     */
    private val hints = mapOf(DecodeHintType.TRY_HARDER to true)

    /**
     * Reads the bitmap as it stands and calls onDone, on the calling thread, with what it found
     * (an empty list when there is no barcode).
     */
    fun detect(bitmap: Bitmap, onDone: (List<Barcode>) -> Unit) {
        onDone(read(bitmap, 0))
    }

    /**
     * Reads the bitmap turned clockwise by rotation degrees; corners refer to the turned image.
     */
    internal fun read(bitmap: Bitmap, rotation: Int): List<Barcode> {
        val width = bitmap.width
        val height = bitmap.height
        // Memory use is width × height ints: a 4000x3000 picture takes 48 MB here plus 12 MB of
        // luminance.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // Same weighting as ZXing's RGBLuminanceSource: (R + 2G + B) / 4.
        val luminance = ByteArray(pixels.size) { i ->
            val color = pixels[i]
            (((color shr 16 and 0xff) + 2 * (color shr 8 and 0xff) + (color and 0xff)) / 4).toByte()
        }
        return read(luminance, width, height, rotation)
    }

    /**
     * Reads width x height luminance bytes, row by row (an NV21 frame starts with them), turned
     * clockwise by rotation degrees (0, 90, 180 or 270); corners refer to the turned image.
     */
    internal fun read(luminance: ByteArray, width: Int, height: Int, rotation: Int): List<Barcode> {
        // Any multiple of 90 maps to 0..3: -90 gives 3 and 450 gives 1. Other angles truncate, so
        // 100 gives 1.
        val quarterTurns = ((rotation / 90) % 4 + 4) % 4
        val upright = rotateClockwise(luminance, width, height, quarterTurns)
        // Odd quarter turns swap width and height.
        val uprightWidth = if (quarterTurns % 2 == 0) width else height
        val uprightHeight = if (quarterTurns % 2 == 0) height else width
        val source = PlanarYUVLuminanceSource(
            upright, uprightWidth, uprightHeight, 0, 0, uprightWidth, uprightHeight, false,
        )
        val results = try {
            // The multiple reader decodes again around each code found, so several codes in one
            // image are returned.
            GenericMultipleBarcodeReader(MultiFormatReader())
                .decodeMultiple(BinaryBitmap(HybridBinarizer(source)), hints)
        } catch (exception: NotFoundException) {
            // Only "not found" becomes an empty list; other exceptions reach the caller.
            return emptyList()
        }
        return results.map { result ->
            Barcode(
                result.text,
                result.barcodeFormat.name,
                corners(result.resultPoints, uprightWidth, uprightHeight),
            )
        }
    }

    private fun rotateClockwise(data: ByteArray, width: Int, height: Int, quarterTurns: Int): ByteArray {
        // With no turn, the same array is used without a copy.
        if (quarterTurns == 0) return data
        val out = ByteArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val target = when (quarterTurns) {
                    // Pixel (x, y) lands at column height-1-y, row x of an image height wide. In a
                    // 4x3 image the top-left pixel goes to index 2, the top-right.
                    1 -> x * height + (height - 1 - y)
                    2 -> (height - 1 - y) * width + (width - 1 - x)
                    else -> (width - 1 - x) * height + y
                }
                out[target] = data[y * width + x]
            }
        }
        return out
    }

    /**
     * ZXing gives the finder pattern centres of a 2-D code and the two ends of the scanned row of a
     * 1-D code. The box around them grows by a quarter of its longer side on each side: that
     * reaches the edge of a QR code (finder centres sit 3.5 modules in, a quarter of the 14 modules
     * between them in the smallest code) and gives a 1-D code half its length as height.
     */
    private fun corners(points: Array<ResultPoint?>?, width: Int, height: Int): Array<Point> {
        // Null points are dropped; no points, or only null ones, give the whole image as the box.
        val found = points?.filterNotNull().orEmpty()
        var left = 0
        var top = 0
        var right = width - 1
        var bottom = height - 1
        // Without points the whole image is the box.
        if (found.isNotEmpty()) {
            val minX = found.minOf { it.x }
            val maxX = found.maxOf { it.x }
            val minY = found.minOf { it.y }
            val maxY = found.maxOf { it.y }
            // For example, points spanning 100 px get a 25 px margin on every side.
            val margin = maxOf(maxX - minX, maxY - minY) / 4
            // Each edge is clamped inside the image, so a box near the border comes out smaller.
            left = (minX - margin).toInt().coerceIn(0, width - 1)
            right = (maxX + margin).toInt().coerceIn(0, width - 1)
            top = (minY - margin).toInt().coerceIn(0, height - 1)
            bottom = (maxY + margin).toInt().coerceIn(0, height - 1)
        }
        return arrayOf(Point(left, top), Point(right, top), Point(right, bottom), Point(left, bottom))
    }

    companion object {
        val instance = BarcodeScanner()
    }
}
