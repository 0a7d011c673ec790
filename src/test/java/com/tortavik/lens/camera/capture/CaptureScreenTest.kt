/*
 * Exercises CaptureActivity and its CaptureFragment under Robolectric, set up by configureAsHost
 * the way TortavikLens.configure sets them up, with one back camera registered for CameraX to try.
 * Tests open the screen through openCaptureScreen, which counts camera starts. CameraX cannot
 * stream from that camera, so each start ends in a camera_unavailable error that onLensError
 * collects from the EventBus, and close waits until those errors match cameraStarts before
 * destroying the activity. Capture results are injected where PhotoCaptureCallback hands over the
 * JPEG or straight into imageProcessorListener. Tests then check the dialogs shown, the session's
 * files and the next activity started.
 */
package com.tortavik.lens.camera.capture

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.R
import com.tortavik.lens.camera.dialogs.BackCheckDialog
import com.tortavik.lens.camera.dialogs.BlurAlertDialog
import com.tortavik.lens.camera.dialogs.DocumentDetectedDialogFragment
import com.tortavik.lens.camera.views.CaptureActivity
import com.tortavik.lens.camera.views.InfoActivity
import com.tortavik.lens.camera.views.SubmitActivity
import com.tortavik.lens.customviews.horizontalPickerView.ItemViewHolder
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.UploadingProcessHelper
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.settings.settings.SettingsBottomSheet
import com.tortavik.lens.stubs.DocumentApiStub
import androidx.appcompat.app.AlertDialog
import com.tortavik.lens.helpers.events.LensWombatErrorEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics

/**
 * The capture screen opened the way showCamera opens it, with the settings a host gives to
 * TortavikLens.configure and a back camera registered as the device's camera.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureScreenTest {
    private val application: Application = RuntimeEnvironment.getApplication()
    private lateinit var stub: DocumentApiStub
    private var controller: ActivityController<CaptureActivity>? = null
    /**
     * Filled only by onLensError; letCameraGiveUp counts its camera_unavailable entries, and one
     * test prints the whole list when its assertion fails.
     */
    private val hostErrors = mutableListOf<JSONObject>()
    /** The camera starts of this test; each ends in one camera_unavailable error when CameraX gives up. */
    private var cameraStarts = 0

    /**
     * Receives events only while this object is registered, which host does before any screen
     * opens.
     */
    @Subscribe
    fun onLensError(event: LensWombatErrorEvent) {
        hostErrors.add(event.json)
    }

    /**
     * One instance per test, placed by reference into TortavikLensHelper, so changes a test makes
     * before openCaptureScreen shape the screen it opens; the picker is expected to list these
     * types in this order.
     */
    private val settings = TortavikLensSettings().apply {
        documentTypes = arrayListOf(DocumentType.RECEIPT, DocumentType.BILL, DocumentType.CHECK)
        showDocumentTypes = true
    }

    @Before
    fun host() {
        // The stub must be running before configureAsHost receives its URL, and the camera and the
        // EventBus subscription must be in place before any screen starts the camera.
        stub = DocumentApiStub.start()
        configureAsHost(application, stub.baseUrl(), settings)
        registerBackCamera(application)
        EventBus.getDefault().register(this)
    }

    /**
     * CameraX keeps one provider per process (per Robolectric sandbox here) and retries on the
     * looper clock, so every test lets each of its camera starts reach its end before the next
     * test starts it again; a start left pending would be dropped with the looper and break the
     * provider for the tests after it.
     */
    @After
    fun close() {
        // The wait is skipped when no screen was opened; the finally block still tears down if the
        // wait fails after 30 s.
        try {
            if (controller != null) letCameraGiveUp()
        } finally {
            controller?.pause()?.stop()?.destroy()
            EventBus.getDefault().unregister(this)
            stub.close()
        }
    }

    /**
     * Moves the looper clock 500 ms per round until the number of camera_unavailable errors equals
     * cameraStarts exactly. A test that tapped Try again once has two starts and waits for two
     * errors; more errors than starts would keep it waiting until the 30 s failure.
     */
    private fun letCameraGiveUp() =
        idleUntil(Duration.ofMillis(500)) { hostErrors.count { it.optString("error") == "camera_unavailable" } == cameraStarts }

    private fun openCaptureScreen(): CaptureActivity {
        // Counted here because every opening is one camera start that close must later wait out.
        cameraStarts++
        controller = Robolectric.buildActivity(CaptureActivity::class.java, showCameraIntent(application)).setup()
        // Runs work posted during setup, so the fragment and its views are ready when the activity
        // is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return controller!!.get()
    }

    /**
     * The capture screen's fragment sits in the tortavik_lens_lyt_content container; the cast
     * fails if another fragment is there.
     */
    private fun CaptureActivity.captureFragment(): CaptureFragment =
        supportFragmentManager.findFragmentById(R.id.tortavik_lens_lyt_content) as CaptureFragment

    @Test
    fun opensWithItsControls() {
        val activity = openCaptureScreen()

        assertFalse(activity.isFinishing)
        val fragment = activity.captureFragment()
        assertTrue(fragment.isFragmentReady())
        assertEquals(View.VISIBLE, fragment.binding.btnCapture.visibility)
        assertEquals(View.VISIBLE, fragment.binding.cancel.visibility)
        assertTrue(SessionHelper.hasSession())
    }

    @Test
    fun documentTypePickerListsTheTypesTheSettingsAllow() {
        val picker = openCaptureScreen().captureFragment().binding.recycleViewDocumentTypePicker
        val adapter = picker.adapter!!

        // Each row is created and bound by hand through the adapter and its label read from the
        // holder, so the check does not depend on the RecyclerView laying out rows.
        val labels = (0 until adapter.itemCount).map { position ->
            @Suppress("UNCHECKED_CAST")
            val typed = adapter as RecyclerView.Adapter<ItemViewHolder>
            val holder = typed.createViewHolder(picker, typed.getItemViewType(position))
            typed.bindViewHolder(holder, position)
            holder.tvItem.text.toString()
        }

        assertEquals(
            listOf(R.string.tortavik_lens_receipt_label, R.string.tortavik_lens_bill_label, R.string.tortavik_lens_check_label)
                .map { application.getString(it) },
            labels
        )
    }

    @Test
    fun settingsSheetSwitchesWritePreferences() {
        val activity = openCaptureScreen()
        val fragment = activity.captureFragment()
        assertEquals(View.VISIBLE, fragment.binding.options.visibility)
        // Blur and glare are read first so the test checks that each switch flipped its value, not
        // that it reached a fixed one.
        val blurBefore = Preferences(application).blurDetection
        val glareBefore = Preferences(application).glareDetection

        fragment.binding.options.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The options button shows the sheet under this tag.
        val sheet = activity.supportFragmentManager.findFragmentByTag("BottomSheetFragment") as SettingsBottomSheet
        sheet.requireView().findViewById<Switch>(R.id.switch_auto_blur_detection)!!.performClick()
        sheet.requireView().findViewById<Switch>(R.id.switch_auto_glare_detection)!!.performClick()
        sheet.requireView().findViewById<Switch>(R.id.switch_hands_free)!!.performClick()

        assertEquals(!blurBefore, Preferences(application).blurDetection)
        assertEquals(!glareBefore, Preferences(application).glareDetection)
        assertTrue(Preferences(application).handsFreeDocumentCapture)
        // The hands-free switch also tells the camera screen, which shows the auto-capture ring.
        assertEquals(View.VISIBLE, fragment.binding.autoCaptureProgressBar.visibility)
    }

    @Test
    fun infoButtonOpensTheInfoScreenWithTheHostsFragment() {
        // Both must be set before openCaptureScreen, since the screen reads them while it is
        // created; the info button is expected to show with the more menu off.
        settings.moreMenuIsOn = false
        settings.showInfoButton = HostInfoFragment()
        val activity = openCaptureScreen()
        val infoButton = activity.captureFragment().binding.infoView
        assertEquals(View.VISIBLE, infoButton.visibility)

        infoButton.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(InfoActivity::class.java.name, started.component!!.className)
        // Built from the recorded intent so the test can see that InfoActivity shows an instance
        // of the host's fragment class.
        val info = Robolectric.buildActivity(InfoActivity::class.java, started).setup().get()
        val shown = info.supportFragmentManager.findFragmentById(R.id.tortavik_lens_layout_content)
        assertTrue(shown is HostInfoFragment)
        assertEquals("About this app", (shown!!.requireView() as TextView).text)
    }

    /**
     * The camera delivers no picture under Robolectric, so the capture starts where
     * PhotoCaptureCallback hands over the camera's JPEG.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun capturedPictureIsSavedWarnsNoDocumentAndContinueGoesToReview() {
        val activity = openCaptureScreen()
        val fragment = activity.captureFragment()
        // A 300x400 flat-coloured picture as JPEG; the saved page must decode back to these
        // dimensions.
        val picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(230, 220, 200)) }
        val jpeg = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

        // Enters the capture path at the point where the camera's JPEG is handed over, with its
        // width and height.
        fragment.cameraManager.processCapturedImage(jpeg, picture.width, picture.height)
        // ImageProcessor works on its own thread and posts the result to the main thread.
        idleUntil(Duration.ZERO) { fragment.childFragmentManager.findFragmentByTag("document_detected") != null }

        // The session's first document must hold exactly one file, the saved page.
        val page = SessionHelper.getSessionDocuments()!!.first().files.single()
        val saved = FilesHelper.getFileByName(application, page).readBytes()
        val image = BitmapFactory.decodeByteArray(saved, 0, saved.size)
        assertEquals(Pair(300, 400), Pair(image.width, image.height))
        val warning = fragment.childFragmentManager.findFragmentByTag("document_detected") as DocumentDetectedDialogFragment
        // Nothing is started while the warning is up; only its OK button leads to SubmitActivity,
        // with document_detected false and the page unchanged.
        assertNull(shadowOf(activity).nextStartedActivity)
        warning.requireView().findViewById<View>(R.id.ok_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val review = shadowOf(activity).nextStartedActivity
        assertEquals(SubmitActivity::class.java.name, review.component!!.className)
        assertFalse(review.getBooleanExtra("document_detected", true))
        assertEquals(listOf(page), SessionHelper.getSessionDocuments()!!.first().files)
    }

    @Test
    fun blurryResultTryAgainDropsTheImage() {
        val activity = openCaptureScreen()
        val fragment = activity.captureFragment()

        // The result is fed straight to the listener; the test expects these values to raise the
        // blur_detected dialog.
        fragment.imageProcessorListener.onImageProcessingFinish(
            "receipt-1.jpeg", Pair(true, 0.12f), false, true, true, JSONObject()
        )
        shadowOf(Looper.getMainLooper()).idle()
        val warning = fragment.childFragmentManager.findFragmentByTag("blur_detected") as BlurAlertDialog
        warning.requireView().findViewById<View>(R.id.try_again)!!.performClick()
        cameraStarts++ // Try again starts the camera again.
        shadowOf(Looper.getMainLooper()).idle()

        // Try again keeps the screen open and starts nothing, but removes the image from the
        // session's first document.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(SessionHelper.getSessionDocuments()!!.first().files.isEmpty())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun checkInSequenceModeAsksForTheBackThenSubmitsBoth() {
        // Check as the only type, with sequence mode on, so a front result asks for the back
        // before anything is submitted.
        settings.documentTypes = arrayListOf(DocumentType.CHECK)
        settings.checkSequenceMode = true
        val activity = openCaptureScreen()
        val fragment = activity.captureFragment()
        // What captureDocument does before the photo: the type under the picker is the one taken.
        fragment.captureFragmentUIManager.checkSelectedDocumentType()
        assertEquals(CaptureFragment.DocumentKind.CHECK, fragment.documentTypeSelected)

        // The front result; with sequence mode on, the back_check dialog is expected instead of a
        // new screen.
        fragment.imageProcessorListener.onImageProcessingFinish(
            "check-front.jpeg", Pair(false, 0f), false, true, true, JSONObject()
        )
        shadowOf(Looper.getMainLooper()).idle()
        val askBack = fragment.childFragmentManager.findFragmentByTag("back_check") as BackCheckDialog
        askBack.requireView().findViewById<View>(R.id.yes_button)!!.performClick()
        cameraStarts++ // The camera starts again for the back.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        // After Yes the side label reads the back-side string and no screen has been started yet.
        assertEquals(application.getString(R.string.tortavik_lens_check_back_side), fragment.binding.checkSideLabel.text)

        // The back result completes the pair.
        fragment.imageProcessorListener.onImageProcessingFinish(
            "check-back.jpeg", Pair(false, 0f), false, true, true, JSONObject()
        )
        shadowOf(Looper.getMainLooper()).idle()

        // Both names are expected in capture order on one session document of type "check" with
        // its back-side flag set, and a next screen is started.
        val session = SessionHelper.getSessionDocuments()!!.first()
        assertTrue(session.hasCheckBackSide)
        assertEquals(listOf("check-front.jpeg", "check-back.jpeg"), session.files)
        assertEquals("check", session.documentType)
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun cameraThatCannotStreamEndsInNoCameraFoundWhileTheScreenStays() {
        val activity = openCaptureScreen()

        // CameraX finds the registered camera but it offers no stream configuration, so it retries
        // (on the looper clock) and gives up; the back camera, then the front one, fail.
        letCameraGiveUp()

        // The newest dialog is the no-camera alert, read through its title view; the activity is
        // expected to stay open behind it.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(
            application.getString(R.string.tortavik_lens_no_camera_found),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        )
        assertTrue(hostErrors.toString(), hostErrors.any { it.optString("error") == "camera_unavailable" })
        assertFalse(activity.isFinishing)
    }

    /**
     * A plain TextView fragment with known text, so the test can find it by class in InfoActivity
     * and read what it shows.
     */
    class HostInfoFragment : Fragment() {
        override fun onCreateView(
            inflater: android.view.LayoutInflater,
            container: android.view.ViewGroup?,
            savedInstanceState: android.os.Bundle?,
        ): View = TextView(inflater.context).apply { text = "About this app" }
    }

    companion object {
        /** Runs the main looper, moving its clock by [step] each round, until [done]; fails after 30 s. */
        fun idleUntil(step: Duration, done: () -> Boolean) {
            // The deadline is measured in real time. Each round moves the looper clock by step and
            // then sleeps 50 ms; with a 500 ms step and a condition met after four rounds, the
            // looper clock moves 2 s while about 200 ms of real time pass.
            val deadline = System.currentTimeMillis() + 30_000
            while (!done()) {
                assertTrue("still waiting after 30 s", System.currentTimeMillis() < deadline)
                shadowOf(Looper.getMainLooper()).idleFor(step)
                Thread.sleep(50)
            }
        }

        /** What TortavikLens.configure sets, and the preferences it stores from the settings. */
        fun configureAsHost(application: Application, url: String, settings: TortavikLensSettings) {
            // Set first, because the preference writes below go through
            // TortavikLensHelper.preferences.
            TortavikLensHelper.preferences = Preferences(application)
            val credentials = TortavikLensCredentials().apply {
                this.url = url
                clientId = "client-7"
                username = "jdoe"
                apiKey = "key-42"
            }
            // Credentials go both to HeaderHelper and to TortavikLensHelper, so both hold the same
            // credentials object.
            HeaderHelper.setCredentials(credentials)
            TortavikLensHelper.credentials = credentials
            TortavikLensHelper.settings = settings
            TortavikLensHelper.application = application
            TortavikLensHelper.uploadingProcessHelper = UploadingProcessHelper(application)
            // These four values are copied from settings once, so changing settings after this
            // call leaves these preferences as they are.
            TortavikLensHelper.preferences.handsFreeDocumentCapture = settings.autoCaptureIsOn
            TortavikLensHelper.preferences.autoDocumentDetectCrop = settings.autoDocDetectionAndCropIsOn
            TortavikLensHelper.preferences.afterCaptureCloseView = settings.closeCameraOnSubmit
            TortavikLensHelper.preferences.guideCounter = settings.showGuideCounter
            // Granted up front so the screen finds these permissions already held.
            shadowOf(application).grantPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.POST_NOTIFICATIONS,
            )
        }

        /** The device's camera: one back-facing camera. */
        fun registerBackCamera(application: Application) {
            // Camera "0" gets only a back-facing LENS_FACING value and no stream configuration,
            // which is why CameraX finds it but cannot stream.
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            shadowOf(application.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("0", characteristics)
        }

        /** The intent ShowCameraAction starts. */
        fun showCameraIntent(application: Application): Intent =
            Intent(application, CaptureActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
    }
}
