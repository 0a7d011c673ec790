/*
 * Exercises the helpers that call the document API against a local server started by
 * DocumentApiStub. Each test checks the headers and JSON bodies the server recorded, the values
 * stored in Preferences, or the EventBus events posted. configure builds credentials, installs
 * them in HeaderHelper and TortavikLensHelper, and resets preferences, settings, the upload helper
 * and the partner queue. It then registers this instance on the default EventBus; close
 * unregisters it and stops the server. Answers arrive on the main looper, so each test waits in
 * awaitMain after starting a request and before asserting.
 */
package com.tortavik.lens.helpers

import android.app.Application
import android.os.Looper
import com.tortavik.lens.helpers.events.LensWombatErrorEvent
import com.tortavik.lens.helpers.models.Category
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.stubs.DocumentApiStub
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.util.zip.ZipFile
import javax.imageio.ImageIO

/**
 * The helpers that talk to the document API, against its stand-in on 127.0.0.1, configured the
 * way TortavikLens.configure does it.
 */
@RunWith(RobolectricTestRunner::class)
class ServerHelpersTest {
    private val application: Application = RuntimeEnvironment.getApplication()
    private lateinit var stub: DocumentApiStub
    /**
     * Filled by onPackageUploadEvent in posting order, so tests can pick out events by their type
     * or take the last one.
     */
    private val events = mutableListOf<PackageUploadEvent>()

    /**
     * The JSON of each LensWombatErrorEvent posted while the test runs.
     */
    private val hostErrors = mutableListOf<JSONObject>()

    /**
     * EventBus calls this only because the instance is registered in configure; without that
     * registration both lists stay empty.
     */
    @Subscribe
    fun onPackageUploadEvent(event: PackageUploadEvent) {
        events.add(event)
    }

    @Subscribe
    fun onLensError(event: LensWombatErrorEvent) {
        hostErrors.add(event.json)
    }

    @Before
    fun configure() {
        stub = DocumentApiStub.start()
        val credentials = TortavikLensCredentials().apply {
            url = stub.baseUrl()
            clientId = "client-7"
            username = "jdoe"
            apiKey = "key-42"
        }
        TortavikLensHelper.preferences = Preferences(application)
        HeaderHelper.setCredentials(credentials)
        TortavikLensHelper.credentials = credentials
        TortavikLensHelper.settings = TortavikLensSettings()
        TortavikLensHelper.application = application
        TortavikLensHelper.uploadingProcessHelper = UploadingProcessHelper(application)
        // The flag comes from PartnerHelper.checkIsPartner; the first test expects the partner
        // endpoint under this default, while the second test sets the flag to false itself.
        HeaderHelper.setIsPartner(PartnerHelper.checkIsPartner(application))
        // Clears whatever request queue PartnerHelper held from an earlier test.
        PartnerHelper.queue = null
        // Registration comes last, after every helper is set up, so no event is collected against
        // half-built state.
        EventBus.getDefault().register(this)
    }

    @After
    fun close() {
        // The default EventBus serves the whole process, so unregistering keeps this instance from
        // receiving events posted by later tests.
        EventBus.getDefault().unregister(this)
        stub.close()
    }

    @Test
    fun partnerValidationIsRefusedAndStoresNoModelKey() {
        var valid: Boolean? = null
        // The callback gets the validation result; valid stays null until it runs, which is what
        // awaitMain waits on.
        PartnerHelper.validateClientId(null, application, HeaderHelper.isPartner()) { valid = it }
        awaitMain { valid != null }

        assertEquals(false, valid)
        // Volley asks once more after a 403 (its auth-failure retry); each ask carries the client id.
        val requests = stub.requestsTo("api/v1/lens/partner/validate-client/")
        assertTrue(requests.isNotEmpty())
        assertTrue(requests.all { it.header("CLIENT-ID") == "client-7" })
        // A fresh Preferences instance reads the stored values, so these checks confirm that
        // nothing was written by the refused validation.
        assertNull(Preferences(application).cropModelKey)
        assertNull(Preferences(application).stitchModelKey)
        assertFalse(Preferences(application).isValidClient)
        // The refusal is reported to the host as an error and to analytics with its status.
        assertEquals("error", hostErrors.single().getString("status"))
        assertTrue(hostErrors.single().getString("error").contains("not authorized"))
        // The analytics report can arrive after the validation callback, so the test waits, with a
        // limit of 5000, for one request to that path.
        val analytics = stub.awaitRequestsTo("api/v7/analytics/", 1, 5000).single().json
        assertEquals("403", analytics.get("status_code").asString)
    }

    @Test
    fun clientValidationAnsweredNotValidStoresNoModelKey() {
        // The non-partner path sends its request to api/v7/validate-client/, and exactly one such
        // request is expected.
        HeaderHelper.setIsPartner(false)
        var valid: Boolean? = null
        PartnerHelper.validateClientId(null, application, HeaderHelper.isPartner()) { valid = it }
        awaitMain { valid != null }

        assertEquals(false, valid)
        assertEquals(1, stub.requestsTo("api/v7/validate-client/").size)
        assertNull(Preferences(application).cropModelKey)
        assertNull(Preferences(application).uploadRegionsJson)
    }

    @Test
    fun documentReadyAndUploadNoticesCarryTheHostCredentials() {
        val listener = RecordingListener()
        // Registers the upload and attaches its request data before any notice goes out.
        startUpload("upload-1")

        NotifyServerHelper.notifyServerOfDocumentReady(
            "upload-1", "jdoe_upload-1.zip", File("jdoe_upload-1.zip"), "documents", listener, application
        )
        // Waiting here for the first answer keeps the order fixed, so notified[1] is always the
        // answer to the upload notice.
        awaitMain { listener.notified.size == 1 }
        NotifyServerHelper.notifyServerUploadDocument(
            "upload-1", "jdoe_upload-1.zip", arrayOf("server0.json"), arrayOf("page0.jpeg"),
            TortavikLensRegion(), listener, application, 1500L, false
        )
        awaitMain { listener.notified.size == 2 }

        val ready = stub.requestsTo("api/v8/partner/document-ready/").single()
        val upload = stub.requestsTo("api/v8/partner/documents/").single()
        for (request in listOf(ready, upload)) {
            assertEquals("client-7", request.header("CLIENT-ID"))
            // The authorization header is built from the credentials as "apikey " followed by the
            // username, a colon and the apiKey: "apikey jdoe:key-42".
            assertEquals("apikey jdoe:key-42", request.header("AUTHORIZATION"))
            assertEquals(HeaderHelper.getUserAgent(), request.header("User-Agent"))
        }
        assertTrue(ready.header("User-Agent")!!.startsWith("Tortavik-Lens/"))
        assertEquals("upload-1", ready.json.get("session_id").asString)
        // package_path is the folder joined to the zip name: "documents" plus "jdoe_upload-1.zip"
        // gives "documents/jdoe_upload-1.zip".
        assertEquals("documents/jdoe_upload-1.zip", upload.json.get("package_path").asString)
        assertEquals("uploads-example-us-west-2", upload.json.get("bucket").asString)
        // The stand-in's id comes back to the host in the success event.
        val success = events.single { it.eventType == PackageUploadEvent.UploadEventType.SUCCESS }
        assertEquals(listener.notified[1].getInt("id"), success.receiptId)
    }

    @Test
    fun analyticsEventArrives() {
        var sent: Boolean? = null
        // The body fields follow the AnalyticsData arguments by position: the first becomes url,
        // the second note, the fourth section and the fifth status_code, while s3Path becomes
        // package_path; platform is always "android".
        AnalyticsTortavikHelper.sendAnalytics(
            application,
            AnalyticsData(
                "https://host/endpoint", "timeout", AnalyticsTortavikHelper.getAndroidInfo(), "POST", "504",
                s3Path = "documents/a.zip"
            )
        ) { sent = it }
        awaitMain { sent != null }

        assertEquals(true, sent)
        val request = stub.requestsTo("api/v7/analytics/").single()
        assertEquals("client-7", request.header("CLIENT-ID"))
        val body = request.json
        assertEquals("https://host/endpoint", body.get("url").asString)
        assertEquals("timeout", body.get("note").asString)
        assertEquals("POST", body.get("section").asString)
        assertEquals("504", body.get("status_code").asString)
        assertEquals("android", body.get("platform").asString)
        assertEquals("documents/a.zip", body.get("package_path").asString)
    }

    @Test
    fun documentFilesAreZippedWithTheSettingsNotesTagsAndCategory() {
        // These values go into the settings object that configure created fresh for this test.
        TortavikLensHelper.settings.notes = "Lunch with a client"
        TortavikLensHelper.settings.tagsSelected = listOf("travel", "q3")
        TortavikLensHelper.settings.category = Category().apply { name = "Meals" }
        // Writes a real 40x30 JPEG under page0.jpeg so the helpers can decode it.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", FilesHelper.getFileByName(application, "page0.jpeg"))

        var files: List<String> = emptyList()
        // The zip call right after the callback assumes createDocument runs its callback before it
        // returns; otherwise files would still be empty.
        DocumentHelper.createDocument(application, "upload-2", null, DocumentType.RECEIPT.value) { information ->
            files = JsonFilesHelper.createJsonFiles(application, listOf("page0.jpeg"), "upload-2", information, mutableListOf(true))
        }
        ZipHelper.zip(files.toTypedArray(), "jdoe_upload-2.zip", application)

        // page0.jpeg is renamed to image0.jpg, listed after its server0.json, and the zip keeps
        // the same entry order.
        assertEquals(listOf("server0.json", "image0.jpg"), files)
        ZipFile(File(FilesHelper.getFilesDir(application, null), "jdoe_upload-2.zip")).use { zip ->
            assertEquals(files, zip.entries().toList().map { it.name })
            val server = JSONObject(zip.getInputStream(zip.getEntry("server0.json")).bufferedReader().readText())
            assertEquals("Lunch with a client", server.getString("notes"))
            assertEquals("[\"travel\",\"q3\"]", server.getJSONArray("tags").toString())
            assertEquals("Meals", server.getString("category"))
            // For this single page the session id in server0.json is "upload-2-0-1", not the bare
            // upload id.
            assertEquals("upload-2-0-1", server.getString("session_id"))
        }
    }

    @Test
    fun unreadableImageWritesNoJsonFiles() {
        // A text file under a .jpeg name, which cannot be decoded as an image.
        FilesHelper.getFileByName(application, "page1.jpeg").writeText("not a picture")
        var files: List<String>? = null
        DocumentHelper.createDocument(application, "upload-3", null, DocumentType.RECEIPT.value) { information ->
            files = JsonFilesHelper.createJsonFiles(application, listOf("page1.jpeg"), "upload-3", information, mutableListOf(true))
        }

        // An empty list, not null, shows the callback ran and createJsonFiles returned no names
        // for the undecodable page.
        assertEquals(emptyList<String>(), files)
        // The failure is reported to analytics with the upload id as its package_path.
        assertEquals("upload-3", stub.awaitRequestsTo("api/v7/analytics/", 1, 5000).single().json.get("package_path").asString)
    }

    @Test
    fun galleryBackupOfAJpgKeepsTheOriginal() {
        TortavikLensHelper.preferences.backUpImageInGallery = true
        val page = FilesHelper.getFileByName(application, "page1.jpg").apply { writeText("picture") }

        // The backup is written as page1_gallery.jpg beside the original, and the original's
        // content stays as it was.
        FilesHelper.backUpImagesOnGallery(application, arrayOf("page1.jpg"))

        assertEquals("picture", page.readText())
        assertEquals("picture", FilesHelper.getFileByName(application, "page1_gallery.jpg").readText())
    }

    @Test
    fun logLinesAppendedAreReadBack() {
        ExportLogsHelper.appendLog("first line", application)
        ExportLogsHelper.appendLog("second line", application)

        val logs = ExportLogsHelper.getStringLogs(application)
        // The range check needs "first line" at index 0 or later and before "second line"; a
        // missing first line gives -1, which falls outside the range.
        assertTrue(logs.indexOf("first line") in 0 until logs.indexOf("second line"))
    }

    @Test
    fun noLogLineIsWrittenWhenSavingLogsIsOff() {
        // With saveLogsIsOn off, appendLog writes nothing to the log.
        TortavikLensHelper.settings.saveLogsIsOn = false
        ExportLogsHelper.appendLog("hidden line", application)

        assertFalse(ExportLogsHelper.getStringLogs(application).contains("hidden line"))
    }

    @Test
    fun crashIsWrittenToTheExportedLog() {
        // The exception goes uncaught on its own thread; join waits for that thread to end, so its
        // uncaught-exception handling has finished before the log is read.
        val worker = Thread { throw IllegalStateException("camera went away") }
        worker.start()
        worker.join()

        assertTrue(ExportLogsHelper.getStringLogs(application).contains("IllegalStateException: camera went away"))
    }

    @Test
    fun serverErrorIsReportedAsAnErrorEventThenRetried() {
        val listener = RecordingListener()
        startUpload("upload-4")
        // The next request to the upload path is answered with status 500.
        stub.failNext("api/v8/partner/documents/", 500)

        uploadDocument("upload-4", listener)
        awaitMain { listener.errors.size == 1 }

        val error = events.single { it.eventType == PackageUploadEvent.UploadEventType.ERROR }
        // The event's error is a JSON string whose code is "500", and the listener's message
        // starts with the same status.
        assertEquals("500", JSONObject(error.error!!).getString("code"))
        assertTrue(listener.errors[0].startsWith("500 "))
        assertTrue(TortavikLensHelper.uploadingProcessHelper.getProcessData("upload-4")!!.isFailed)
        assertEquals("500", stub.awaitRequestsTo("api/v7/analytics/", 1, 5000).single().json.get("status_code").asString)

        // retry returns the upload's file list and posts a PROGRESS event, which becomes the last
        // event recorded.
        assertEquals(listOf("page0.jpeg"), TortavikLensHelper.uploadingProcessHelper.retry("upload-4"))
        assertEquals(PackageUploadEvent.UploadEventType.PROGRESS, events.last().eventType)
        uploadDocument("upload-4", listener)
        awaitMain { listener.notified.size == 1 }
        // The second attempt reaches the server, which then holds a document under the id it sent
        // back.
        assertNotNull(stub.document(listener.notified[0].getInt("id")))
    }

    /**
     * Records the upload's start with the zip name "jdoe_<id>.zip" and page0.jpeg, then attaches
     * the DocumentInformation that createDocument produces.
     */
    private fun startUpload(uploadId: String) {
        val helper = TortavikLensHelper.uploadingProcessHelper
        helper.uploadStarted(uploadId, DocumentType.RECEIPT.value, "jdoe_$uploadId.zip", "", arrayListOf("page0.jpeg"))
        DocumentHelper.createDocument(application, uploadId, null, DocumentType.RECEIPT.value) { information ->
            helper.assignRequestData(uploadId, information, listOf("page0.jpeg"))
        }
    }

    private fun uploadDocument(uploadId: String, listener: UploadDocumentListener) {
        NotifyServerHelper.notifyServerUploadDocument(
            uploadId, "jdoe_$uploadId.zip", arrayOf("server0.json"), arrayOf("page0.jpeg"),
            TortavikLensRegion(), listener, application, 1500L, false
        )
    }

    /** Runs the main looper, where Volley delivers answers, until done or 10 s have passed. */
    private fun awaitMain(done: () -> Boolean) {
        // Unlike the idleUntil loops in the other tests, this loop fails with a message when time
        // runs out, so a missing answer is reported here instead of by a later assertion.
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no answer within 10 s", done())
    }

    /**
     * Keeps successes and errors in the order they arrive, so tests can refer to them by position.
     */
    private class RecordingListener : UploadDocumentListener {
        val notified = mutableListOf<JSONObject>()
        val errors = mutableListOf<String>()

        override fun onSuccessNotifyServer(response: JSONObject) {
            notified.add(response)
        }

        override fun onErrorNotifyServer(error: String) {
            errors.add(error)
        }
    }
}
