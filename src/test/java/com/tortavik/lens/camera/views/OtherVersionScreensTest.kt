/*
 * Runs DictateActivity and EmailActivity against DocumentApiStub, a local HTTP server. setUp
 * starts the server, points the credentials at its base URL and resets the settings; tearDown
 * closes it. The dictation tests type a text, press save, wait on the server for the POST, then
 * pump the main looper with idleUntil until the screen reacts to the answer.
 */
package com.tortavik.lens.camera.views

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.tortavik.lens.R
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.PartnerHelper
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.stubs.DocumentApiStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OtherVersionScreensTest {
    private val application = RuntimeEnvironment.getApplication()
    private lateinit var server: DocumentApiStub

    @Before
    fun setUp() {
        server = DocumentApiStub.start()
        HeaderHelper.setCredentials(TortavikLensCredentials().apply {
            url = server.baseUrl()
            clientId = "client-1"
            username = "ana"
            apiKey = "key-1"
        })
        // As TortavikLens.configure sets them: a host app is a partner.
        HeaderHelper.setIsPartner(PartnerHelper.checkIsPartner(application))
        TortavikLensHelper.settings = TortavikLensSettings()
    }

    @After
    fun tearDown() {
        server.close()
    }

    /**
     * Runs the activity through create, start and resume with an explicit intent and returns it.
     */
    private fun <T : Activity> start(type: Class<T>): T =
        Robolectric.buildActivity(type, Intent(application, type)).setup().get()

    /** Lets Volley's answer, delivered on the main looper, arrive. */
    private fun idleUntil(condition: () -> Boolean) {
        // Gives up after five seconds without failing; the assertion after each call reports a
        // timeout.
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun dictationIsPostedAndTheScreenCloses() {
        val activity = start(DictateActivity::class.java)
        activity.findViewById<EditText>(R.id.txt_dictation).setText("Lunch 12.50 at Cafe Rio")
        activity.findViewById<Button>(R.id.btn_save_dictation).performClick()

        // Blocks up to 5000 ms until one request to the documents path arrives, and returns what
        // the server recorded.
        val posted = server.awaitRequestsTo("api/v8/partner/documents/", 1, 5000)
        assertEquals("POST", posted[0].method)
        assertEquals("Lunch 12.50 at Cafe Rio", posted[0].json.get("dictation").asString)
        // No country is set in this test; the body still carries US.
        assertEquals("US", posted[0].json.get("country").asString)
        // The CLIENT-ID header carries the clientId set in setUp.
        assertEquals("client-1", posted[0].header("CLIENT-ID"))
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusedDictationKeepsTheScreenOpen() {
        // The next request to this path is answered with status 400.
        server.failNext("api/v8/partner/documents/", 400)
        val activity = start(DictateActivity::class.java)
        activity.findViewById<EditText>(R.id.txt_dictation).setText("Taxi 30")
        activity.findViewById<Button>(R.id.btn_save_dictation).performClick()
        val progress = activity.findViewById<View>(R.id.progress)
        // The progress view shows as soon as save is pressed, before any answer arrives.
        assertEquals(View.VISIBLE, progress.visibility)

        server.awaitRequestsTo("api/v8/partner/documents/", 1, 5000)
        // After the refused answer the progress hides while the activity stays open.
        idleUntil { progress.visibility == View.GONE }
        assertEquals(View.GONE, progress.visibility)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun emailScreenShowsTheAddressBuiltFromTheSettings() {
        TortavikLensHelper.settings.emailCCDomain = "mail.example"

        val activity = start(EmailActivity::class.java)

        // The toolbar title and the address both come from emailCCDomain; the address joins the
        // username from setUp to it with @.
        assertEquals("Your mail.example email", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("ana@mail.example", activity.findViewById<TextView>(R.id.txt_email).text.toString())
    }
}
