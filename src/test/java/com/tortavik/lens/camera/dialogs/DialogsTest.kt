/*
 * Drives each dialog in this package and checks which listener callback fires, whether the dialog
 * closes and which buttons the settings hide. Sheet-style dialogs are shown with open in
 * HostFragment's child fragment manager, so HostFragment is their parent fragment, and are clicked
 * by view id. With alertSheetStyleIsOn false, the four-argument show produces an AlertDialog that
 * latestAlert finds and clicks by button. setUp resets the shared helper state, starts
 * HostActivity and adds the view-less HostFragment before any test runs, and both hosts keep their
 * calls in order so a test asserts the sequence.
 */
package com.tortavik.lens.camera.dialogs

import android.app.Application
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.tortavik.lens.R
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.preferences.Preferences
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
import org.robolectric.shadows.ShadowDialog

/** Records each listener call; every callback answers [answer]. */
internal class HostFragment : Fragment(),
    ConfirmationDialog.ConfirmationListener,
    BlurAlertDialog.BlurDetectionListener,
    BackCheckDialog.BackCheckListener,
    DocumentDetectedDialogFragment.DocumentDetectedListener,
    GlareDetectedDialogFragment.GlareDetectedListener,
    ImageSizeDialog.ImageSizeListener,
    LcdDetectedDialog.LcdDetectedListener,
    MultipleUploadDialog.MultipleUploadListener {
    /**
     * Several callbacks record the same name, so a test tells them apart only by order and by
     * which dialog it opened.
     */
    val calls = mutableListOf<String>()
    var answer = true
    /**
     * Records the name first, then returns answer; the ConfirmationDialog test sets answer to
     * false to see the dialog stay open.
     */
    private fun call(name: String): Boolean = answer.also { calls.add(name) }
    override fun onOkClicked() = call("ok")
    override fun onTryAgainClicked() = call("tryAgain")
    override fun onOkBlurDetectionClicked() = call("ok")
    override fun onTryAgainBlurDetectionClicked() = call("tryAgain")
    override fun onCaptureBackCheck() = call("capture")
    override fun onCancelBackCheck() = call("cancel")
    override fun onOkDocumentDetectionClicked() = call("ok")
    override fun onTryAgainDocumentDetectionClicked() = call("tryAgain")
    override fun onOkGlareDetectionClicked() = call("ok")
    override fun onTryAgainGlareDetectionClicked() = call("tryAgain")
    override fun onOkImageSizeClicked() = call("ok")
    override fun onTryAgainImageSizeClicked() = call("tryAgain")
    override fun onTryAgainLCDDetectionClicked() = call("tryAgain")
    override fun onYesClick() = call("yes")
    override fun onNoClicked() = call("no")
}

/** MultipleUploadDialog talks to its activity, so the host activity records too. */
internal class HostActivity : AppCompatActivity(), MultipleUploadDialog.MultipleUploadListener {
    val calls = mutableListOf<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate, since AppCompatActivity will not start
        // without an AppCompat theme.
        setTheme(R.style.Theme_TortavikLens)
        super.onCreate(savedInstanceState)
        // An empty frame: the dialogs are the only content.
        setContentView(FrameLayout(this))
    }
    override fun onYesClick() = true.also { calls.add("yes") }
    override fun onNoClicked() = true.also { calls.add("no") }
}

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val application: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: HostActivity
    private lateinit var host: HostFragment

    @Before
    fun setUp() {
        TortavikLensHelper.application = application
        TortavikLensHelper.settings = TortavikLensSettings()
        // Tests write and read through new Preferences objects over the same application and
        // expect to see the same values.
        TortavikLensHelper.preferences = Preferences(application)
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host = HostFragment()
        // commitNow adds the fragment at once, with no container, so its child fragment manager is
        // ready when a test opens a dialog.
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * requireView throws if the dialog created no view, so a dialog that fails to open fails the
     * test here.
     */
    private fun open(dialog: DialogFragment): View {
        dialog.show(host.childFragmentManager, "dialog")
        idle()
        return dialog.requireView()
    }

    /**
     * The !! fails the test if the id is not in this view; idling then lets the callback and any
     * dismissal run.
     */
    private fun View.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        idle()
    }

    /**
     * Throws ClassCastException when the latest shown dialog is of another type.
     */
    private fun latestAlert(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        idle()
    }

    @Test
    fun confirmationDialogClosesOnlyWhenTheListenerSaysSo() {
        val dialog = ConfirmationDialog()
        val view = open(dialog)
        // With answer false the keep button records ok but the dialog stays added; with answer
        // true try again records tryAgain and the dialog closes.
        host.answer = false
        view.click(R.id.txt_keep)
        assertTrue(dialog.isAdded)
        host.answer = true
        view.click(R.id.txt_try_again)
        assertEquals(listOf("ok", "tryAgain"), host.calls)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun blurSheetContinueResetsTheCountAndTryAgainLowersTheGalleryCounter() {
        // Continue takes blurDialogCount from 2 to 0, and try again takes galleryCounter from 5 to
        // 4.
        Preferences(application).blurDialogCount = 2
        Preferences(application).galleryCounter = 5
        open(BlurAlertDialog()).click(R.id.ok_button)
        assertEquals(0, Preferences(application).blurDialogCount)
        open(BlurAlertDialog()).click(R.id.try_again)
        assertEquals(listOf("ok", "tryAgain"), host.calls)
        assertEquals(4, Preferences(application).galleryCounter)
    }

    @Test
    fun alertOpensWithoutAPrimaryColor() {
        // A null primaryColor must not stop the alert from showing.
        TortavikLensHelper.settings.primaryColor = null
        DialogsHelper.showAlert(activity, "Title", "Message")
        idle()
        assertTrue(latestAlert().isShowing)
    }

    @Test
    fun blurAlertButtonsCallTheGivenListener() {
        // Off switches the blur dialog from the sheet to an AlertDialog, whose buttons report to
        // the listener passed to show.
        TortavikLensHelper.settings.alertSheetStyleIsOn = false
        BlurAlertDialog().show(activity, host.childFragmentManager, "blur", host)
        latestAlert().click(DialogInterface.BUTTON_POSITIVE)
        BlurAlertDialog().show(activity, host.childFragmentManager, "blur", host)
        latestAlert().click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("ok", "tryAgain"), host.calls)
    }

    @Test
    fun backCheckButtonsCallBackAndARequiredBackHidesCancel() {
        open(BackCheckDialog()).click(R.id.yes_button)
        open(BackCheckDialog()).click(R.id.no_button)
        assertEquals(listOf("capture", "cancel"), host.calls)

        // A required back hides the no button and stops the dialog from being cancelled.
        TortavikLensHelper.settings.checksBackIsRequired = true
        val dialog = BackCheckDialog()
        assertEquals(View.GONE, open(dialog).findViewById<View>(R.id.no_button)!!.visibility)
        assertFalse(shadowOf(dialog.requireDialog()).isCancelable)
    }

    @Test
    fun documentDetectedButtonsCallBackAndContinueCanBeWithheld() {
        open(DocumentDetectedDialogFragment()).click(R.id.ok_button)
        open(DocumentDetectedDialogFragment()).click(R.id.try_again)
        assertEquals(listOf("ok", "tryAgain"), host.calls)

        // Set before open, so the dialog builds its view with continue hidden and cannot be
        // cancelled.
        val dialog = DocumentDetectedDialogFragment().apply { setAllowSubmitUndetectedDocsIsOn(false) }
        assertEquals(View.GONE, open(dialog).findViewById<View>(R.id.ok_button)!!.visibility)
        assertFalse(dialog.isCancelable)
    }

    @Test
    fun glareSheetAndAlertButtonsCallBack() {
        open(GlareDetectedDialogFragment()).click(R.id.ok_button)
        open(GlareDetectedDialogFragment()).click(R.id.try_again)
        // The first two calls come from the sheet and the last two from the alert, so the list
        // holds four entries.
        TortavikLensHelper.settings.alertSheetStyleIsOn = false
        GlareDetectedDialogFragment().show(activity, host.childFragmentManager, "glare", host)
        latestAlert().click(DialogInterface.BUTTON_POSITIVE)
        GlareDetectedDialogFragment().show(activity, host.childFragmentManager, "glare", host)
        latestAlert().click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("ok", "tryAgain", "ok", "tryAgain"), host.calls)
    }

    @Test
    fun imageSizeButtonsCallBackAndKeepNeedsLowQualityAllowed() {
        open(ImageSizeDialog()).click(R.id.txt_keep)
        open(ImageSizeDialog()).click(R.id.txt_try_again)
        TortavikLensHelper.settings.alertSheetStyleIsOn = false
        ImageSizeDialog().show(activity, host.childFragmentManager, "size", host)
        latestAlert().click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("ok", "tryAgain", "ok"), host.calls)

        // The setting stays off from above, so it is turned back on to open the sheet again.
        TortavikLensHelper.settings.alertSheetStyleIsOn = true
        TortavikLensHelper.settings.allowSubmitLowQualityDocsIsOn = false
        assertEquals(View.GONE, open(ImageSizeDialog()).findViewById<View>(R.id.txt_keep)!!.visibility)
    }

    @Test
    fun lcdOffersOnlyTryAgain() {
        val dialog = LcdDetectedDialog()
        open(dialog).click(R.id.try_again)
        assertFalse(dialog.isCancelable)
        TortavikLensHelper.settings.alertSheetStyleIsOn = false
        LcdDetectedDialog().show(activity, host.childFragmentManager, "lcd", host)
        val alert = latestAlert()
        // The alert's positive button is hidden, so only try again is offered.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        alert.click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("tryAgain", "tryAgain"), host.calls)
    }

    @Test
    fun multipleUploadSheetAnswersTheActivityAndTheAlertTheGivenListener() {
        // The sheet answers HostActivity, so host.calls stays empty until the alert, which answers
        // the listener given to show.
        open(MultipleUploadDialog()).click(R.id.yes)
        open(MultipleUploadDialog()).click(R.id.no)
        assertEquals(listOf("yes", "no"), activity.calls)
        TortavikLensHelper.settings.alertSheetStyleIsOn = false
        MultipleUploadDialog().show(activity, host.childFragmentManager, "multi", host)
        latestAlert().click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("no"), host.calls)
    }

    @Test
    fun fingerCropTipClosesOnOk() {
        val dialog = FingerCropAlertDialogFragment()
        // Ok alone must remove the tip from its fragment manager.
        open(dialog).click(R.id.txt_ok)
        assertFalse(dialog.isAdded)
    }
}
