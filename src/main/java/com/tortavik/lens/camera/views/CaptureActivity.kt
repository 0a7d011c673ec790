/*
 * Runs one document capture session. On each start it checks the runtime permissions in
 * requiredPermissions and asks for them through permissionLauncher if any is missing; once all are
 * granted it puts a fresh CaptureFragment in the content area, at most once per activity instance.
 * A denied permission sends an error broadcast and shows a dialog, and every dialog action
 * finishes the activity. A save callback with a first session document sets RESULT_OK, finishes,
 * and starts UploadDocumentsService in the foreground. The activity is registered with EventBus
 * from onCreate to onDestroy and finishes on CloseCaptureActivityEvent.
 */
package com.tortavik.lens.camera.views

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.tortavik.lens.R
import com.tortavik.lens.camera.capture.CaptureFragment
import com.tortavik.lens.camera.listener.DocumentProcessingListener
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.databinding.CaptureActivityBinding
import com.tortavik.lens.extrahelpers.FlavorChecker
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.BroadcastHelper
import com.tortavik.lens.helpers.CloseCaptureActivityEvent
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.PackageUploadEvent
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.events.LensClosedEvent
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.service.UploadDocumentsService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

internal class CaptureActivity : AppCompatActivity(), DocumentProcessingListener {

    companion object {
        /**
         * Maps each requested permission to the string resource shown when it is denied. The map
         * is built once, when the companion object is first initialized, so it reflects the
         * settings in effect at that moment. On API 33 and above it adds notification permission
         * and never adds the storage permissions.
         */
        private val requiredPermissions: MutableMap<String, Int> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                mutableMapOf(
                    Manifest.permission.CAMERA to R.string.tortavik_lens_permission_description_camera,
                    Manifest.permission.INTERNET to R.string.tortavik_lens_permission_description_internet,
                    Manifest.permission.POST_NOTIFICATIONS to R.string.tortavik_lens_permission_description_notifications
                ).apply {
                    if (TortavikLensHelper.settings.locationServicesIsOn) {
                        put(Manifest.permission.ACCESS_COARSE_LOCATION,R.string.tortavik_lens_permission_description_coarse_location)
                        put(Manifest.permission.ACCESS_FINE_LOCATION,R.string.tortavik_lens_permission_description_fine_location)
                    }
                }

            else
                mutableMapOf(
                    Manifest.permission.CAMERA to R.string.tortavik_lens_permission_description_camera,
                    Manifest.permission.INTERNET to R.string.tortavik_lens_permission_description_internet,
                ).apply {
                    if (TortavikLensHelper.settings.locationServicesIsOn) {
                        put(Manifest.permission.ACCESS_COARSE_LOCATION,R.string.tortavik_lens_permission_description_coarse_location)
                        put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.tortavik_lens_permission_description_fine_location)

                    }
                    // Storage permissions are only requested below API 33, and only in the
                    // non-Lite flavor when gallery, browse or backup-to-gallery is enabled.
                    if(!FlavorChecker.isTortavikLensLite() &&
                        (TortavikLensHelper.settings.galleryIsOn ||
                                TortavikLensHelper.settings.browseIsOn ||
                                TortavikLensHelper.settings.backupDocsToGallery)
                    ){
                        put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.tortavik_lens_permission_description_read_external_storage)
                        put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.tortavik_lens_permission_description_write_external_storage)
                    }
                }
    }

    private lateinit var binding: CaptureActivityBinding
    /**
     * Stops onStart, which runs again each time the activity returns to the foreground, from
     * replacing the running session with a new one.
     */
    private var sessionStarted = false
    /**
     * Kept so proceedWithCapture can dismiss the denial dialog if permissions are granted later.
     */
    private var permissionDialog: AlertDialog? = null
    private var captureFragment : CaptureFragment? = null
    /**
     * Opens this package's system app-details screen, where the user can grant the denied
     * permissions by hand.
     */
    private fun openAppSettings() {
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", packageName, null)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
    }
    /**
     * An empty map counts as all granted. Otherwise every key must report PERMISSION_GRANTED:
     * camera granted but location denied gives false.
     */
    private fun hasAllPermissions(): Boolean {
        return requiredPermissions.takeIf { it.isEmpty() }
            ?.run { true }
            ?: requiredPermissions.all {
                ContextCompat.checkSelfPermission(
                    this, it.key
                ) == PackageManager.PERMISSION_GRANTED
            }
    }
    private fun proceedWithCapture() {
        if (!sessionStarted) {
            // Asegúrate de que el diálogo de permisos se cierra si está visible
            permissionDialog?.dismiss()
            // Set before the session starts, so a second call does nothing even if it comes during
            // setup.
            sessionStarted = true
            startNewCaptureSession()
        }
    }
    private fun notifyLensClosedIfUploading() {
        if (TortavikLensHelper.isUploadingProcessHelperInitialized()) {
            EventBus.getDefault().post(LensClosedEvent())
        }
    }
    private fun startNewCaptureSession() {
        // The counter starts again at 0 for the new session; GalleryCounterHelper later lowers
        // this same value.
        Preferences(this).galleryCounter = 0
        val fragmentManager = this.supportFragmentManager
        // The entry count is read once, when the range is built. Each popBackStackImmediate
        // removes one entry at once, so the back stack is empty before the replace.
        for (i in 0 until fragmentManager.backStackEntryCount) {
            fragmentManager.popBackStackImmediate()
        }
        captureFragment = CaptureFragment.startNewSession()
        val positionFragmentTransaction = fragmentManager.beginTransaction()
            .replace(R.id.tortavik_lens_lyt_content, captureFragment!!)
        // commitAllowingStateLoss lets the replace go through even if the activity state has
        // already been saved.
        positionFragmentTransaction.commitAllowingStateLoss()
    }
    fun hideProgress() {
        if(binding.progress.visibility == View.VISIBLE) {
            // The fade only runs while the view is visible, so calling this twice, or before
            // showProgress, animates nothing.
            AnimationsHelper.startFadeOutAnimation(binding.progress, 150, true)
        }
    }
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ExportLogsHelper.appendLog("CaptureActivity->onActivityResult()")
        LogHelper.d("TRACK_CAMERA", "CaptureActivity->onActivityResult()")
        // Only a successful result for request code 321456 closes the activity. Any other result
        // is only logged.
        if (requestCode == 321456 && resultCode == RESULT_OK) {
            finish()
        }
    }
    /**
     * Runs on the main thread, and only between the register call in onCreate and the unregister
     * call in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseCaptureActivityEvent(event: CloseCaptureActivityEvent) {
        finish()
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ExportLogsHelper.appendLog("CaptureActivity-> onConfigurationChanged")
        LogHelper.d("TRACK_CAMERA", "CaptureActivity-> onConfigurationChanged: $newConfig")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        LogHelper.d("TRACK_CAMERA", "CaptureActivity->onCreate()")
        ExportLogsHelper.appendLog("CaptureActivity->onCreate()")
        // The window flags and the no-title feature are set before super.onCreate and
        // setContentView. Window features must be requested before any content is set.
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // FLAG_SECURE keeps the window out of screenshots and recordings whenever
        // enableScreenshots is off.
        if(!TortavikLensHelper.settings.enableScreenshots){
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onCreate(savedInstanceState)
        binding = CaptureActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.indicator.setIndicatorColor(ThemeHelper.getPrimaryColorFromTortavikSettings(this))
        EventBus.getDefault().register(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        LogHelper.d("TRACK_CAMERA", "CaptureActivity->onDestroy()")
        ExportLogsHelper.appendLog("CaptureActivity->onDestroy()")
        // LensClosedEvent is posted only when an upload process helper exists, so an upload that
        // is still running can learn that the lens closed.
        notifyLensClosedIfUploading()
        AnalyticsHelper.log(AnalyticsEvent.SESSION_END, this)
        EventBus.getDefault().unregister(this)
    }
    override fun onSaveDocument() {
        val documentUploadModelSessionDocuments = SessionHelper.getSessionDocuments()
        // Continues only when the session list exists and its first item is non-null. The activity
        // closes first and then starts a non-PDF upload.
        if(documentUploadModelSessionDocuments?.first() != null){
            closeOnSubmit()
            startUploadService(false)
        }
    }
    override fun onSavePDFDocument() {
        val documentUploadModelSessionDocuments = SessionHelper.getSessionDocuments()
        // Same as onSaveDocument, except that the upload service is told to produce a PDF.
        if(documentUploadModelSessionDocuments?.first() != null){
            closeOnSubmit()
            startUploadService(true)
        }
    }
    override fun onStart() {
        super.onStart()
        LogHelper.d("TRACK_CAMERA", "CaptureActivity->onStart()")
        ExportLogsHelper.appendLog("CaptureActivity->onStart()")
        if (hasAllPermissions()) {
            proceedWithCapture()
        } else {
            // Asks for every permission in the map, not only the missing ones. The answers arrive
            // in checkPermissionsResult.
            permissionLauncher.launch(requiredPermissions.keys.toTypedArray())
        }
    }
    fun showProgress() {
        binding.progress.visibility = View.VISIBLE
    }
    private fun closeOnSubmit(){
        // What happens after submit
        setResult(RESULT_OK)
        ExportLogsHelper.appendLog("checkCloseCameraOnSubmit() -> finish()")
        LogHelper.d(
            "TRACK_CAMERA", "CaptureActivity->checkCloseCameraOnSubmit() -> finish()")
        finish()
    }
    /**
     * Registered as a property initializer, during construction. Activity result launchers must be
     * registered before the activity reaches STARTED, and onStart may launch this one.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            checkPermissionsResult(permissions)
        }
    private fun showPermissionsDeniedDialog(permissions: Map<String, Boolean>) {
        val permissionNames = StringBuilder()
        permissions.entries.forEach { entry ->
            if (!entry.value) {
                // Keeps only the constant name: "android.permission.CAMERA" becomes "CAMERA",
                // giving the line "- CAMERA: <description>".
                val permissionName = entry.key.substringAfterLast(".")
                // The non-null assertion depends on every result key having been requested from
                // requiredPermissions.
                val permissionDescription = getString(requiredPermissions[entry.key]!!)
                permissionNames.append("- $permissionName: $permissionDescription\n")
            }
        }
        permissionDialog = DialogsHelper.showInfo(
            this,
            getString(R.string.tortavik_lens_permissions_title),
            String.format(getString(R.string.tortavik_lens_permissions_body), permissionNames),
            getString(R.string.tortavik_go_to_settings_button),
            {
                // The activity finishes before the settings screen opens, so the next launch
                // checks the permissions again from scratch.
                finish()
                openAppSettings()
            },
            getString(R.string.tortavik_lens_close),
            {
                finish()
            },
            {
                finish()
            }
        )
    }
    private fun startUploadService(isPDF: Boolean) {
        // Reads the session documents again. The service is started only if the first document has
        // a session id and at least one file.
        val documentUploadModelSessionDocuments = SessionHelper.getSessionDocuments()
        val firstElement = documentUploadModelSessionDocuments?.first()
        if (documentUploadModelSessionDocuments != null && firstElement != null &&
            firstElement.sessionId != null && firstElement.files.isNotEmpty()) {
            val uploadIntent = UploadDocumentsService.createUploadIntent(this, firstElement, isPDF)
            startForegroundService(uploadIntent)
        }
    }
    private fun checkPermissionsResult(permissions: Map<String, Boolean>) {
        if (permissions.isNotEmpty()) {
            // A single false value counts as a denial, e.g. {CAMERA=true,
            // ACCESS_FINE_LOCATION=false}.
            val failingPermission = permissions.any { !it.value }
            if (failingPermission) {
                // Scenario: a requested permission was not granted
                BroadcastHelper.sendBroadcastGeneric(PackageUploadEvent(
                    "",
                    PackageUploadEvent.UploadEventType.ERROR,
                    "Camera permissions have not been granted"
                ),this)
                showPermissionsDeniedDialog(permissions)
                // Returning here keeps the capture session from starting. The dialog then decides
                // how the activity closes.
                return
            }
        }
        // Reached when every permission was granted, or when the result map is empty and the
        // denial branch was skipped.
        proceedWithCapture()
    }
}
