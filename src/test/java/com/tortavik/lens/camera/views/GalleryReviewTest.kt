/*
 * Robolectric tests drive GalleryActivity with a picker answer built by the test, then check the
 * review screen, the session and the package limit. Before each test, setUp points HeaderHelper at
 * a freshly started DocumentApiStub, resets the shared settings and drops any session; tearDown
 * closes the stub. pick writes solid PNG files to the cache directory and delivers them as
 * ClipData to the picker the activity started. idleUntil then keeps idling the main looper until
 * the review fragment has its adapter, within a ten-second limit.
 */
package com.tortavik.lens.camera.views

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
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
import org.robolectric.annotation.GraphicsMode

/**
 * Gallery import: the picker's answer is given by the test. The gallery decodes through
 * ImageDecoder, which decodes real pixels only in the native graphics sandbox; no native detector
 * is reached on this path.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryReviewTest {
    private val application = RuntimeEnvironment.getApplication()
    private lateinit var server: DocumentApiStub

    @Before
    fun setUp() {
        // The stub is started first so that its baseUrl can go into the credentials below.
        server = DocumentApiStub.start()
        HeaderHelper.setCredentials(TortavikLensCredentials().apply {
            url = server.baseUrl()
            clientId = "client-1"
            username = "ana"
            apiKey = "key-1"
        })
        HeaderHelper.setIsPartner(false)
        TortavikLensHelper.application = application
        // Each test gets a new settings object with multiple selection on, and tests then change
        // single fields on it, such as packageMaxScans.
        TortavikLensHelper.settings = TortavikLensSettings().apply { galleryMultipleSelectionIsOn = true }
        // Session state lives in SessionHelper across tests, so it is dropped here to keep an
        // earlier test's pictures from being counted.
        SessionHelper.dropSession()
    }

    @After
    fun tearDown() {
        server.close()
    }

    /**
     * Polls every 20 ms and idles the main looper between checks, giving up after 10000 ms without
     * failing; a timeout shows up as a failed cast in the caller instead.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A last idle runs even after the condition holds, so callbacks posted in the same pass
        // are done before asserting.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun picture(name: String): Uri {
        val file = File(application.cacheDir, name)
        // A 60×90 solid-colour bitmap is enough for the decoder; PNG is lossless, so the quality
        // value 100 has no effect.
        val bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(240, 230, 200)) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun pick(vararg names: String): FragmentActivity {
        // setup() takes the activity through its start-up lifecycle, and the next line expects the
        // picker to have been launched for a result by then.
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The first name starts the ClipData and the rest are added as items, so three names give
        // three items; an empty call would fail on names[0].
        val picked = ClipData.newRawUri(null, picture(names[0]))
        names.drop(1).forEach { picked.addItem(ClipData.Item(picture(it))) }
        // The result is matched to the activity by the picker's own intent, so the activity's
        // result handling runs as if the user had picked.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = picked })
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun shown(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.tortavik_lens_lyt_content)

    @Test
    fun twoPickedImagesAreReviewedAndOneIsDeleted() {
        TortavikLensHelper.settings.packageMaxScans = 5
        val activity = pick("first.png", "second.png")

        idleUntil { (shown(activity) as? ConfirmCropFragment)?.binding?.listPhotos?.adapter != null }
        val review = shown(activity) as ConfirmCropFragment
        // "1 / 2" is the first of the two picked pages.
        assertEquals("1 / 2", review.binding.pageCounter.text.toString())

        // The close button removes the shown page; the session files, the meta, the adapter count
        // and the counter must all drop to one together.
        review.binding.close.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val session = SessionHelper.getSessionDocuments()!!.first()
        assertEquals(1, session.files.size)
        assertEquals(1, session.meta.size)
        assertEquals(1, review.binding.listPhotos.adapter!!.itemCount)
        assertEquals("1 / 1", review.binding.pageCounter.text.toString())
    }

    @Test
    fun submitInAttachModeWithoutAReceiptIdClosesWithoutAttaching() {
        TortavikLensHelper.settings.attachDocumentMode = true
        // Attach mode is on, but there is no receipt id to attach to.
        TortavikLensHelper.settings.receiptId = null
        val activity = pick("first.png")
        idleUntil { (shown(activity) as? ConfirmCropFragment)?.binding?.listPhotos?.adapter != null }

        (shown(activity) as ConfirmCropFragment).binding.btnSubmit.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        // Finishing without starting any service shows that nothing was uploaded.
        assertEquals(null, shadowOf(application).nextStartedService)
    }

    @Test
    fun morePicturesThanThePackageAllowsAreNotImported() {
        // Three pictures against a limit of two: the gallery fragment stays shown and no file
        // reaches the session.
        TortavikLensHelper.settings.packageMaxScans = 2
        val activity = pick("first.png", "second.png", "third.png")

        assertTrue(shown(activity) is GalleryFragment)
        assertTrue(SessionHelper.getSessionDocuments()!!.first().files.isEmpty())
    }
}
