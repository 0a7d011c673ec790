package com.tortavik.lens.camera.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.PagerSnapHelper
import com.tortavik.lens.R
import com.tortavik.lens.camera.adapter.DocumentImageAdapter
import com.tortavik.lens.camera.listener.DocumentProcessingListener
import com.tortavik.lens.customviews.contentFragment.ContentFragment
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.databinding.FragmentCropConfirmLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.settings.category.CategorySettingsFragment
import com.tortavik.lens.settings.customers.CustomerSelectionFragment
import com.tortavik.lens.settings.notes.NotesFragment
import com.tortavik.lens.settings.tags.TagsFragment
import unnamed.FontHelper

/**
 * The DocumentBrowserFragment's name for this screen's factory.
 */
internal typealias ConfirmCropFragmentFactory = ConfirmCropFragment

/**
 * Review screen of a session: pages through the images of the first session document with a page
 * counter, deletes the shown page, opens the finger crop for it, opens the metadata screens from
 * the floating menu, and submits through the host's DocumentProcessingListener.onSaveDocument.
 */
internal class ConfirmCropFragment : ContentFragment(), DocumentImageAdapter.AdapterCallback {

    /**
     * Set in onCreateView. Valid only while the view exists.
     */
    lateinit var binding: FragmentCropConfirmLensBinding

    /**
     * Index of the shown page; PageScrollListener updates it while the list scrolls.
     */
    var position = 0

    /**
     * Null until the posted list setup runs. Until then, deleting a page does nothing and the
     * counter is not updated.
     */
    private var adapter: DocumentImageAdapter? = null
    private var floatMenuOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A negative request code (the capture, gallery and browser paths pass -1) starts on the
        // first page; the crop screen passes the page it came from.
        position = arguments?.getInt(ARG_REQUEST_CODE, -1)?.coerceAtLeast(0) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCropConfirmLensBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupPages()
        setupFloatMenu()
        setupSubmitButton()
        binding.close.setOnClickListener { deleteShownPage() }
        // No caller offers stitching from this screen; the label keeps its room so submit stays
        // at the end of the bar.
        binding.btnStitch.visibility = View.GONE
        binding.textViewStitch.visibility = View.INVISIBLE
        FontHelper.applyCustomFont(binding.root, null)
        AnalyticsHelper.log(AnalyticsEvent.SCREEN_SHOW, context, AnalyticsParams.TYPE, "submit")
    }

    private fun setupToolbar() {
        holderActivity?.setSupportActionBar(binding.toolbar)
        holderActivity?.supportActionBar?.setDisplayShowTitleEnabled(false)
        binding.toolbar.setNavigationIcon(R.drawable.ic_tortavik_lens_close_black)
        binding.toolbar.setNavigationOnClickListener {
            AnalyticsHelper.log(AnalyticsEvent.SUBMIT_CLOSE, context)
            back()
        }
        activity?.let {
            ThemeHelper.setSecondaryColorToStatusBar(it)
            ThemeHelper.setSecondaryColorToMaterialToolbar(it, binding.toolbar)
        }
    }

    /**
     * The list is built once it has its size, so each page fills it; one fling moves one page.
     */
    private fun setupPages() {
        ThemeHelper.getBackgroundConfirmationScreen(requireContext())?.let { binding.listPhotos.setBackgroundColor(it) }
        binding.listPhotos.layoutManager = LinearLayoutManagerWrapper(requireContext())
        PagerSnapHelper().attachToRecyclerView(binding.listPhotos)
        // Posted so the list has been measured. The view may be destroyed before the post runs,
        // hence the check.
        binding.listPhotos.post {
            if (view == null) return@post
            val metrics = resources.displayMetrics
            // An unmeasured list (size 0) falls back to the display size.
            val height = binding.listPhotos.height.takeIf { it > 0 } ?: metrics.heightPixels
            val width = binding.listPhotos.width.takeIf { it > 0 } ?: metrics.widthPixels
            val pages = DocumentImageAdapter(this, height, width)
            adapter = pages
            binding.listPhotos.adapter = pages
            binding.listPhotos.addOnScrollListener(PageScrollListener(requireContext(), this, pages))
            // Clamps a page passed in to the list. For example, 5 with 3 pages becomes 2, and an
            // empty list gives 0.
            position = position.coerceAtMost((pages.itemCount - 1).coerceAtLeast(0))
            binding.listPhotos.scrollToPosition(position)
            updatePageCounter()
        }
    }

    private fun updatePageCounter() {
        val count = adapter?.itemCount ?: 0
        binding.pageCounter.visibility = if (count > 0) View.VISIBLE else View.GONE
        // The counter shows 1-based values: position 0 of 3 pages reads as 1 and 3.
        binding.pageCounter.text = getString(R.string.tortavik_lens_page_counter, position + 1, count)
    }

    /**
     * Removes the shown page from the session (file and meta together). With no page left the
     * session is dropped and the screen is left.
     */
    private fun deleteShownPage() {
        val pages = adapter ?: return
        // A position at or past the end matches no page, so nothing is deleted.
        if (position >= pages.itemCount) return
        AnalyticsHelper.log(AnalyticsEvent.SUBMIT_DOCUMENT_REMOVE, context, AnalyticsParams.INDEX, position.toString())
        // The adapter's list is the session's file list, so only the meta entry is removed here.
        SessionHelper.getSessionDocuments()?.first()?.meta?.let { if (it.size > position) it.removeAt(position) }
        pages.delete(position)
        // Deleting the last page ends the session instead of leaving an empty review screen.
        if (pages.itemCount == 0) {
            SessionHelper.dropSession()
            back()
            return
        }
        // Deleting the final page moves back one. For example, 3 pages at index 2 become 2 pages
        // at index 1.
        position = position.coerceAtMost(pages.itemCount - 1)
        updatePageCounter()
        // Rebuilding the menu also refreshes the counter through onCreateOptionsMenu.
        activity?.invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first, so rebuilding the menu on each page change does not add the crop item
        // twice.
        menu.clear()
        if (TortavikLensHelper.settings.manualCropIsOn) {
            inflater.inflate(R.menu.menu_confirm_crop, menu)
        }
        // PageScrollListener invalidates the menu on each page change, so the counter follows.
        if (adapter != null) updatePageCounter()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_confirm_crop) {
            // An empty name opens no crop screen, but the item still counts as handled.
            val fileName = adapter?.getItemByPosition(position).orEmpty()
            if (fileName.isNotEmpty()) {
                AnalyticsHelper.log(AnalyticsEvent.SUBMIT_DOCUMENT_CROP, context)
                startFragment(
                    CropFingerImageFragment.createCropFingerImageFragment(fileName, position),
                    AnimationsHelper.APPEAR_FROM_RIGHT
                )
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each row shows when its preference is on and the settings hold something to choose from.
     * The add button opens and closes the rows; it is hidden when no row can show.
     */
    private fun setupFloatMenu() {
        val preferences = Preferences(requireContext())
        val settings = TortavikLensHelper.settings
        val rows = listOf(
            binding.lyCategory to (preferences.collectCategory && !settings.categoriesList.isNullOrEmpty()),
            binding.lyProject to (preferences.collectProjectCustomer && !settings.customers.isNullOrEmpty()),
            binding.lyTag to (preferences.collectTag && !settings.coreTags.isNullOrEmpty()),
            binding.lyExtraData to (preferences.collectNotes || preferences.collectExternalId),
        )
        // Only these rows are shown and hidden by the add button. An unavailable row keeps its
        // layout visibility.
        val availableRows = rows.filter { it.second }.map { it.first }
        // A view made again (back from a metadata screen) starts with the rows closed.
        floatMenuOpen = false
        // No cost code screen exists, so its row never shows.
        binding.lyCostCodes.visibility = View.GONE
        // With no row to show, the whole float menu, including the add button, is hidden.
        binding.rlFloatMenu.visibility = if (availableRows.isEmpty()) View.GONE else View.VISIBLE
        binding.fbAdd.setOnClickListener {
            floatMenuOpen = !floatMenuOpen
            AnalyticsHelper.log(if (floatMenuOpen) AnalyticsEvent.UPFRONT_EXPAND else AnalyticsEvent.UPFRONT_COLLAPSE, context)
            val visibility = if (floatMenuOpen) View.VISIBLE else View.GONE
            availableRows.forEach { it.visibility = visibility }
            // The submit row opens and closes together with the metadata rows.
            binding.lySubmit.visibility = visibility
        }
        binding.fbCategory.setOnClickListener { openMetadataScreen(CategorySettingsFragment.create(), AnalyticsEvent.UPFRONT_ADD_CATEGORY) }
        binding.fbProject.setOnClickListener { openMetadataScreen(CustomerSelectionFragment.create(), AnalyticsEvent.UPFRONT_ADD_CUSTOMER) }
        binding.fbTag.setOnClickListener { openMetadataScreen(TagsFragment.create(), AnalyticsEvent.UPFRONT_ADD_TAG) }
        binding.fbExtraData.setOnClickListener { openMetadataScreen(NotesFragment.create(), AnalyticsEvent.UPFRONT_ADD_NOTES) }
        binding.fbSubmit.setOnClickListener { submit() }
    }

    /**
     * The metadata screens leave through back(), so they go on the back stack: back returns to
     * this screen instead of closing the activity.
     */
    private fun openMetadataScreen(fragment: Fragment, event: AnalyticsEvent) {
        // Without a holder there is no view to replace, so nothing opens.
        val holder = holderActivity ?: return
        AnalyticsHelper.log(event, context)
        val transition = AnimationsHelper.APPEAR_FROM_RIGHT
        // Goes through parentFragmentManager with a back stack entry, unlike startFragment, which
        // adds none.
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(transition.enter, transition.exit, transition.popEnter, transition.popExit)
            .replace(holder.getFragmentHolderViewId(), fragment)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    private fun setupSubmitButton() {
        val context = requireContext()
        binding.btnSubmit.setTextColor(ThemeHelper.getSubmitButtonFontColor(context))
        binding.btnSubmit.setBackgroundColor(ThemeHelper.getSubmitButtonBackgroundColor(context))
        binding.btnSubmit.typeface = FontHelper.getButtonTypeface()
        binding.btnSubmit.setOnClickListener { submit() }
    }

    private fun submit() {
        // Counts the images of the first session document. With no session the count is 0 and
        // submitting does nothing.
        val images = SessionHelper.getSessionDocuments()?.first()?.sessionSize ?: 0
        if (images == 0) return
        AnalyticsHelper.log(AnalyticsEvent.SUBMIT_PACKAGE_SUBMITTED, context, AnalyticsParams.IMAGES_COUNT, images.toString())
        (activity as? DocumentProcessingListener)?.onSaveDocument()
    }

    companion object {
        /**
         * Argument keys written by createConfirmCropFragment. Only the request code is read back
         * in this class.
         */
        private const val ARG_REQUEST_CODE = "request_code"
        private const val ARG_IMAGE_BLURRY = "is_image_blurry"
        private const val ARG_BLUR_LEVEL = "blur_level"
        private const val ARG_HAS_GLARE = "has_glare"
        private const val ARG_CROPPED_AUTOMATICALLY = "is_cropped_automatically"
        private const val ARG_DOCUMENT_DETECTION_MOVES = "document_detection_moves"
        private const val ARG_START_OVERALL_TIME = "start_overall_time"
        private const val ARG_START_PROCESS_TIME = "start_process_time"

        /**
         * requestCode is the page to show (-1: the first). The remaining values describe the
         * processed capture and are kept in the arguments.
         */
        fun createConfirmCropFragment(
            requestCode: Int,
            isImageBlurry: Boolean = false,
            blurLevel: Float = 0f,
            hasGlare: Boolean = false,
            isCroppedAutomatically: Boolean = false,
            documentDetectionMoves: Boolean = false,
            startOverallTime: Long = 0L,
            startProcessTime: Long = 0L,
        ): ConfirmCropFragment {
            // Built through this factory so the values live in the arguments.
            val fragment = ConfirmCropFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_REQUEST_CODE, requestCode)
                putBoolean(ARG_IMAGE_BLURRY, isImageBlurry)
                putFloat(ARG_BLUR_LEVEL, blurLevel)
                putBoolean(ARG_HAS_GLARE, hasGlare)
                putBoolean(ARG_CROPPED_AUTOMATICALLY, isCroppedAutomatically)
                putBoolean(ARG_DOCUMENT_DETECTION_MOVES, documentDetectionMoves)
                putLong(ARG_START_OVERALL_TIME, startOverallTime)
                putLong(ARG_START_PROCESS_TIME, startProcessTime)
            }
            return fragment
        }
    }
}
