/*
 * Renders the crop confirmation sheet and the settings sheet layout into bitmaps and checks their
 * pixels. setUp resets the shared TortavikLensHelper application and settings, then starts
 * HostActivity from DialogsTest.kt, which carries the library theme. save lays a view out at full
 * screen width and its natural height, draws it, writes the PNG and returns the bitmap, so a test
 * can sample pixels afterwards. left and top turn a child's position into bitmap coordinates for
 * that sampling.
 */
package com.tortavik.lens.camera.dialogs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.tortavik.lens.R
import com.tortavik.lens.databinding.SettingsBottomSheetBinding
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import java.io.File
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
 * Renders the crop confirmation sheet and the settings sheet layout with real pixels into
 * target/screenshots/. Runs in its own sandbox and touches no native detector.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DialogScreenshotTest {
    private lateinit var activity: HostActivity

    @Before
    fun setUp() {
        TortavikLensHelper.application = RuntimeEnvironment.getApplication()
        TortavikLensHelper.settings = TortavikLensSettings()
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    }

    private fun save(view: View, name: String): Bitmap {
        // At w360dp and xhdpi (density 2) this is 720 px; EXACTLY pins the width while UNSPECIFIED
        // lets the height grow to fit the content.
        val width = activity.resources.displayMetrics.widthPixels
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png")
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 0)
        return bitmap
    }

    @Test
    fun confirmationSheetRendersReadableTextAndButtons() {
        val dialog = ConfirmationDialog()
        dialog.show(activity.supportFragmentManager, "dialog")
        // show only schedules the fragment transaction; idling the main looper runs it, so
        // requireView finds the created view.
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()
        val bitmap = save(view, "confirmation_dialog")
        // The message and the filled button's label stand out from the pixels right behind them.
        for (id in listOf(R.id.title_text, R.id.txt_keep)) {
            val text = view.findViewById<TextView>(id)!!
            // Samples three pixels in from the text view's right edge at half its height;
            // compositing over white makes a translucent pixel opaque, which calculateContrast
            // requires of its background.
            val behind = ColorUtils.compositeColors(bitmap.getPixel(left(text, view) + text.width - 3, top(text, view) + text.height / 2), Color.WHITE)
            assertTrue(ColorUtils.calculateContrast(text.currentTextColor, behind) >= 3.0)
        }
    }

    /**
     * Adds each parent's left offset until root is reached: a view at left 16 inside a row at left
     * 24 lands at x 40. child must lie under root, or the walk reaches a non-View parent and the
     * cast fails.
     */
    private fun left(child: View, root: View): Int =
        if (child === root) 0 else child.left + left(child.parent as View, root)

    private fun top(child: View, root: View): Int =
        if (child === root) 0 else child.top + top(child.parent as View, root)

    @Test
    fun settingsSheetLayoutRenders() {
        // Inflated with no parent, so only save measures and lays out this layout.
        val binding = SettingsBottomSheetBinding.inflate(activity.layoutInflater, null, false)
        val bitmap = save(binding.root, "settings_bottom_sheet")
        assertTrue(bitmap.height > 0)
    }
}
