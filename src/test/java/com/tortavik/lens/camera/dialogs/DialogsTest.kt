package com.tortavik.lens.camera.dialogs

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.tortavik.lens.R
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

/** Records each listener call; every callback answers [answer]. */
internal class HostFragment : Fragment(),
    ConfirmationDialog.ConfirmationListener {
    val calls = mutableListOf<String>()
    var answer = true
    private fun call(name: String): Boolean = answer.also { calls.add(name) }
    override fun onOkClicked() = call("ok")
    override fun onTryAgainClicked() = call("tryAgain")
}

internal class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_TortavikLens)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
    }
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
        TortavikLensHelper.preferences = Preferences(application)
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host = HostFragment()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(dialog: DialogFragment): View {
        dialog.show(host.childFragmentManager, "dialog")
        idle()
        return dialog.requireView()
    }

    private fun View.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        idle()
    }

    @Test
    fun confirmationDialogClosesOnlyWhenTheListenerSaysSo() {
        val dialog = ConfirmationDialog()
        val view = open(dialog)
        host.answer = false
        view.click(R.id.txt_keep)
        assertTrue(dialog.isAdded)
        host.answer = true
        view.click(R.id.txt_try_again)
        assertEquals(listOf("ok", "tryAgain"), host.calls)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun fingerCropTipClosesOnOk() {
        val dialog = FingerCropAlertDialogFragment()
        open(dialog).click(R.id.txt_ok)
        assertFalse(dialog.isAdded)
    }
}
