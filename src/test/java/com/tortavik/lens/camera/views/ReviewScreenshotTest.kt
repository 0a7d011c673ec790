/*
 * Drives the document browser from a picked image through to the review fragment, then draws the
 * whole window into a bitmap and writes it out as a PNG. setUp starts a fresh local server, points
 * HeaderHelper at it and resets the shared helper state and session; tearDown closes the server.
 * The test writes an image into the cache directory and hands it back as the picker's result. It
 * then polls the main looper until the review list shows a drawable, clicks add and checks the
 * page counter before capturing the decor view.
 */
package com.tortavik.lens.camera.views

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.webkit.MimeTypeMap
import android.widget.ImageView
import com.tortavik.lens.R
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.stubs.DocumentApiStub
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Renders the review screen, opened from the document browser with one picked image, with real
 * pixels into target/screenshots/review_screen.png. Runs in its own sandbox; no native detector is
 * reached on this path.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ReviewScreenshotTest {
    private val application = RuntimeEnvironment.getApplication()
    private lateinit var server: DocumentApiStub

    @Before
    fun setUp() {
        // A new server for each test, closed in tearDown, so requests and state never carry over
        // from one test to the next.
        server = DocumentApiStub.start()
        HeaderHelper.setCredentials(TortavikLensCredentials().apply {
            url = server.baseUrl()
            clientId = "client-1"
            username = "ana"
            apiKey = "key-1"
        })
        HeaderHelper.setIsPartner(false)
        TortavikLensHelper.application = application
        TortavikLensHelper.settings = TortavikLensSettings()
        // These helpers keep their values outside any one test instance, so a session left by an
        // earlier test in the same process is dropped before this one starts.
        SessionHelper.dropSession()
    }

    @After
    fun tearDown() {
        server.close()
    }

    /**
     * Polls for up to 10 s: it sleeps 20 ms, then runs pending main-looper tasks. It returns
     * quietly on timeout, so a wait that never succeeds shows up later as a failed cast or
     * assertion.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun reviewScreenIsRendered() {
        // A 300x420 cream page with a dark bar from 30 to 270 across and 40 to 80 down, so the
        // picked image has visible content in the capture.
        val page = Bitmap.createBitmap(300, 420, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(250, 245, 225)) }
        Canvas(page).drawRect(30f, 40f, 270f, 80f, android.graphics.Paint().apply { color = Color.DKGRAY })
        val picked = File(application.cacheDir, "page.png")
        picked.outputStream().use { page.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Adds the png to image/png mapping so that code which looks up the picked file's type by
        // its extension finds an image type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")

        // setup() runs the activity through create, start and resume; the activity starts a picker
        // for a result on launch, which the next line takes.
        val activity = Robolectric.buildActivity(DocumentBrowserActivity::class.java).setup().get()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Answers that picker with RESULT_OK and the file's Uri, as if the user had chosen the
        // page.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The safe casts and calls keep the check false, rather than throwing, while the fragment,
        // its binding or the list row is not there yet.
        idleUntil {
            (activity.supportFragmentManager.findFragmentById(R.id.tortavik_lens_lyt_content) as? ConfirmCropFragment)
                ?.binding?.listPhotos?.findViewById<ImageView>(R.id.img_photo)?.drawable != null
        }
        // This hard cast throws, and so fails the test, if the wait above timed out without the
        // review fragment appearing.
        val review = activity.supportFragmentManager.findFragmentById(R.id.tortavik_lens_lyt_content) as ConfirmCropFragment
        review.binding.fbAdd.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // One page was picked, so the counter reads "1 / 1" after the add click.
        assertEquals("1 / 1", review.binding.pageCounter.text.toString())

        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which depends on the
        // w360dp-h640dp-xhdpi qualifiers.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/review_screen.png")
        // The relative path resolves against the working directory; mkdirs creates the folder if
        // it is missing.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A non-empty file is the only check made on the written image.
        assertTrue(file.length() > 0)
    }
}
