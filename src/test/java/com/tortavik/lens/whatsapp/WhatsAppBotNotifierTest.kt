/*
 * Tests WhatsAppBotNotifier.notifyDocumentReady under Robolectric against a local DocumentApiStub.
 * setUp starts the stub and points HeaderHelper's credentials at it. It also fills
 * TortavikLensHelper's preferences, application and uploadingProcessHelper, then registers this
 * class on the default EventBus; tearDown reverses both steps. Each test sends a success JSON
 * whose "data" holds a serialized Receipt, then waits up to 5 s for the stub to record the
 * appclip/document-ready request. One test checks the notice's fields; the other makes the stub
 * refuse the notice and waits for an ERROR upload event.
 */
package com.tortavik.lens.whatsapp

import android.app.Application
import android.os.Looper
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.PackageUploadEvent
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.UploadingProcessHelper
import com.tortavik.lens.helpers.models.DocumentParams
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.stubs.DocumentApiStub
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host hands the success JSON of a WhatsApp-started upload (its "data" is the body the lite
 * path sends) to WhatsAppBotNotifier with the campaign it came from.
 */
@RunWith(RobolectricTestRunner::class)
class WhatsAppBotNotifierTest {
    private val application: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: DocumentApiStub
    /**
     * Only ERROR events are added, so other upload events never make this list non-empty.
     */
    private val errors = mutableListOf<PackageUploadEvent>()

    @Subscribe
    fun onPackageUploadEvent(event: PackageUploadEvent) {
        if (event.eventType == PackageUploadEvent.UploadEventType.ERROR) errors.add(event)
    }

    @Before
    fun setUp() {
        server = DocumentApiStub.start()
        HeaderHelper.setCredentials(TortavikLensCredentials().apply {
            // The stub listens on a free port, so the URL is only known after start(); it carries
            // the trailing slash HeaderHelper needs.
            url = server.baseUrl()
            apiKey = "key-1"
        })
        TortavikLensHelper.preferences = Preferences(application)
        TortavikLensHelper.application = application
        TortavikLensHelper.uploadingProcessHelper = UploadingProcessHelper(application)
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        server.close()
    }

    private fun successJson(): JSONObject {
        val body = DocumentParams.Receipt(packagePath = "eu/pkg-1.zip", bucket = "bucket-eu", uploadingTimeMillis = 2500)
        // "data" is the Receipt's JSON as a string, not a nested object.
        return JSONObject().put("package_id", "pkg-1").put("status", "done").put("data", body.toJson().toString())
    }

    @Test
    fun documentReadyNoticeReachesTheBot() {
        WhatsAppBotNotifier.notifyDocumentReady(application, successJson(), WhatsAppCampaignCredentials(12, 34))

        val notice = server.awaitRequestsTo("appclip/document-ready", 1, 5000)[0]
        assertEquals("key-1", notice.header("x-api-key"))
        assertEquals("12", notice.json.get("campaignId").asString)
        assertEquals("34", notice.json.get("userId").asString)
        assertEquals("eu/pkg-1.zip", notice.json.get("packagePath").asString)
        assertEquals("bucket-eu", notice.json.get("bucket").asString)
        assertEquals("pkg-1", notice.json.get("sessionId").asString)
        // The receipt's 2500 ms is expected to arrive as 2.5.
        assertEquals(2.5, notice.json.get("uploadingTime").asDouble, 0.001)
    }

    @Test
    fun refusedNoticeMarksTheUploadFailed() {
        // Registers pkg-1 as a started upload, so getProcessData("pkg-1") below is non-null and
        // can be marked failed.
        TortavikLensHelper.uploadingProcessHelper.notifyStartUpload("pkg-1")
        // Only the next request to this path gets 400; later ones are answered normally.
        server.failNext("appclip/document-ready", 400)

        WhatsAppBotNotifier.notifyDocumentReady(application, successJson(), WhatsAppCampaignCredentials(12, 34))

        server.awaitRequestsTo("appclip/document-ready", 1, 5000)
        val deadline = System.currentTimeMillis() + 5000
        // Robolectric's main looper runs posted tasks only when idled, so the loop idles it every
        // 20 ms until an error event arrives or 5 s pass.
        while (errors.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // single() fails if no error event or more than one arrived.
        assertEquals("pkg-1", errors.single().uploadId)
        assertTrue(TortavikLensHelper.uploadingProcessHelper.getProcessData("pkg-1")!!.isFailed)
    }
}
