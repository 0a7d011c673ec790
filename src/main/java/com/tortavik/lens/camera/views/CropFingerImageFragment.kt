/*
 * Lets the user mark a region of a saved photo with a finger and then refine and save the crop
 * over the same file. The file name and a position come in as arguments; the image is decoded into
 * an ImageView, and a drawing view is sized to the image's on-screen rectangle so that the drawn
 * rectangle lines up with the picture. When the drawing view reports a rectangle, it is scaled
 * back to bitmap pixels and handed to a crop view. The save button takes the cropped bitmap from
 * that view and asks for confirmation. On OK the crop is written back as JPEG and the confirm
 * screen opens for the same position.
 */
package com.tortavik.lens.camera.views

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.tortavik.lens.R
import com.tortavik.lens.camera.dialogs.ConfirmationDialog
import com.tortavik.lens.camera.dialogs.ConfirmationDialog.ConfirmationListener
import com.tortavik.lens.camera.dialogs.FingerCropAlertDialogFragment
import com.tortavik.lens.camera.extensions.isNightModeActive
import com.tortavik.lens.customviews.contentFragment.BaseContentHolderActivity
import com.tortavik.lens.customviews.contentFragment.BaseContentFragment
import com.tortavik.lens.customviews.fingercropview.CropReadyListener
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.databinding.FragmentFingerCropLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.ColorHelper
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.ViewHelper
import com.tortavik.lens.helpers.preferences.Preferences
import unnamed.FontHelper
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

internal class CropFingerImageFragment : BaseContentFragment(),
    CropReadyListener,
    ConfirmationListener {

    override fun getTitleStringId(): Int {
        return R.string.tortavik_lens_title_crop
    }

    /**
     * Any back press, soft or hardware, is consumed (returns true) and opens the confirm screen
     * for the stored position instead of popping this fragment; nothing happens beyond consuming
     * it when cropPosition is null.
     */
    override fun onBack(soft: Boolean): Boolean {
        cropPosition?.let { startFragment(
            ConfirmCropFragment.createConfirmCropFragment(it),
            AnimationsHelper.APPEAR_FROM_LEFT) }
        return true
    }

    private lateinit var binding: FragmentFingerCropLensBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // cropPosition is null only when there are no arguments; getInt returns 0 if "pos" is
        // missing from an existing bundle. imageFile stays null without a context or file name,
        // which makes loadBitmap send the user back.
        context?.let {
            val imageFileName = arguments?.getString("file")
            imageFile = if (imageFileName != null) FilesHelper.getFileByName(it, imageFileName) else null
            cropPosition = arguments?.getInt("pos")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_reset -> {
                resetCrop()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.menu_crop, menu)

        // Tints the navigation icon and every menu icon with the toolbar icon color for the
        // current day or night theme; if the setting does not parse to a color, the icons keep
        // their own colors.
        val colorFilter: ColorFilter?
        val colorString: String?
        val color: Int?
        val useNightMode = requireContext().isNightModeActive()

        if (useNightMode) {
            colorString = TortavikLensHelper.settings.toolbarIconsDarkColor
        } else {
            colorString = TortavikLensHelper.settings.toolbarIconsColor
        }
        color = ColorHelper.colorFromString(colorString)

        if (color != null) {
            colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                color,
                BlendModeCompat.SRC_ATOP
            )
            val drawable = binding.topAppBar.navigationIcon
            // mutate gives this toolbar its own drawable state, so the color filter does not
            // spread to other users of the same icon resource.
            drawable?.mutate()
            binding.topAppBar.navigationIcon?.colorFilter = colorFilter

            val nbItems: Int = menu.size()
            for (i in 0 until nbItems) {
                val menuItem = menu.getItem(i)
                val mutate = menuItem.icon
                if (mutate != null) {
                    mutate?.mutate()
                    mutate?.setColorFilter(colorFilter)
                }
            }
        }
    }

    private var imageFile: File? = null

    /**
     * Pixel size of the decoded bitmap, set by loadBitmap; onCropReady later overwrites it with
     * the size of the chosen region.
     */
    private var bitmapWidth = 0
    private var bitmapHeight = 0
    private var bitmap: Bitmap? = null
    /**
     * Ratio of displayed image width to bitmap width; onCropReady divides the drawn rectangle by
     * it to get bitmap pixels.
     */
    private var cropScale = 1.0
    /**
     * Position passed on to ConfirmCropFragment on every exit path from this screen.
     */
    private var cropPosition: Int? = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFingerCropLensBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        logCropScreenShown()

        loadBitmap()
        sizeCropView()
        applyCustomFont()
        showCropGuide()
        setupSubmitButton()

        // Sizes the crop view again half a second later; the first call runs straight after view
        // creation, and this second pass reads the image matrix once layout has had time to fit
        // the image.
        Handler(Looper.getMainLooper()).postDelayed({
            sizeCropViewOnBack()
        }, 500L)
    }

    private fun setupSubmitButton() {
        binding.btnSave.setOnClickListener {
            cropAndConfirm(it)
        }

        // Button height, side margins and vertical margins come from dp values in the library
        // settings and are converted to pixels for the current screen.
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dpToPx(requireContext(), TortavikLensHelper.settings.buttonHeight))
        layoutParams.setMargins(
            ViewHelper.dpToPx(requireContext(), TortavikLensHelper.settings.buttonHorizontalPadding),
            ViewHelper.dpToPx(requireContext(), TortavikLensHelper.settings.buttonTopPadding),
            ViewHelper.dpToPx(requireContext(), TortavikLensHelper.settings.buttonHorizontalPadding),
            ViewHelper.dpToPx(requireContext(), TortavikLensHelper.settings.buttonTopPadding)
        )
        binding.btnSave.layoutParams = layoutParams
        binding.btnSave.textSize = TortavikLensHelper.settings.buttonFontSize.toFloat()
        binding.btnSave.typeface = FontHelper.getButtonTypeface()
        binding.btnSave.setTextColor(ThemeHelper.getSubmitButtonFontColor(requireContext()))

        // The layout must give the button a GradientDrawable background, otherwise this cast
        // throws; the corner radius, fill and optional 2dp border are then set on it.
        val backgroundDrawable = binding.btnSave.background as GradientDrawable
        backgroundDrawable.cornerRadius = ViewHelper.dpToPx(requireContext(), TortavikLensHelper.settings.submitButtonCornerRadius).toFloat()
        backgroundDrawable.setColor(ThemeHelper.getSubmitButtonBackgroundColor(requireContext()))
        val borderColor = ColorHelper.colorFromString(TortavikLensHelper.settings.submitButtonBorderColor)
        borderColor?.let {
            backgroundDrawable.setStroke(ViewHelper.dpToPx(requireContext(), 2), it)
        }
    }

    private fun sizeCropViewOnBack() {
        sizeCropView()
    }

    private fun setupToolbar() {
        (activity as BaseContentHolderActivity).setSupportActionBar(binding.topAppBar)
        binding.topAppBar.setNavigationIcon(R.drawable.ic_tortavik_lens_close)
        binding.topAppBar.setNavigationOnClickListener { goBackOnClick(it) }

        activity?.let {
            ThemeHelper.setSecondaryColorToStatusBar(it)
            ThemeHelper.setSecondaryColorToMaterialToolbar(it)
        }
    }

    private fun sizeCropViewAction() {
        sizeCropView()
    }

    private fun applyCustomFont() {
        FontHelper.applyCustomFont(binding.root, null)
    }

    /**
     * Makes the finger drawing view exactly the size of the image as it is drawn on screen and
     * centers it, so its coordinates start at the image's top-left corner. Does nothing if the
     * activity is gone.
     */
    private fun sizeCropView() {
        val displayMetrics = activity?.applicationContext?.resources?.displayMetrics
        displayMetrics?.let {
            binding.paintCropView.init(it)
            binding.paintCropView.visibility = View.VISIBLE
            val imgRect = getImageDisplayRect(binding.imageView)
            val imageWidth = imgRect.width().toInt()
            val imageHeight = imgRect.height().toInt()

            val params = binding.paintCropView.layoutParams as FrameLayout.LayoutParams
            params.width = imageWidth
            params.height = imageHeight

            // Example: a 4000-pixel-wide bitmap shown 1000 pixels wide gives cropScale 0.25.
            cropScale = imageWidth.toDouble() / bitmapWidth
            LogHelper.d(LOG_TAG, "image width: $imageWidth")
            LogHelper.d(LOG_TAG, "image height: $imageHeight")

            params.gravity = Gravity.CENTER
            binding.paintCropView.layoutParams = params
            binding.paintCropView.setMListener(this)
        }
    }

    /**
     * Decodes imageFile into both the ImageView and the bitmap field and restores bitmapWidth and
     * bitmapHeight to the full image size. A missing file or any failure sends the user back.
     */
    private fun loadBitmap() {
        try {
            if (imageFile != null) {
                // If decoding fails and returns null, reading width throws and the catch below
                // sends the user back.
                val bitmap = BitmapFactory.decodeFile(imageFile?.absolutePath)
                this.bitmapWidth = bitmap.width
                this.bitmapHeight = bitmap.height
                binding.imageView.setImageBitmap(bitmap)
                this.bitmap = bitmap
                LogHelper.d(LOG_TAG, "result bitmap width: ${this.bitmap?.width}")
                LogHelper.d(LOG_TAG, "result bitmap height: ${this.bitmap?.height}")
            } else {
                LogHelper.d(LOG_TAG, "File was not created")
                back()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            back()
        }
    }

    private fun goBackOnClick(view: View) {
        onBack(true)
    }

    /**
     * Maps the drawable bounds through the ImageView's image matrix, giving the rectangle the
     * picture occupies inside the view; an empty rectangle when no drawable is set.
     */
    private fun getImageDisplayRect(imageView: ImageView): RectF {
        val rect = RectF()
        val drawable = imageView.drawable ?: return rect
        val matrix = imageView.imageMatrix
        matrix.mapRect(rect, RectF(drawable.bounds))
        return rect
    }

    /**
     * Replaces the bitmap field with the crop view's result, so onOkClicked saves only the cropped
     * region.
     */
    private fun cropAndConfirm(view: View) {
        bitmap = binding.cropImageView.getCroppedImage()
        showCropConfirmDialog()
    }

    /**
     * Called by the drawing view with a rectangle in its own on-screen pixels. Converts it to
     * bitmap pixels, keeps it inside the bitmap and opens the crop view on the full bitmap with
     * that rectangle preselected.
     */
    override fun onCropReady(rect: Rect) {
        try {
            LogHelper.d(LOG_TAG, "Scale: $cropScale")
            LogHelper.d(LOG_TAG, "Rect width: ${rect.width()}")
            LogHelper.d(LOG_TAG, "Rect height: ${rect.height()}")
            LogHelper.d(LOG_TAG, "Rect X center: ${rect.centerX()}")
            LogHelper.d(LOG_TAG, "Rect Y center: ${rect.centerY()}")

            // Dividing by cropScale scales up: with cropScale 0.25, a rectangle at left 100 and
            // 500 wide becomes left 400 and 2000 wide in the bitmap.
            var newXLeft = (rect.left.toFloat() / cropScale).toInt()
            var newYTop = (rect.top.toFloat() / cropScale).toInt()
            var newWidth = (rect.width().toFloat() / cropScale).toInt()
            var newHeight = (rect.height().toFloat() / cropScale).toInt()

            if (newXLeft < 0) newXLeft = 0
            if (newYTop < 0) newYTop = 0
            // Keeps the top-left corner at least one pixel inside the bitmap even if the finger
            // went past its right or bottom edge.
            if (newXLeft >= bitmapWidth) newXLeft = bitmapWidth - 1
            if (newYTop >= bitmapHeight) newYTop = bitmapHeight - 1

            // Trims the size so the rectangle ends at the bitmap edge: left 3000 and width 2000 on
            // a 4000-wide bitmap becomes width 1000.
            if (newXLeft + newWidth > bitmapWidth) newWidth = bitmapWidth - newXLeft
            if (newYTop + newHeight > bitmapHeight) newHeight = bitmapHeight - newYTop

            LogHelper.d(LOG_TAG, "Original Width bitmap: ${bitmapWidth}")
            LogHelper.d(LOG_TAG, "Original Height bitmap: ${bitmapHeight}")
            LogHelper.d(LOG_TAG, "Rect Width scaled: $newWidth")
            LogHelper.d(LOG_TAG, "Rect Height scaled: $newHeight")
            LogHelper.d(LOG_TAG, "X left rect scaled: ${newXLeft}")
            LogHelper.d(LOG_TAG, "Y top rect scaled: ${newYTop}")

            // From here on these fields hold the region size until loadBitmap runs again, which is
            // why resetCrop and onTryAgainClicked reload before resizing.
            bitmapWidth = newWidth
            bitmapHeight = newHeight

            val newRect = Rect(newXLeft, newYTop, newXLeft + newWidth, newYTop + newHeight)

            LogHelper.d(LOG_TAG, "left rect scaled: ${newRect.left}")
            LogHelper.d(LOG_TAG, "top rect scaled: ${newRect.top}")
            LogHelper.d(LOG_TAG, "right rect scaled: ${newRect.right}")
            LogHelper.d(LOG_TAG, "bottom rect scaled: ${newRect.bottom}")

            binding.imageView.visibility = View.GONE
            binding.paintCropView.visibility = View.GONE
            // The crop view gets the full bitmap, not a cut copy, so the user can still move the
            // edges beyond the drawn region.
            binding.cropImageView.setImageBitmap(bitmap)
            binding.cropImageView.cropRect = newRect
            binding.cropImageView.visibility = View.VISIBLE
        } catch (e: Exception) {
            cropPosition?.let { startFragment(
                ConfirmCropFragment.createConfirmCropFragment(it),
                AnimationsHelper.APPEAR_FROM_LEFT) }
        }
    }

    override fun hasFab(): Boolean {
        return false
    }

    /**
     * loadBitmap must run before sizeCropView, so that cropScale is computed against the full
     * bitmap width rather than the last crop size.
     */
    private fun resetCrop() {
        binding.imageView.visibility = View.VISIBLE
        binding.paintCropView.visibility = View.VISIBLE
        binding.cropImageView.visibility = View.GONE

        loadBitmap()
        sizeCropView()
    }

    private fun showCropGuide() {
        context?.let {
            val preferences = Preferences(it)
            var timesShown = preferences.getCropToastCount()
            // The finger crop guide appears only while the stored count is below 2, so at most on
            // the first two visits; the count is saved before the dialog is shown.
            if (timesShown < 2) {
                AnalyticsHelper.log(AnalyticsEvent.FINGER_CROP_GUIDE_SHOW, it)

                timesShown++
                preferences.setCropToastCount(timesShown)

                FingerCropAlertDialogFragment()
                    .show(childFragmentManager, "crop_confirm_tag")
            }
        }
    }

    private fun showCropConfirmDialog() {
        ConfirmationDialog().show(childFragmentManager, "crop_confirm_tag")
    }

    /**
     * Returns to the finger drawing step with the image reloaded; the drawing view is resized
     * after a delay because the ImageView has just become visible again and needs a layout pass.
     */
    override fun onTryAgainClicked(): Boolean {
        binding.imageView.visibility = View.VISIBLE
        binding.cropImageView.visibility = View.GONE
        loadBitmap()

        Handler(Looper.getMainLooper()).postDelayed({
            sizeCropViewAction()
        }, 500L)
        return true
    }

    /**
     * Writes the cropped bitmap over the original image file, then frees its pixels and opens the
     * confirm screen. A FileNotFoundException is only printed, and navigation still happens.
     */
    override fun onOkClicked(): Boolean {
        try {
            bitmap?.let {
                val fileOutputStream = FileOutputStream(imageFile!!)
                // JPEG at quality 100 replaces the file's contents, so the uncropped image is no
                // longer on disk after this.
                it.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // After recycle the bitmap field can no longer be drawn; loadBitmap must run before any
        // further use.
        bitmap?.recycle()

        cropPosition?.let { startFragment(
            ConfirmCropFragment.createConfirmCropFragment(it),
            AnimationsHelper.APPEAR_FROM_LEFT) }
        return true
    }

    companion object {
        private const val LOG_TAG = "CropFingerImageFragment"

        // newInstance constructor for creating fragment with arguments
        fun createCropFingerImageFragment(fileName: String, pos: Int): BaseContentFragment {
            val cropImageFragment = CropFingerImageFragment()
            val args = Bundle()
            args.putString("file", fileName)
            args.putInt("pos", pos)
            cropImageFragment.arguments = args
            return cropImageFragment
        }
    }

    private fun logCropScreenShown() {
        val context = context

        // Logs both the crop-specific event and a generic screen event tagged with type "crop".
        AnalyticsHelper.log(AnalyticsEvent.FINGER_CROP_SHOW, context)
        AnalyticsHelper.log(AnalyticsEvent.SCREEN_SHOW, context, AnalyticsParams.TYPE, "crop")
    }
}
