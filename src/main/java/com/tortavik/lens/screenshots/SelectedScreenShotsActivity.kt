/*
 * Lets the user pick several images, stacks each in its own vertical-only crop view inside a
 * scrolling container, then draws the whole container into one bitmap and sends it to
 * ImageProcessor on a background HandlerThread. Index i means the same image in bitmaps, cropRects
 * and the container's children, because all three are filled together in checkScreenshotsSelected.
 * selectedPosition is -1 when no crop is open; otherwise it marks the view being cropped, and the
 * toolbar switches between the screenshots menu and the crop-confirm menu to match. When
 * processing finishes, the output paths go into a freshly reset session, the upload service starts
 * and the activity finishes with RESULT_OK.
 */
package com.tortavik.lens.screenshots

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import androidx.fragment.app.FragmentActivity
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.tortavik.lens.R
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.databinding.SelectedScreenshotsBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.BoxCanvasView
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.ImageProcessorListener
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.opencv.ImageProcessor
import com.tortavik.lens.opencv.ImageProcessorParams
import com.tortavik.lens.service.UploadDocumentsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.FileNotFoundException

class SelectedScreenShotsActivity : AppCompatActivity() {

    private lateinit var binding: SelectedScreenshotsBinding
    /**
     * Holds the decoded images at their original size. Views show scaled copies, so a crop can
     * always restart from the full image.
     */
    private val bitmaps = mutableListOf<Bitmap>()
    /**
     * Stays null for a position until a crop is confirmed there; the saved rectangle is restored
     * when that view is opened for cropping again.
     */
    private var cropRects: MutableList<Rect?> = mutableListOf()
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * -1 means no crop is in progress; any other value is the index of the view being cropped.
     */
    private var selectedPosition = -1

    /**
     * Initializes the Activity and sets up the layout
     *
     * @param savedInstanceState The saved instance state Bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectedScreenshotsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Clearing the fullscreen flag brings back the status bar, which the next call colours.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        ThemeHelper.setSecondaryColorToStatusBar(this)
        setupToolbar()
        // The picker is registered here because registerForActivityResult must be called before
        // the activity reaches STARTED.
        launchImagePicker()
    }

    /**
     * Inflates the options menu for the toolbar
     *
     * @param menu The menu to inflate.
     * @return True to display the menu, false otherwise.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The entries are inflated into the toolbar's own menu rather than the menu argument;
        // returning true lets the menu show.
        showScreenshotsMenu()
        return true
    }

    /**
     * Called when the activity is destroyed
     */
    override fun onDestroy() {
        // Cancel the coroutine scope when the activity is destroyed
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Called when a menu item is selected
     *
     * @param item The selected menu item.
     * @return True if the event was handled, otherwise false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_stitch_screenshots -> {
                stitchScreenshots()
            }

            R.id.menu_confirm_crop -> {
                applyCrop()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Resets the session by dropping any existing session and starting a new one
     */
    private fun resetSession() {
        // Dropping any earlier session keeps the stitched image in a session of its own, and
        // startUploadService reads the first document of that session.
        if (SessionHelper.hasSession()) {
            SessionHelper.dropSession()
        }
        SessionHelper.startNewSession()
    }

    /**
     * Stitches selected screenshots into a single image
     */
    private fun stitchScreenshots() {
        // With no images loaded, the tap does nothing and the screen stays as it is.
        if (bitmaps.isEmpty()) return
        binding.scrollView.visibility = View.GONE
        binding.toolbar.visibility = View.GONE
        // The spinner stays up until hideProgress fades it out, on either success or error.
        binding.progress.visibility = View.VISIBLE

        // Reset the session before processing
        resetSession()

        val bitmap = renderStitchedBitmap()
        processBitmap(bitmap)
    }

    /**
     * Renders the stitched bitmap from the content in the scrollView
     *
     * @return The stitched bitmap.
     */
    private fun renderStitchedBitmap(): Bitmap {
        // Get the total width of the content
        val width = binding.container.width
        // The bitmap covers the container's full measured height, including parts scrolled off
        // screen. For example, two 1080x2400 images in a 1080-wide container give a 1080x4800
        // bitmap, and any confirmed crop shrinks that image's share.
        val bitmap = createBitmap(width, binding.container.measuredHeight)
        val canvas = Canvas(bitmap)
        binding.container.draw(canvas)

        return bitmap
    }

    /**
     * Starts the upload service
     */
    private fun startUploadService() {
        val document = SessionHelper.getSessionDocuments()?.first()
        // Upload starts only if the first session document has a session id and at least one file.
        if (document?.sessionId != null && document.files.isNotEmpty()) {
            startForegroundService(UploadDocumentsService.createUploadIntent(this, document, false))
        }
    }

    /**
     * Processes the bitmap
     *
     * @param bitmap The bitmap to process.
     */
    private fun processBitmap(bitmap: Bitmap) {
        // A new worker thread is started for each stitch; ImageProcessor handles the message on
        // this thread's looper.
        val handlerThread = HandlerThread("Selected Screenshots Worker Thread")
        handlerThread.start()
        val activity = this
        val processorListener: ImageProcessorListener = object : ImageProcessorListener {
            override val context: Context get() {
                return activity
            }

            override val activity: FragmentActivity get() {
                return activity
            }

            // Every read builds a new BoxCanvasView, so onRefreshBoxView invalidates a fresh
            // instance.
            override val box: BoxCanvasView get() {
                return BoxCanvasView(activity)
            }

            override fun onRefreshBoxView() {
                box.invalidate()
            }

            // On error the activity closes without setting a result.
            override fun onImageProcessingError() {
                hideProgress()
                LogHelper.d("SelectedScreenShotsActivity", "onPhotoProcessingError")
                finish()
            }

            override fun onImageProcessingFinish(filePath: String, isBlurred: Pair<Boolean, Float>, couldBeBlurry: Boolean, isPerfectBrightness: Boolean, documentDetected: Boolean, meta: JSONObject) {
                // The single-file callback wraps its path and metadata into one-element lists and
                // reuses the list version.
                onImageProcessingFinish(listOf(filePath), isBlurred, couldBeBlurry, isPerfectBrightness, documentDetected, listOf(meta))
            }

            override fun onImageProcessingFinish(filePaths: List<String>, isBlurred: Pair<Boolean, Float>, couldBeBlurry: Boolean, isPerfectBrightness: Boolean, documentDetected: Boolean, listMeta: List<JSONObject>) {
                ExportLogsHelper.appendLog("onPhotoProcessingFinish SelectedScreenShotsActivity", context)
                LogHelper.d("SelectedScreenShotsActivity", "onPhotoProcessingFinish")

                // Hide progress spinner
                hideProgress()

                // Update preferences
                Preferences(context).blurDetected = isBlurred.first
                // Stores the blur flag, blur score and document detection result from this run in
                // preferences.
                Preferences(context).blurScore = isBlurred.second
                Preferences(context).documentDetected = documentDetected

                // Paths and metadata are paired by index, so listMeta must have at least as many
                // entries as filePaths.
                filePaths.indices.forEach { SessionHelper.addToSession(filePaths[it], listMeta[it]) }

                // This runs after the files are added, so startUploadService finds a document with
                // files.
                activity.startUploadService()

                // Set result for activity
                setResult(RESULT_OK)
                finish()
            }
        }
        val imageProcessor: Handler = ImageProcessor(handlerThread.looper, processorListener)
        val message = imageProcessor.obtainMessage()
        // What 3 selects is decided inside ImageProcessor. The bitmap travels in obj, as the
        // params' list of bitmaps.
        message.what = 3
        message.obj = ImageProcessorParams(bitmaps = listOf(bitmap))
        imageProcessor.sendMessage(message)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        ThemeHelper.setSecondaryColorToMaterialToolbar(this, binding.toolbar)

        binding.toolbar.setNavigationIcon(R.drawable.ic_tortavik_lens_close)
        // Closing through the navigation icon finishes without setting a result.
        binding.toolbar.setNavigationOnClickListener { finish() }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
    }

    private fun launchImagePicker() {
        // If the user cancels, GetMultipleContents delivers an empty list and
        // checkScreenshotsSelected adds nothing.
        registerForActivityResult(ActivityResultContracts.GetMultipleContents(), ::checkScreenshotsSelected)
            .launch("image/*")
    }

    private fun checkScreenshotsSelected(uris: List<Uri>) {
        if (uris.isNotEmpty()) {
            bitmaps.clear()
            cropRects.clear()
            // The position comes from the loaded bitmaps, so it matches bitmaps, cropRects and
            // the container children even when a uri fails to load.
            uris.forEach { uri ->
                loadBitmap(uri)?.let { bitmap ->
                    bitmaps.add(bitmap)
                    cropRects.add(null)
                    // The index passed is that of the bitmap just added, which matches the child
                    // index addCropView gives the new view.
                    addCropView(bitmap, bitmaps.size - 1)
                }
            }
        }
    }

    private fun loadBitmap(uri: Uri): Bitmap? {
        val bitmap: Bitmap? = try {
            // decodeStream yields null for data it cannot decode, so that image is skipped. Only
            // FileNotFoundException is caught here.
            contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
        return bitmap
    }

    private fun onClickCropView(cropView: CropImageView, position: Int) {
        // Only one view can be cropped at a time; taps on other views are ignored until the crop
        // is confirmed.
        if (isCropping()) return
        selectedPosition = position
        showCropMenu()
        // The original bitmap is shown again, so the crop restarts from the whole image.
        // selectedPosition is set first so that displayBitmap restores any saved rectangle.
        displayBitmap(bitmaps[position], cropView)
        cropView.isShowCropOverlay = true
        // With scrolling locked, drags move the crop handles instead of the list.
        binding.scrollView.setScrollingEnabled(false)
    }

    private fun isCropping(): Boolean {
        return selectedPosition != -1
    }

    private fun showCropMenu() {
        binding.toolbar.menu.clear()
        menuInflater.inflate(R.menu.menu_confirm_crop, binding.toolbar.menu)
    }

    private fun addCropView(bitmap: Bitmap, position: Int) {
        val cropView = CropImageView(this)

        cropView.isAutoZoomEnabled = false
        cropView.cropShape = CropImageView.CropShape.RECTANGLE_VERTICAL_ONLY

        cropView.setImageCropOptions(
                CropImageOptions(
                        cropShape = CropImageView.CropShape.RECTANGLE_VERTICAL_ONLY,
                        borderCornerColor = getColor(R.color.tortavik_lens_stitch_crop_lines),
                        borderLineColor = getColor(R.color.tortavik_lens_stitch_crop_lines),
                        guidelinesColor = getColor(R.color.tortavik_lens_stitch_crop_lines),
                        backgroundColor = getColor(R.color.tortavik_lens_black_50_transparent),
                        borderLineThickness = 5.0f,
                        borderCornerThickness = 15.0f,
                        guidelinesThickness = 5.0f
                )
        )

        // The overlay stays hidden until the view is tapped.
        cropView.isShowCropOverlay = false
        displayBitmap(bitmap, cropView)
        cropView.setOnClickListener { onClickCropView(cropView, position) }

        // Views are appended in load order, so child index equals position.
        binding.container.addView(cropView)
    }

    private fun applyCrop() {
        // The child at selectedPosition is this crop's view, because children were added in the
        // same order as bitmaps.
        val cropView = binding.container.getChildAt(selectedPosition) as CropImageView
        // The rectangle is saved before cropping so that reopening this view restores it.
        cropRects[selectedPosition] = cropView.cropRect
        // Crop mode ends only if a cropped image comes back; otherwise the overlay, the crop menu
        // and the scroll lock stay in place.
        cropView.getCroppedImage()?.let { bitmap ->
            displayBitmap(bitmap, cropView)
            showScreenshotsMenu()
            selectedPosition = -1
            cropView.isShowCropOverlay = false
            binding.scrollView.setScrollingEnabled(true)
        }
    }

    private fun showScreenshotsMenu() {
        binding.toolbar.menu.clear()
        menuInflater.inflate(R.menu.menu_screenshots, binding.toolbar.menu)
    }

    private fun displayBitmap(bitmap: Bitmap, cropView: CropImageView) {
        val width = binding.container.width
        // The image keeps its aspect ratio at the container's width. For example, a 1080x2400
        // bitmap in a 720-wide container becomes 2400 / 1080 * 720 = 1600 pixels tall.
        val height = (bitmap.height.toFloat() / bitmap.width.toFloat() * width.toFloat()).toInt()
        val scaledBitmap = bitmap.scale(width, height)
        cropView.layoutParams = LinearLayout.LayoutParams(binding.container.width, height)
        cropView.setImageBitmap(scaledBitmap)

        // A saved rectangle is reapplied only while a crop is open for a position that already has
        // one.
        if (selectedPosition != -1 && cropRects[selectedPosition] != null) {
            val cropRect = cropRects[selectedPosition]
            // Apply the saved crop rect after a short delay
            scope.launch {
                // The delay lets the new bitmap and layout settle first. Without it, the cropRect
                // would apply to the old image bounds. The job runs on the main scope, which is
                // cancelled in onDestroy.
                delay(50)
                cropView.cropRect = cropRect
            }
        }
    }

    private fun hideProgress() {
        // The fade runs only if the spinner is showing, so a second call does nothing.
        if (binding.progress.visibility == View.VISIBLE) {
            AnimationsHelper.startFadeOutAnimation(binding.progress, ANIMATION_HIDE_PROGRESS_MS, true)
        }
    }

    companion object {
        private const val ANIMATION_HIDE_PROGRESS_MS = 150L
    }
}
