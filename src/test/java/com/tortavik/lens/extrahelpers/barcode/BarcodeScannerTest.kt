/*
 * Checks BarcodeScanner.instance by drawing codes with ZXing's MultiFormatWriter into bitmaps and
 * comparing the values the scanner reports. draw renders the encoded bit matrix as black pixels
 * inside a white border, and scan runs detection and collects the reported values. The cases are a
 * QR code, a Code 128 barcode and a blank image.
 */
package com.tortavik.lens.extrahelpers.barcode

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BarcodeScannerTest {

    /**
     * This relies on detect calling its callback before it returns; if the callback came later or
     * not at all, values would still be null and the !! would throw.
     */
    private fun scan(bitmap: Bitmap): List<String> {
        var values: List<String>? = null
        BarcodeScanner.instance.detect(bitmap) { barcodes -> values = barcodes.map { it.value } }
        return values!!
    }

    /** The code drawn black on white, with a white border of 20 pixels. */
    private fun draw(text: String, format: BarcodeFormat, width: Int, height: Int): Bitmap {
        val matrix = MultiFormatWriter().encode(text, format, width, height)
        // The bitmap is 40 pixels larger than the matrix in each direction, giving a 20-pixel
        // border on every side; a 200x200 QR matrix becomes 240x240.
        val bitmap = Bitmap.createBitmap(matrix.width + 40, matrix.height + 40, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                if (matrix.get(x, y)) bitmap.setPixel(x + 20, y + 20, Color.BLACK)
            }
        }
        return bitmap
    }

    @Test
    fun readsQrCode() {
        val text = "https://127.0.0.1/receipt/42"
        assertEquals(listOf(text), scan(draw(text, BarcodeFormat.QR_CODE, 200, 200)))
    }

    @Test
    fun readsOneDimensionalBarcode() {
        assertEquals(listOf("TORTAVIK-128"), scan(draw("TORTAVIK-128", BarcodeFormat.CODE_128, 300, 80)))
    }

    @Test
    fun findsNoneOnBlankImage() {
        val blank = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        blank.eraseColor(Color.WHITE)
        // A blank 300x200 white image must produce an empty list, which also shows that the
        // callback runs even when no code is found.
        assertEquals(emptyList<String>(), scan(blank))
    }
}
