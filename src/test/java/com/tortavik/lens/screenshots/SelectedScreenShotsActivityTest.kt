/*
 * Drives SelectedScreenShotsActivity, which starts a GET_CONTENT picker for a result on launch.
 * The first test returns a screenshot and crops it to its top half. It then stitches and checks
 * the document saved to the session and the upload service that was started. The second test
 * cancels the pick and checks that stitching leaves the screen open.
 */
package com.tortavik.lens.screenshots

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.widget.LinearLayout
import com.canhub.cropper.CropImageView
import com.tortavik.lens.R
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.service.UploadDocumentsService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SelectedScreenShotsActivityTest {
    private val application = RuntimeEnvironment.getApplication()

    /**
     * Writes a 200x400 blue PNG to the cache directory and returns its file Uri, as a picked
     * screenshot would arrive.
     */
    private fun screenshot(): Uri {
        val bitmap = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLUE)
        val file = File(application.cacheDir, "screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * Polls for up to 10 s, sleeping 20 ms and then running pending main-looper tasks; it returns
     * quietly on timeout.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * The activity reads these shared settings and preferences, so they are reset before each
     * build.
     */
    private fun openScreen(): SelectedScreenShotsActivity {
        TortavikLensHelper.settings = TortavikLensSettings()
        TortavikLensHelper.preferences = Preferences(application)
        val intent = Intent(application, SelectedScreenShotsActivity::class.java)
        return Robolectric.buildActivity(SelectedScreenShotsActivity::class.java, intent).setup().get()
    }

    @Test
    fun croppedScreenshotIsProcessedAndUploaded() {
        val activity = openScreen()

        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(screenshot()))
        shadowOf(Looper.getMainLooper()).idle()

        val container = activity.findViewById<LinearLayout>(R.id.container)
        val scrollView = activity.findViewById<StoppableScrollView>(R.id.scroll_view)
        // One ACTION_DOWN at (10, 10) is reused to probe the scroll view before and after the
        // crop.
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        // The picked screenshot appears as the container's first child, a CropImageView.
        val cropView = container.getChildAt(0) as CropImageView
        // Clicking opens crop mode for that screenshot.
        cropView.performClick()
        // While the crop is open the scroll view leaves the drag to the crop overlay.
        assertFalse(scrollView.onTouchEvent(down))
        val shown = cropView.wholeImageRect!!
        // Keeps the full width and the top half: for a 200x400 image rect this is Rect(0, 0, 200,
        // 200).
        cropView.cropRect = Rect(0, 0, shown.width(), shown.height() / 2)
        shadowOf(activity).clickMenuItem(R.id.menu_confirm_crop)
        shadowOf(Looper.getMainLooper()).idle()
        // Once the crop is confirmed, the scroll view takes touches again.
        assertTrue(scrollView.onTouchEvent(down))
        shadowOf(activity).clickMenuItem(R.id.menu_stitch_screenshots)
        idleUntil { activity.isFinishing }

        assertTrue(activity.isFinishing)
        val document = SessionHelper.getSessionDocuments()!!.first()
        val saved = BitmapFactory.decodeFile(FilesHelper.getFileByName(application, document.files[0]).absolutePath)
        // The top half of a 1:2 image is square, so scaling it to the container's width gives a w
        // by w image.
        assertEquals(container.width, saved.width)
        assertEquals(container.width, saved.height)
        // Stitching starts UploadDocumentsService.
        val upload = shadowOf(application).nextStartedService
        assertEquals(UploadDocumentsService::class.java.name, upload.component!!.className)
    }

    @Test
    fun stitchAfterACancelledPickLeavesTheEmptyScreenOpen() {
        val activity = openScreen()

        val picker = shadowOf(activity).nextStartedActivityForResult
        // The pick is cancelled with no data, so there is nothing to stitch and the activity stays
        // open.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        shadowOf(activity).clickMenuItem(R.id.menu_stitch_screenshots)
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(activity.isFinishing)
    }
}
