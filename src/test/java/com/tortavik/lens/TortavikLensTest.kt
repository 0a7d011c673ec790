/*
 * Drives the public TortavikLens entry points under Robolectric. Each test starts a fresh
 * DocumentApiStub, configures TortavikLens with its base URL and a receipt and other type list,
 * and registers a delegate that records every callback. Each test then calls one entry point and
 * checks either the intent Robolectric recorded as started or the callbacks that arrived. Server
 * answers and upload service callbacks come back later, so tests pump the main looper with
 * idleUntil instead of asserting straight away. tearDown waits for configure's validation answer
 * and then half a second more before detaching the delegate and closing the server.
 */
package com.tortavik.lens

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import com.tortavik.lens.camera.views.CaptureActivity
import com.tortavik.lens.camera.views.DocumentBrowserActivity
import com.tortavik.lens.camera.views.GalleryActivity
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.models.DocumentInformation
import com.tortavik.lens.helpers.models.DocumentUploadModel
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.service.UploadDocumentsService
import com.tortavik.lens.stubs.DocumentApiStub
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The public jobs through TortavikLens, configured as a host configures it, against the local
 * document API stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class TortavikLensTest {
    private val application: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: DocumentApiStub
    /**
     * Every delegate call in arrival order, tagged with the callback's name; tests search by these
     * tags ("success", "close", "error", "update"), so the strings here and in the searches must
     * match.
     */
    private val heard = mutableListOf<Pair<String, JSONObject>>()
    /**
     * Null until the validation callback given to configure fires; a test whose answer never comes
     * waits the full 10 s in idleUntil.
     */
    private var valid: Boolean? = null

    /**
     * Records instead of reacting, so each test decides afterwards which callbacks it needed and
     * in what order they came.
     */
    private val delegate = object : TortavikLensDelegate {
        override fun tortavikLensSuccess(result: JSONObject) { heard += "success" to result }
        override fun tortavikLensClose(result: JSONObject) { heard += "close" to result }
        override fun tortavikLensError(error: JSONObject) { heard += "error" to error }
        override fun tortavikLensUpdate(update: JSONObject) { heard += "update" to update }
    }

    @Before
    fun setUp() {
        // A new server per test, so requests() in the licence test sees only that test's calls.
        server = DocumentApiStub.start()
        val credentials = TortavikLensCredentials().apply {
            clientId = "client-1"
            username = "ana"
            apiKey = "key-1"
            url = server.baseUrl()
        }
        val settings = TortavikLensSettings().apply {
            documentTypes = arrayListOf(DocumentType.RECEIPT, DocumentType.OTHER)
        }
        // The callback only writes valid; tests read it after idleUntil instead of right after
        // this call, because the answer is awaited on the looper.
        TortavikLens.configure(application, credentials, settings) { valid = it }
        TortavikLens.setDelegate(delegate)
    }

    @After
    fun tearDown() {
        // Lets the validation answers of this test arrive before the next test starts.
        idleUntil { valid != null }
        // A condition that depends only on the clock makes idleUntil sleep and idle for about 500
        // ms, giving callbacks still queued after validation time to run.
        val drained = System.currentTimeMillis() + 500
        idleUntil { System.currentTimeMillis() > drained }
        // The delegate is detached before the server closes, and only after the waits above.
        TortavikLens.removeDelegate()
        server.close()
    }

    /**
     * Checks the condition, then sleeps 20 ms and idles the main looper so posted work runs,
     * repeating until it holds or 10 s of real time pass. It returns silently on timeout, so the
     * assertions after it report the failure; a condition that becomes true after the third idle
     * returns after about 60 ms.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Each call consumes the oldest recorded activity start, and returns null when none was
     * recorded.
     */
    private fun nextStartedActivity() = shadowOf(application).nextStartedActivity

    @Test
    fun configureReportsTheRefusedLicenceAndStoresNoModelKey() {
        // The test expects configure to answer false against the stub, to store no crop model key,
        // and to have called validate-client.
        idleUntil { valid != null }

        assertEquals(false, valid)
        assertNull(Preferences(application).cropModelKey)
        assertTrue(server.requests().any { it.path.contains("validate-client") })
    }

    @Test
    fun showCameraOpensTheCaptureScreen() {
        TortavikLens.showCamera()

        assertEquals(CaptureActivity::class.java.name, nextStartedActivity().component!!.className)
    }

    @Test
    fun showGalleryOpensTheGalleryScreen() {
        TortavikLens.showGallery()

        assertEquals(GalleryActivity::class.java.name, nextStartedActivity().component!!.className)
    }

    @Test
    fun showDocumentBrowserOpensTheBrowserScreen() {
        TortavikLens.showDocumentBrowser()

        assertEquals(DocumentBrowserActivity::class.java.name, nextStartedActivity().component!!.className)
    }

    @Test
    fun attachDocumentOpensTheCaptureScreenForThatDocument() {
        // Besides opening capture, attachDocument is expected to put the shared settings into
        // attach mode with the given id.
        TortavikLens.attachDocument("42")

        assertEquals(CaptureActivity::class.java.name, nextStartedActivity().component!!.className)
        assertTrue(TortavikLensHelper.settings.attachDocumentMode)
        assertEquals("42", TortavikLensHelper.settings.receiptId)
    }

    @Test
    fun showCameraWithATypeOutsideTheFlavorOpensNothing() {
        // Clearing documentTypes on the live settings leaves showCamera with nothing to open, so
        // no start is recorded.
        TortavikLensHelper.settings.documentTypes = null

        TortavikLens.showCamera()

        assertNull(nextStartedActivity())
    }

    @Test
    fun closeCameraClosesTheCaptureScreenAndTellsTheDelegate() {
        TortavikLens.showCamera()
        // Built from the very intent showCamera recorded, so closeCamera acts on a running
        // CaptureActivity.
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, nextStartedActivity()).setup()

        TortavikLens.closeCamera()
        idleUntil { capture.get().isFinishing }
        assertTrue(capture.get().isFinishing)
        // The lifecycle is run to destroy by hand before waiting for the close callback, which
        // must report zero queued packages and zero session scans.
        capture.pause().stop().destroy()
        idleUntil { heard.any { it.first == "close" } }

        val close = heard.first { it.first == "close" }.second
        assertEquals(0, close.getInt("queue_count"))
        assertEquals(0, close.getInt("session_scan_count"))
    }

    @Test
    fun uploadImagesStartsTheUploadServiceWithBothImages() {
        // Two real 60x80 JPEG files in filesDir, so uploadImages receives readable paths.
        val files = (1..2).map { i ->
            File(application.filesDir, "page$i.jpg").apply {
                outputStream().use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
        }

        TortavikLens.uploadImages(files.map { it.absolutePath }.toTypedArray())
        // Waited for because the service start is not recorded by the time uploadImages returns.
        idleUntil { shadowOf(application).peekNextStartedService() != null }

        val intent = shadowOf(application).nextStartedService
        assertEquals(UploadDocumentsService::class.java.name, intent.component!!.className)
        // Robolectric does not run a started service by itself, so it is built from the recorded
        // intent and given one start command. The test then waits for an error callback and
        // expects an update with status "start" among the calls.
        val service = Robolectric.buildService(UploadDocumentsService::class.java, intent).create().startCommand(0, 1).get()
        idleUntil { heard.any { it.first == "error" } }
        assertTrue(heard.any { it.first == "update" && it.second.optString("status") == "start" })
        service.onDestroy()
    }

    @Test
    fun uploadImagesStartsTheUploadServiceWhenAPathIsEmpty() {
        val page = File(application.filesDir, "page.jpg").apply {
            outputStream().use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }

        // One real path next to an empty string; the service must still be started.
        TortavikLens.uploadImages(arrayOf(page.absolutePath, ""))
        idleUntil { shadowOf(application).peekNextStartedService() != null }

        assertEquals(UploadDocumentsService::class.java.name, shadowOf(application).nextStartedService?.component?.className)
    }

    @Test
    fun cancellingTheUploadNotificationReportsTheCancelledPackage() {
        val page = File(application.filesDir, "page.jpg").apply {
            outputStream().use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        TortavikLens.uploadImages(arrayOf(page.absolutePath))
        idleUntil { shadowOf(application).peekNextStartedService() != null }
        val intent = shadowOf(application).nextStartedService
        val service = Robolectric.buildService(UploadDocumentsService::class.java, intent).create().startCommand(0, 1).get()

        // Fires the first action of the service's foreground notification, which the test expects
        // to cancel the upload.
        shadowOf(service).lastForegroundNotification.actions[0].actionIntent.send()
        idleUntil { heard.any { it.second.optString("error") == "cancelled_by_user" } }

        val cancelled = heard.single { it.second.optString("error") == "cancelled_by_user" }.second
        // The package id in the cancel callback must equal the sessionId of the
        // DocumentUploadModel carried in the service intent.
        val uploaded = intent.getParcelableExtra(UploadDocumentsService.UPLOAD_DOCUMENTS, DocumentUploadModel::class.java)!!
        assertEquals(uploaded.sessionId, cancelled.getString("package_id"))
        service.onDestroy()
    }

    @Test
    fun queueCallsAnswerFromTheStoredQueue() {
        // Writes an upload straight into the shared helper and then gives it request data; after
        // both calls packagesInQueue is expected to list exactly that id.
        TortavikLensHelper.uploadingProcessHelper.uploadStarted("upload-1", "receipt", "a.jpg", "/a.jpg", arrayListOf("a.jpg"))
        TortavikLensHelper.uploadingProcessHelper.assignRequestData("upload-1", DocumentInformation(), listOf("a.jpg"))

        assertEquals(listOf("upload-1"), TortavikLens.packagesInQueue())

        // Read without idling, so retryAll must record the service start before it returns.
        TortavikLens.retryAll()
        assertEquals(UploadDocumentsService::class.java.name, shadowOf(application).nextStartedService.component!!.className)

        // Discarding must leave the stored queue empty.
        TortavikLens.discardAll()
        assertTrue(TortavikLens.packagesInQueue().isEmpty())
    }
}
