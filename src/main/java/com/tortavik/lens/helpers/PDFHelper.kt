/*
 * Stitches saved image files into one PDF and offers small path and PDF checks. stitchFiles turns
 * a settings multiplier into the object's quality and maximum size fields, which keep their values
 * between calls. It then decodes each image by name, draws it on its own page and writes the
 * document to a fixed file in the pictures directory.
 */
package com.tortavik.lens.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfDocument.PageInfo
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import org.json.JSONArray
import java.io.FileOutputStream
import java.io.IOException

internal object PDFHelper {
    private const val NAME_PDF = "/images.pdf"

    /**
     * The defaults give a maximum of 1024 by 1384 pixels, and stitchFiles may overwrite these
     * values.
     */
    private var quality: Float = 2f
    private var maxWidth = 512 * quality
    private var maxHeight = 692 * quality

    // Paper size: 8.5x11.0 Inches
    private const val pageWidth: Int = 612
    private const val pageHeight: Int = 792

    @Throws(IOException::class)
    fun stitchFiles(files: List<String>?, context: Context): String {
        if (!files.isNullOrEmpty()) {
            // The double-bang throws NullPointerException if the setting is null. The value is
            // then clamped to between 1 and 5, so 7 becomes 5, and the range branch below gives
            // 2560 by 3460.
            var stitchedPDFPixelDensityMultiplier =  TortavikLensHelper.getSettings().stitchedPDFPixelDensityMultiplier!!
            if (stitchedPDFPixelDensityMultiplier > 5f) {
                stitchedPDFPixelDensityMultiplier = 5f
                quality =5f
            }
            // The range branch below starts above 1, so this branch sets the sizes itself, to 512
            // by 692.
            if (stitchedPDFPixelDensityMultiplier < 1f) {
                stitchedPDFPixelDensityMultiplier = 1f
                quality = 1f
                maxWidth = 512 * quality
                maxHeight = 692 * quality
            }
            if (stitchedPDFPixelDensityMultiplier > 1f && stitchedPDFPixelDensityMultiplier <= 5f) {
                maxWidth = 512 * stitchedPDFPixelDensityMultiplier
                maxHeight = 692 * stitchedPDFPixelDensityMultiplier
                quality = stitchedPDFPixelDensityMultiplier
            }
            val pdfDocument = PdfDocument()
            try {
                var i = 0
                // Pages come out in reverse list order, numbered from 1 by i. An undecodable file
                // yields null, which throws on assignment to the non-null type, and the finally
                // block still closes the document.
                for (fileName: String in files.reversed()) {
                    i++
                    val myBitmap: Bitmap = BitmapFactory.decodeFile(FilesHelper.getFileByName(context, fileName).absolutePath)
                    if (TortavikLensHelper.getSettings().pdfFormatIsOn) {
                        val pageInfo = PageInfo.Builder(pageWidth, pageHeight, i).create()
                        val myPage = pdfDocument.startPage(pageInfo)
                        var myBitmapResize: Bitmap
                        // Taller images scale against the maximum height and all others against
                        // the maximum width.
                        if (myBitmap.height > myBitmap.width) {
                            myBitmapResize =
                                BitmapHelper.createScaledBitmap(myBitmap, maxHeight.toFloat())
                        } else {
                            myBitmapResize = BitmapHelper.createScaledBitmap(myBitmap, maxWidth)
                        }
                        // Dividing by quality gives the image size in page points, and half the
                        // leftover space centers it. For example, a 1024 by 1384 bitmap at quality
                        // 2 is 512 by 692 points, which leaves 100 each way, so the image is
                        // placed at 50, 50.
                        val left: Float = pageWidth.toFloat() - (myBitmapResize.width / quality)
                        val top: Float = pageHeight.toFloat() - (myBitmapResize.height / quality)
                        val offset: Float = top / 2
                        val imagePX: Float = left / 2
                        val canvas = myPage.getCanvas()
                        val densityDpi = myBitmapResize.density
                        // Canvas.drawBitmap scales a bitmap whose density differs from the
                        // canvas's, so raising the density by quality draws it smaller, in step
                        // with the division above.
                        myBitmapResize.density = (densityDpi * quality).toInt()
                        canvas.drawBitmap(myBitmapResize, imagePX, offset, null)
                        pdfDocument.finishPage(myPage)
                    } else {
                        // Without the PDF format setting, each page takes the bitmap's own pixel
                        // size and the image is drawn unscaled at the origin.
                        val pageInfo = PageInfo.Builder(myBitmap.width, myBitmap.height, i).create()
                        val myPage = pdfDocument.startPage(pageInfo)
                        val canvas = myPage.getCanvas()
                        canvas.drawBitmap(myBitmap, 0f, 0f, null)
                        pdfDocument.finishPage(myPage)
                    }
                }
                // The file name is fixed, so each call replaces the previous PDF.
                val pathPDF: String = FilesHelper.getDirectoryPictures(context) + NAME_PDF
                FileOutputStream(pathPDF).use { pdfDocument.writeTo(it) }
                return pathPDF
            } finally {
                pdfDocument.close()
            }
        }
        // A null or empty list writes nothing and returns an empty string.
        return ""
    }

    fun getImagePaths(fileNames: ArrayList<String>, context: Context): Array<String> {
        return fileNames.map { FilesHelper.getFileByName(context, it).absolutePath }.toTypedArray()
    }

    fun getJsonImagePaths(fileNames: List<String>, context: Context): JSONArray {
        return JSONArray().apply {
            fileNames.forEach { put(FilesHelper.getFileByName(context, it).absolutePath) }
        }
    }

    /**
     * Returns true for any failure to open the file with PdfRenderer, such as a null descriptor, a
     * missing file or a non-PDF file, not just for password protection.
     */
    fun isPdfEncrypted(uri: Uri, context: Context): Boolean {
        var fileDescriptor: ParcelFileDescriptor? = null
        return try {
            fileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")?: throw Exception("not descriptor")
            val pdfRenderer = PdfRenderer(fileDescriptor)
            pdfRenderer.close()
            false
        } catch (e: Exception) {
            Log.e("PDFHelper", "PDF is encrypted: ${e.message}")
            true
        } finally {
            // Closed on every path, also when an error escapes
            fileDescriptor?.close()
        }
    }
}
