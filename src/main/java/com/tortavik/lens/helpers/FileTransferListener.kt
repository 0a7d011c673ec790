package com.tortavik.lens.helpers

import android.os.SystemClock
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import java.io.File
import java.util.concurrent.atomic.AtomicLong

class FileTransferListener(
    val file: File,
    val path: String,
    private val documentListener: UploadDocumentListener
) : TransferListener {

    companion object {
        // The tag to help us identify the source of some messages we log
        const val TAG = "AddTransferListener"
    }

    private var startTime = AtomicLong()
    private var bytesTransferred = AtomicLong()
    var testEnable = false

    /**
     * AWS listener to notify errors
     *
     * @param id       The id of the upload.
     * @param e  Exception description
     */
    override fun onError(id: Int, e: Exception) {
        LogHelper.e(TAG, "Error during upload: $id", e)
        val errorMessage = "error: ${e.message}"
        LogHelper.d(TAG, errorMessage)
        documentListener.onErrorUploading(errorMessage)
    }

    /**
     * AWS listener to notify progress
     *
     * @param id       The id of the upload.
     * @param bytesCurrent  total already uploaded
     * @param bytesTotal  Size total of the loaded content
     */
    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        bytesTransferred.set(bytesCurrent)
        // Before any IN_PROGRESS event startTime is still zero, so this elapsed value is the raw
        // uptime and the speed logged from it is too low.
        val currentElapsed = SystemClock.elapsedRealtime() - startTime.get()

        if (currentElapsed > 0) {
            // Bytes per second: 1000 ms per second times bytes over elapsed ms, e.g. 500000 bytes
            // in 2000 ms gives 250000 B/s.
            val speedInBps: Long = 1000 * bytesCurrent / currentElapsed
            ExportLogsHelper.appendLog(
                "Network uploading speed: " + AWSHelper.speedToString(speedInBps)
            )
        }

        val log = String.format(
            "Amazon SDk onProgressChanged: %d, total: %d, current: %d",
            id,
            bytesTotal,
            bytesCurrent
        )
        LogHelper.d(TAG, log)
        try {
            // With testEnable set, the catch path runs and the document listener gets an error
            // during progress.
            if (testEnable) {
                throw Exception("unit test")
            }
            // A zero bytesTotal gives Infinity or NaN here rather than throwing, so this catch
            // does not fire for it.
            val percent = bytesCurrent.toFloat() / bytesTotal * 100
            LogHelper.d(TAG, "Percent: $percent")

        } catch (e: Exception) {
            val errorMessage = "error: ${e.message}"
            LogHelper.d(TAG, errorMessage)
            LogHelper.d(TAG, "Amazon SDk onProgressChanged: $id", e)
            documentListener.onErrorUploading(errorMessage)

        }
    }

    /**
     * AWS listener to notify uploading result status (in progress, completed, failed)
     *
     * @param id       The id of the upload.
     * @param newState The latest state.
     */
    override fun onStateChanged(id: Int, newState: TransferState) {
        LogHelper.d(TAG, "onStateChanged: $id, $newState")
        if (newState == TransferState.COMPLETED) {
            // Success is reported only on COMPLETED; FAILED or CANCELED states only get logged
            // here, errors arrive through onError.
            documentListener.onSuccessUploaded(file, path)
        }
        if (newState == TransferState.IN_PROGRESS) {
            // Only the first IN_PROGRESS sets the start time; later resumes or repeated
            // IN_PROGRESS events keep the original start, so speed is measured over the whole
            // upload.
            startTime.compareAndSet(0L, SystemClock.elapsedRealtime())
        }

    }
}
