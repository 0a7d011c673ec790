package com.tortavik.lens.helpers

import android.content.Context
import android.graphics.Bitmap
import java.io.FileOutputStream

/**
 * Compression code shared by the save tasks, such as [SaveBitmapTaskHelper].
 */
internal object SaveMatTaskCommonCodeHelper {
    const val TAG = "SaveMatTask"

    // Constants
    private const val MAX_SIZE_MB = 2.5f
    private const val MIN_SIZE_MB = 0.2f
    private const val MAX_FILE_SIZE = 2621440L // 2.5 MB in bytes

    /**
     * Write the bitmap to fileName, lowering the JPEG quality by 10 until the file is under the
     * configured max size (or MAX_FILE_SIZE when that setting is out of range).
     * Lower number of MB means higher compression (smaller image sizes).
     * On Wi-Fi with noCompressOnWifi set, the file is written once at quality 100.
     *
     * @param context: Activity context.
     * @param bitmap: Bitmap to be compressed.
     * @param fileName: File name to be saved.
     */
    fun compressBitmapToSize(context: Context, bitmap: Bitmap?, fileName: String?) {
        val noCompress = NetworkStatus.isWifi(context) && TortavikLensHelper.settings.noCompressOnWifi
        val compressRatio: Long
        // Throws when the setting is null.
        val compressMax = TortavikLensHelper.settings.originalImageMaxSizeInMB!!

        // Bounds are exclusive: 2.5 or 0.2 MB also use MAX_FILE_SIZE; e.g. 1.0 MB gives 1048576
        // bytes.
        if (compressMax < MAX_SIZE_MB && compressMax > MIN_SIZE_MB) {
            compressRatio = (compressMax * 1024 * 1024).toLong()
        } else {
            compressRatio = MAX_FILE_SIZE
        }

        val startTime = System.currentTimeMillis()

        var quality = 100
        var currentSize: Long
        // Each pass rewrites the file from quality 100 down in steps of 10; if the size never
        // drops below the limit, the loop stops after the pass at quality 0.
        do {
            val file = FilesHelper.getFileByName(context, fileName!!)
            val outputStream = FileOutputStream(file)

            // A null bitmap writes nothing, so the file is empty and the loop ends after one pass.
            bitmap?.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)

            val tempFile = FilesHelper.getFileByName(context, fileName)
            currentSize = tempFile.length()

            quality -= 10
        } while (!noCompress && currentSize >= compressRatio && quality >= 0)

        // Release the bitmap
        bitmap?.recycle()

        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime

        ExportLogsHelper.appendLog("Compression finished for file: $fileName, " +
                "final size: ${currentSize} bytes " +
                "- Time: ${duration / 1000.0}", context)
    }
}
