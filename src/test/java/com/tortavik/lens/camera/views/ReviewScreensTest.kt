/*
 * Runs ConfirmCropFragment as DocumentBrowserActivity and SubmitActivity open it, plus the notes
 * and tags screens it leads to, against DocumentApiStub. setUp points the credentials at the
 * server, resets the shared helpers, drops any session and registers the test on EventBus so
 * onError collects error events. Images and PDFs are made on the JVM with ImageIO and PDFBox in
 * the cache directory and handed to the browser's file picker; each test then reads the service
 * intent the screen started to see what UploadDocumentsService was given. idleUntil pumps the main
 * looper while fragments swap and lists fill.
 */
package com.tortavik.lens.camera.views

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.R
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.JsonObjectHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.events.LensWombatErrorEvent
import com.tortavik.lens.helpers.models.DocumentInformation
import com.tortavik.lens.helpers.models.DocumentUploadModel
import com.tortavik.lens.helpers.models.Tag
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.service.UploadDocumentsService
import com.tortavik.lens.settings.notes.NotesFragment
import com.tortavik.lens.settings.tags.TagsFragment
import com.tortavik.lens.stubs.DocumentApiStub
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
 * The review screen as its hosts open it: the capture flow's SubmitActivity and the document
 * browser (images and PDFs), and its metadata screens, against the local document API stand-in.
 * The gallery path decodes through ImageDecoder and runs in GalleryReviewTest.
 */
@RunWith(RobolectricTestRunner::class)
class ReviewScreensTest {
    private val application = RuntimeEnvironment.getApplication()
    private lateinit var server: DocumentApiStub
    private val errors = mutableListOf<LensWombatErrorEvent>()

    @Subscribe
    fun onError(event: LensWombatErrorEvent) {
        errors.add(event)
    }

    @Before
    fun setUp() {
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
        TortavikLensHelper.preferences = Preferences(application)
        // Drops pages another test may have left in the session.
        SessionHelper.dropSession()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        // The default EventBus is process-wide, so this instance must leave it before the next
        // test registers.
        EventBus.getDefault().unregister(this)
        server.close()
    }

    private fun idleUntil(condition: () -> Boolean) {
        // Ten seconds at most; the last idle runs whatever the step that met the condition posted.
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pngFile(name: String): File {
        // A blank 60×90 RGB image, written as PNG.
        val image = BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB)
        val file = File(application.cacheDir, name)
        ImageIO.write(image, "png", file)
        return file
    }

    private fun pdfFile(name: String, userPassword: String? = null): File {
        val file = File(application.cacheDir, name)
        PDDocument().use { document ->
            document.addPage(PDPage())
            if (userPassword != null) {
                // A user password encrypts the file, so it cannot be opened without that password.
                document.protect(StandardProtectionPolicy("owner", userPassword, AccessPermission()))
            }
            document.save(file)
        }
        return file
    }

    /** Opens the document browser and answers its file picker with the given file. */
    private fun browse(file: File): FragmentActivity {
        // The activity starts the file picker during setup; the shadow hands that intent back
        // here.
        val activity = Robolectric.buildActivity(DocumentBrowserActivity::class.java).setup().get()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // Answers as the picker would, with a file URI for the chosen file.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun reviewScreen(activity: FragmentActivity): ConfirmCropFragment {
        // Waits for the fragment in the content container, then for its photo list to get an
        // adapter, which happens later.
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.tortavik_lens_lyt_content) is ConfirmCropFragment }
        val review = activity.supportFragmentManager.findFragmentById(R.id.tortavik_lens_lyt_content)
        assertTrue("review screen shown", review is ConfirmCropFragment)
        idleUntil { (review as ConfirmCropFragment).binding.listPhotos.adapter != null }
        return review as ConfirmCropFragment
    }

    private fun startedUpload(): Intent {
        // nextStartedService takes the intent off the shadow's queue and gives null when nothing
        // was started.
        val intent = shadowOf(application).nextStartedService
        assertNotNull("upload service started", intent)
        assertEquals(UploadDocumentsService::class.java.name, intent.component?.className)
        return intent
    }

    @Test
    fun imageFromTheBrowserIsReviewedAndSubmitted() {
        // Robolectric's MimeTypeMap starts empty; without this mapping the png extension has no
        // type.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val activity = browse(pngFile("receipt.png"))

        val review = reviewScreen(activity)
        // One picked image gives one page.
        assertEquals("1 / 1", review.binding.pageCounter.text.toString())

        review.binding.btnSubmit.performClick()

        val intent = startedUpload()
        // Defaults to true so a missing extra fails the check.
        assertFalse(intent.getBooleanExtra(UploadDocumentsService.IS_PDF_K, true))
        val document = intent.getParcelableExtra<DocumentUploadModel>(UploadDocumentsService.UPLOAD_DOCUMENTS)!!
        assertEquals(1, document.files.size)
        // Image uploads list file names, resolved here through FilesHelper.
        assertTrue(FilesHelper.getFileByName(application, document.files[0]).length() > 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pdfFromTheBrowserTakesThePdfPath() {
        val pdf = pdfFile("statement.pdf")
        // A PDF skips ConfirmCropFragment: browsing alone starts the upload.
        val activity = browse(pdf)

        val intent = startedUpload()
        assertTrue(intent.getBooleanExtra(UploadDocumentsService.IS_PDF_K, false))
        val document = intent.getParcelableExtra<DocumentUploadModel>(UploadDocumentsService.UPLOAD_DOCUMENTS)!!
        // PDF uploads list a path; the bytes must match the picked file exactly.
        assertArrayEquals(pdf.readBytes(), File(document.files.single()).readBytes())
        assertTrue(Preferences(application).pdfBrowse)
        assertTrue(activity.isFinishing)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun encryptedPdfIsRefused() {
        val activity = browse(pdfFile("locked.pdf", userPassword = "secret"))

        // single fails if there is no error event or more than one.
        assertEquals("invalid_pdf_file", errors.single().json.getString("error"))
        assertEquals("failed", errors.single().json.getString("status"))
        // Nothing is queued for upload.
        assertNull(shadowOf(application).nextStartedService)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notesAndTagEnteredInTheirScreensReachTheUploadJson() {
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        // Two tags; typing trav later must leave only Travel in the list.
        TortavikLensHelper.settings.coreTags = listOf(Tag().apply { name = "Travel" }, Tag().apply { name = "Food" })
        val activity = browse(pngFile("taxi.png"))
        val review = reviewScreen(activity)

        // The add button opens the extra-data panel; with coreTags set, the tag row shows.
        review.binding.fbAdd.performClick()
        assertEquals(View.VISIBLE, review.binding.lyExtraData.visibility)
        assertEquals(View.VISIBLE, review.binding.lyTag.visibility)
        // No categories or customers in the settings, so their rows stay hidden.
        assertEquals(View.GONE, review.binding.lyCategory.visibility)
        assertEquals(View.GONE, review.binding.lyProject.visibility)

        review.binding.fbExtraData.performClick()
        idleUntil { shown(activity) is NotesFragment }
        activity.findViewById<EditText>(R.id.edit_text_notes).setText("Taxi to the airport")
        activity.findViewById<View>(R.id.btn_extra_data).performClick()
        // Saving the notes brings ConfirmCropFragment back, so the next line looks it up again
        // rather than reusing the earlier reference.
        idleUntil { shown(activity) is ConfirmCropFragment }

        (shown(activity) as ConfirmCropFragment).binding.fbTag.performClick()
        idleUntil { shown(activity) is TagsFragment }
        activity.findViewById<EditText>(R.id.text).setText("trav")
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // The list filters as text is entered; the wait ends once one row is left.
        idleUntil { list.childCount == 1 }
        assertEquals("Travel", list.getChildAt(0).findViewById<TextView>(R.id.txt_name).text.toString())
        list.getChildAt(0).performClick()
        // Picking the row and then saving from the menu returns to ConfirmCropFragment.
        shadowOf(activity).clickMenuItem(R.id.menu_save)
        idleUntil { shown(activity) is ConfirmCropFragment }

        // The JSON comes from a freshly made DocumentInformation, not from either screen, so it
        // shows what was kept after both screens closed.
        val json = JsonObjectHelper.getJsonObject(DocumentInformation())
        assertEquals("Taxi to the airport", json.getString("notes"))
        assertEquals("Travel", json.getJSONArray("tags").getString(0))
        // One tag only: picking Travel added it once.
        assertEquals(1, json.getJSONArray("tags").length())
    }

    @Test
    fun submitOfTheCaptureReviewStartsTheUploadWithTheImages() {
        // The capture screen leaves its saved pages in the session and opens SubmitActivity.
        SessionHelper.startNewSession()
        // Each page is copied to where FilesHelper looks files up by name and added to the session
        // with empty metadata.
        val pages = listOf("page-1.png", "page-2.png")
        pages.forEach { name ->
            pngFile(name).copyTo(FilesHelper.getFileByName(application, name), overwrite = true)
            SessionHelper.addToSession(name, JSONObject())
        }
        // With multipleDocumentsIsOn off, submit starts one upload holding both pages.
        TortavikLensHelper.settings.multipleDocumentsIsOn = false
        val intent = Intent(application, SubmitActivity::class.java).putExtra("is_cropped", true)
        val activity = Robolectric.buildActivity(SubmitActivity::class.java, intent).setup().get()
        val review = reviewScreen(activity)
        // Two session pages, the first one shown.
        assertEquals("1 / 2", review.binding.pageCounter.text.toString())

        review.binding.btnSubmit.performClick()

        val upload = startedUpload()
        val document = upload.getParcelableExtra<DocumentUploadModel>(UploadDocumentsService.UPLOAD_DOCUMENTS)!!
        // The upload lists the session's page names in the order they were added.
        assertEquals(pages, document.files)
        assertTrue(activity.isFinishing)
    }

    /**
     * The fragment now in the content container, which changes as screens swap.
     */
    private fun shown(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.tortavik_lens_lyt_content)
}
