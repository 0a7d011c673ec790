package com.tortavik.lens.camera.capture

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tortavik.lens.R
import com.tortavik.lens.camera.views.CaptureActivity
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.stubs.DocumentApiStub
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * A picture of the capture screen as showCamera opens it, written to target/capture-screen.png.
 * Real pixels need the native graphics mode, which runs in its own sandbox; opening the screen
 * loads no detector library (detectors start only on frames).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CaptureScreenshotTest {
    private val application: Application = RuntimeEnvironment.getApplication()

    @Test
    fun captureScreenPictureShowsItsControls() {
        val stub = DocumentApiStub.start()
        val settings = TortavikLensSettings().apply {
            documentTypes = arrayListOf(DocumentType.RECEIPT, DocumentType.BILL, DocumentType.CHECK)
            showDocumentTypes = true
        }
        CaptureScreenTest.configureAsHost(application, stub.baseUrl(), settings)
        CaptureScreenTest.registerBackCamera(application)
        val controller = Robolectric.buildActivity(CaptureActivity::class.java, CaptureScreenTest.showCameraIntent(application)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        val root = activity.window.decorView

        // The window is drawn right after opening, before the wait below; a dialog has its own
        // window and is not in this picture.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // Relative to the working directory the tests run in.
        val file = File("target/capture-screen.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // CameraX gives up on the registered camera, as in CaptureScreenTest, before the screen
        // closes, so no camera start is left to the next test in this sandbox.
        val noCameraFound = application.getString(R.string.tortavik_lens_no_camera_found)
        // Looks through every dialog shown, matching the no-camera dialog by its title.
        CaptureScreenTest.idleUntil(Duration.ofMillis(500)) {
            ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == noCameraFound }
        }

        assertTrue(file.length() > 0)
        // The capture button is drawn: its centre differs from the screen behind it.
        val button = root.findViewById<View>(R.id.btn_capture)!!
        val at = IntArray(2).also { button.getLocationInWindow(it) }
        assertTrue(button.width > 0 && button.height > 0)
        // getLocationInWindow gives coordinates in the decor view the picture was drawn from, so
        // they index the bitmap directly.
        assertNotEquals(Color.BLACK, picture.getPixel(at[0] + button.width / 2, at[1] + button.height / 2))
        // Closed only after the camera has given up, so no start is left pending.
        controller.pause().stop().destroy()
        stub.close()
    }
}
