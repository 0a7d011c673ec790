/*
 * Writes OpenCV frames into a single MJPG AVI log file when both log saving and log video are
 * switched on. initVideoWriter opens the writer once and does nothing while one exists,
 * saveVideoWriter appends frames, and closeVideoWriter releases it so a later init can open a new
 * one. The log-video flag is read from preferences at init and gates every save.
 */
package com.tortavik.lens.extrahelpers

import android.content.Context
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.preferences.Preferences
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.videoio.VideoWriter

object VideoWriterHelper {

    private var videoWriter: VideoWriter? = null
    /**
     * When set, every save fails inside the try and only logs an error, writing no frame.
     */
    private var isUnitTest = false
    private var isLogVideoOn: Boolean = false

    fun closeVideoWriter() {
        // The writer is released and the reference cleared, so initVideoWriter can open a new
        // one after this.
        videoWriter?.release()
        videoWriter = null
    }

    fun initVideoWriter(width: Double, height: Double, fps: Double, context: Context) {
        // Refreshed on every call, even when a writer already exists, so turning the preference
        // off stops saves without closing the writer.
        isLogVideoOn = Preferences(context).isLogVideoOn
        if (TortavikLensHelper.getSettings().saveLogsIsOn && isLogVideoOn && videoWriter == null) {
            LogHelper.d("VideoWriterHelper", "frame rate $fps")
            val fileObject = FilesHelper.getFileByName(context, "tortavik_logs_video.avi")
            videoWriter = VideoWriter(
                fileObject.path,
                VideoWriter.fourcc('M', 'J', 'P', 'G'),
                10.0, // fixed frame rate; fps is only logged
                Size(width, height)
            )
        }
    }

    fun saveVideoWriter(mat: Mat) {
        if (isLogVideoOn) {
            // Frames are skipped without a log until a writer has been opened, and again after
            // closeVideoWriter.
            if (videoWriter != null && videoWriter!!.isOpened) {
                try {
                    if (isUnitTest) {
                        throw Exception("Unit Test")
                    }
                    // The clone's native memory is released right after writing, and the caller
                    // keeps ownership of mat.
                    val copy = mat.clone()
                    videoWriter?.write(copy)
                    copy.release()
                    LogHelper.d("VideoWriterHelper", "saveVideoWriter frame saved")
                } catch (exc: Exception) {
                    LogHelper.e("VideoWriterHelper", "Error on saveVideoWriter: ${exc.message}")
                }
            }
        }
    }
}
