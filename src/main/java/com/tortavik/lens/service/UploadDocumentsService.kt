/*
 * Runs uploads of scanned documents as an Android service. Each start intent carries a start type
 * that picks one path: upload one or several new packages, retry one or all failed packages, or
 * attach one file to an existing document. A new package flows through processDocument, then
 * startUploadWithLocation (which waits for a location and builds a fresh AWSHelper), then
 * createDocumentAndUpload, then createJsonFiles (after optional barcode detection), then
 * createZipFile and zipAndUpload, and ends in checkExtractionEngine, which picks the server path
 * from the extraction engine setting. pendingUploads maps each active upload id to its start id:
 * the EventBus subscriber removes entries on finish or on failure, and stopServiceIfIdle stops the
 * service once the map is empty. awsHelper is lateinit and is assigned only inside location
 * callbacks, so the members that read it rely on an upload having passed a location check first.
 */
package com.tortavik.lens.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Parcelable
import com.tortavik.lens.cpp.detectors.ImageHelper
import com.tortavik.lens.cpp.detectors.cards.CardExtraction
import com.tortavik.lens.extrahelpers.barcode.BarcodeDetector
import com.tortavik.lens.extrahelpers.barcode.BarcodeScanner
import com.tortavik.lens.extrahelpers.FlavorChecker
import com.tortavik.lens.helpers.AWSHelper
import com.tortavik.lens.helpers.AnalyticsData
import com.tortavik.lens.helpers.AnalyticsTortavikHelper
import com.tortavik.lens.helpers.BitmapHelper
import com.tortavik.lens.helpers.BroadcastHelper
import com.tortavik.lens.helpers.DocumentHelper
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.JsonFilesHelper
import com.tortavik.lens.helpers.JsonResponseHelper
import com.tortavik.lens.helpers.LocationHelper
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.NetworkStatus
import com.tortavik.lens.helpers.NotificationHelper
import com.tortavik.lens.helpers.NotifyServerHelper
import com.tortavik.lens.helpers.PackageUploadEvent
import com.tortavik.lens.helpers.UploadDocumentListener
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.VolleyHelper
import com.tortavik.lens.helpers.ZipHelper
import com.tortavik.lens.helpers.database.ProcessData
import com.tortavik.lens.helpers.events.LensWombatErrorEvent
import com.tortavik.lens.helpers.models.DocumentInformation
import com.tortavik.lens.helpers.models.DocumentUploadModel
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * The service passes itself as the listener argument to the AWSHelper, VolleyHelper and
 * NotifyServerHelper calls; the UploadDocumentListener overrides below (onSuccessUploaded,
 * onErrorUploading, closeService) are this class's side of that interface.
 */
class UploadDocumentsService : Service(), UploadDocumentListener {
    private var handler: Handler? = null
    /**
     * Created in onCreate, before any onStartCommand can hand it to
     * NotificationHelper.buildNotification; unregistered in onDestroy.
     */
    private lateinit var stopReceiver: BroadcastReceiver
    /**
     * Replaced by a new instance each time a location check completes, so concurrent uploads share
     * whichever instance was assigned last; reading it before the first assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var awsHelper: AWSHelper
    private lateinit var locationHelper: LocationHelper
    /**
     * Holds the exact callback instance registered in onCreate, so onDestroy can unregister that
     * same object; stays null if none was created.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * When true, onDestroy throws on purpose to run its catch path. That skips the EventBus and
     * receiver unregistering, but the finally block still unregisters the network callback.
     */
    var testEnabled: Boolean = false

    // to cancel all pending uploads on STOP, and to stop service when we got last file upload finished
    private val pendingUploads: MutableMap<String, Int> = mutableMapOf()

    /**
     * serviceBinder is a property initialised at construction, so it already exists when the
     * system calls onBind.
     */
    override fun onBind(intent: Intent): IBinder {
        return serviceBinder
    }

    /**
     * The order matters. EventBus registration comes first so events posted during startup reach
     * onNewUploadEvent. The stop receiver must exist before onStartCommand passes it to
     * notifications. locationHelper must be set before any checkLocation call.
     */
    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        handler = Handler(mainLooper)
        registerStopReceiver()
        initLocationHelper()
        registerDefaultNetworkCallback()
        ExportLogsHelper.appendLog("UploadDocumentsService onCreate", this)
    }

    /**
     * Any exception in the try block is posted as a PackageUploadEvent with an empty upload id.
     * The network callback is unregistered in finally on every path, and super.onDestroy runs
     * last.
     */
    override fun onDestroy() {
        try {
            if (testEnabled) throw Exception("Unit test")
            ExportLogsHelper.appendLog("UploadDocumentsService onDestroy", this)
            EventBus.getDefault().unregister(this)
            unregisterReceiver(stopReceiver)
        } catch (e: Exception) {
            EventBus.getDefault().post(PackageUploadEvent(e, ""))
            ExportLogsHelper.appendLog("UploadDocumentsService onDestroy Failed", this)
        } finally {
            unregisterNetworkCallback()
        }
        super.onDestroy()
    }

    /**
     * Dispatches on the START_TYPE_K extra. Every path, including the error ones, builds a
     * notification (or gets one from the handler it calls) and returns START_REDELIVER_INTENT, so
     * the system may redeliver the last intent if the process dies before the service stops.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (!intent.hasExtra(START_TYPE_K)) {
            NotificationHelper.buildNotification(this, stopReceiver)
            EventBus.getDefault().post(
                PackageUploadEvent(
                    "",
                    PackageUploadEvent.UploadEventType.ERROR,
                    "Start type should be specify"
                )
            )
            stopSelf(-1)
        } else {
            // getIntExtra returns the default -1 both for an explicit -1 and for an extra stored
            // under another type, for example a String, so the else branch below covers both.
            val startType = intent.getIntExtra(START_TYPE_K, -1)

            if (startType != -1) {
                // The values are UPLOAD_TYPE 0, RETRY_TYPE 1, ATTACH_TYPE 2, RETRY_ALL 3 and
                // UPLOAD_MULTIPLE_TYPE 4; for example 5 falls to else. The attach path takes no
                // startId and never adds to pendingUploads.
                when (startType) {
                    UPLOAD_TYPE -> handleSingleUpload(intent, startId)
                    RETRY_TYPE -> retryUpload(intent, startId)
                    RETRY_ALL -> retryFailedUploads(startId)
                    ATTACH_TYPE -> attachDocumentFromIntent(intent)
                    UPLOAD_MULTIPLE_TYPE -> handleMultiUpload(intent, startId)
                    else -> {
                        NotificationHelper.buildNotification(this, stopReceiver)

                        LogHelper.e(TAG, "Unknown start type : $startType")
                        EventBus.getDefault().post(
                            PackageUploadEvent(
                                "",
                                PackageUploadEvent.UploadEventType.ERROR,
                                "Unknown start type"
                            )
                        )

                        stopSelf(startId)
                    }
                }
            } else {
                NotificationHelper.buildNotification(this, stopReceiver)

                LogHelper.e(TAG, "Start type should be specify")
                EventBus.getDefault().post(
                    PackageUploadEvent(
                        "",
                        PackageUploadEvent.UploadEventType.ERROR,
                        "Start type should be specify"
                    )
                )

                stopSelf(startId)
            }
        }
        return START_REDELIVER_INTENT
    }

    /*
        Method for attaching the document to the request
     */
    private fun attachFile(file: File, documentId: String) {
        awsHelper.attachFiles(file, documentId, this)
    }

    /**
     * Records the start with the same path as both the file name and the resolved path, plus a
     * one-item list. With extraction engine None it posts a PackageUploadEvent(uploadId, 0, "")
     * and calls closeService, which clears every pending upload, not only this one. Otherwise the
     * file goes to VolleyHelper under the fixed name image0.pdf, with this service as both context
     * and listener.
     */
    private fun uploadPdf(filePath: String, uploadId: String, documentType: String) {
        val file = File(filePath)
        TortavikLensHelper.runIfUploadingProcessHelperIsInitialized { uploadingProcessHelper ->
            uploadingProcessHelper.uploadStarted(
                uploadId,
                documentType,
                filePath,
                filePath,
                arrayListOf(filePath),
                true
            )
        }
        if (TortavikLensHelper.settings.dataExtractionEngine == TortavikLensSettings.ExtractionEngine.None) {
            val packageUploadEvent =
                PackageUploadEvent(uploadId, 0, "")
            EventBus.getDefault().post(packageUploadEvent)
            closeService()
        } else {
            val url = HeaderHelper.getUrl(TortavikLensHelper.settings)
            VolleyHelper.uploadPDFFile(file, "image0.pdf", uploadId, url, this, this)
        }
    }

    /*
       notify that upload is successful
     */
    override fun onSuccessUploaded(file: File, pathPrefix: String) {
        // The file argument is unused; only the region and path prefix reach the server
        // notification.
        NotifyServerHelper.notifyServerAttachDocument(
            awsHelper.tortavikLensRegion,
            pathPrefix,
            this,
            this
        )
    }

    /*
        notify that upload is failed
     */
    override fun onErrorUploading(error: String) {
        // The event carries an empty upload id, so onNewUploadEvent matches no pending entry for
        // it; the service stops here only if nothing else is pending.
        EventBus.getDefault().post(
            PackageUploadEvent(
                "",
                PackageUploadEvent.UploadEventType.ERROR,
                error
            )
        )
        stopServiceIfIdle()
    }

    /*
        subscribe for upload events, forward them and drop
        finished or failed uploads from the pending ones
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewUploadEvent(event: PackageUploadEvent) {
        // Runs on the main thread. Every event is rebroadcast whether or not its id is pending.
        // Map keys are non-null Strings, so once containsKey passes, uploadId is non-null and the
        // later !! cannot throw.
        broadcastEvent(event)
        LogHelper.d("UploadDocumentsService", "EVENT TYPE: ${event.eventType}")
        if (pendingUploads.containsKey(event.uploadId)) {
            // FINISHED is the only type that removes an entry unconditionally; it is still checked
            // for failure below, which may call stopServiceIfIdle a second time.
            if (arrayOf(
                    PackageUploadEvent.UploadEventType.FINISHED
                ).contains(event.eventType)
            ) {
                pendingUploads.remove(event.uploadId)
                stopServiceIfIdle()
            }
            // Stays null if the block is not invoked, which skips the failure check. Example: an
            // ERROR event for "abc" whose process data has isFailed true removes "abc" and stops
            // the service if the map is now empty.
            var processData: ProcessData? = null
            TortavikLensHelper.runIfUploadingProcessHelperIsInitialized { uploadingProcessHelper ->
                processData = uploadingProcessHelper.getProcessData(event.uploadId!!)
            }
            processData?.let {
                if (it.isFailed) {
                    when (event.eventType) {
                        PackageUploadEvent.UploadEventType.UPDATE,
                        PackageUploadEvent.UploadEventType.EXCEPTION,
                        PackageUploadEvent.UploadEventType.ERROR -> {
                            pendingUploads.remove(event.uploadId!!)
                            stopServiceIfIdle()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Clears every pending entry, so the service stops even when other uploads from this service
     * are still in flight.
     */
    override fun closeService() {
        pendingUploads.clear()
        stopServiceIfIdle()
    }

    /**
     * Iterates a snapshot copy (toMap), so clearing pendingUploads cannot disturb the loop.
     * packageId ends as the last key visited, in insertion order: with pending {a, b} both are
     * marked failed but the error reports "b"; with none pending it reports "".
     */
    fun stopReceiverAction() {
        LogHelper.d(TAG, "received stop broadcast")
        var packageId = ""
        val iterator = pendingUploads.toMap().entries.iterator()
        // invoked before the pending map is cleared
        val markUploadsFailed = {
            while (iterator.hasNext()) {
                val uploadId = iterator.next().key
                packageId = uploadId
                TortavikLensHelper.runIfUploadingProcessHelperIsInitialized { uploadingProcessHelper ->
                    uploadingProcessHelper.uploadFailed(uploadId, "Manual stop by user")
                    uploadingProcessHelper.totalFailForUpload(uploadId)
                }
            }
        }
        markUploadsFailed()
        pendingUploads.clear()
        // The map is empty at this point, so the stopServiceIfIdle call below always stops the
        // service.
        val errorJson = JSONObject()
        errorJson.put("package_id", packageId)
        errorJson.put("status", "failed")
        errorJson.put("error", "cancelled_by_user")
        EventBus.getDefault().post(LensWombatErrorEvent(errorJson))
        stopServiceIfIdle()
    }

    private fun initLocationHelper() {
        locationHelper = LocationHelper(this)
        locationHelper.setUpLocationServices()
    }

    /**
     * Only builds the receiver object, whose onReceive runs stopReceiverAction; the object is then
     * handed to NotificationHelper and to unregisterReceiver in onDestroy.
     */
    private fun registerStopReceiver() {
        stopReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                stopReceiverAction()
            }
        }
    }

    /**
     * stopSelf() without an id stops the service regardless of later start ids;
     * STOP_FOREGROUND_REMOVE also dismisses the foreground notification.
     */
    private fun stopServiceIfIdle() {
        if (pendingUploads.isEmpty()) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    /**
     * API 33 and later use the typed getter; older versions use the untyped one. Every document
     * shares this startId, and isPDF takes its default of false, so PDFs in a list go down the
     * image path. An empty list posts no error and adds no pending entry.
     */
    private fun handleMultiUpload(intent: Intent, startId: Int) {
        val documentList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayListExtra(UPLOAD_DOCUMENTS, DocumentUploadModel::class.java)
        } else {
            intent.getParcelableArrayListExtra<DocumentUploadModel>(UPLOAD_DOCUMENTS)
        }
        if (documentList != null) {
            for (document in documentList) {
                processDocument(document, startId)
            }
        } else {
            LogHelper.e(TAG, "null uploadId")
            NotificationHelper.buildNotification(this, stopReceiver)

            EventBus.getDefault().post(
                PackageUploadEvent(
                    "",
                    PackageUploadEvent.UploadEventType.ERROR,
                    "Package id should be provided"
                )
            )
            stopSelf(startId)
        }
    }

    private fun broadcastEvent(event: PackageUploadEvent) {
        BroadcastHelper.sendBroadcastGeneric(event, this)
    }

    /**
     * On older APIs a wrong parcel type becomes null through the safe cast. A document with no
     * files is treated like a missing one and gets the same "Package id should be provided" error.
     */
    private fun handleSingleUpload(intent: Intent, startId: Int) {
        val document = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(UPLOAD_DOCUMENTS, DocumentUploadModel::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(UPLOAD_DOCUMENTS) as? DocumentUploadModel
        }
        val isPDF = intent.getBooleanExtra(IS_PDF_K, false)
        if (document != null && document.files.isNotEmpty()) {
            processDocument(document, startId, isPDF)
        } else {
            LogHelper.e(TAG, "null uploadId")
            NotificationHelper.buildNotification(this, stopReceiver)

            EventBus.getDefault().post(
                PackageUploadEvent(
                    "",
                    PackageUploadEvent.UploadEventType.ERROR,
                    "Package id should be provided"
                )
            )
            stopSelf(startId)
        }
    }

    /**
     * sessionId is the upload id and the key in pendingUploads. The PDF branch can call first()
     * without a check because only handleSingleUpload passes isPDF true, and it has already
     * rejected empty file lists.
     */
    private fun processDocument(
        document: DocumentUploadModel,
        startId: Int,
        isPDF: Boolean = false
    ) {
        document.sessionId?.let { uploadId ->

            NotificationHelper.buildNotification(uploadId, this, stopReceiver)
            // A repeated session id overwrites the stored startId; the map still holds one entry
            // for it.
            pendingUploads[uploadId] = startId
            TortavikLensHelper.runIfUploadingProcessHelperIsInitialized { uploadingProcessHelper ->
                uploadingProcessHelper.notifyStartUpload(uploadId)
            }
            if (isPDF) {
                uploadPdf(document.files.first(), uploadId, document.documentType)
            } else if (document.files.isNotEmpty()) {
                ExportLogsHelper.appendLog(
                    "UploadDocumentsServices - uploadDocument files: ${document.files.size}",
                    this
                )
                // Reverses the model's own lists in place. For files [p1, p2, p3] the list becomes
                // [p3, p2, p1], so files[0] below is p3. createDocumentAndUpload later calls
                // reversed() to give JSON creation the original order again.
                document.files.reverse()
                document.meta.reverse()
                val firstSelectedImagePath =
                    FilesHelper.getFileByName(this@UploadDocumentsService, document.files[0]).absolutePath
                TortavikLensHelper.runIfUploadingProcessHelperIsInitialized { uploadingProcessHelper ->
                    uploadingProcessHelper.uploadStarted(
                        uploadId,
                        document.documentType,
                        document.files[0],
                        firstSelectedImagePath,
                        document.files,
                    )
                }
                startUploadWithLocation(document)
                // Counts once per document, whatever its number of files.
                TortavikLensHelper.sessionScanCount += 1
                ExportLogsHelper.appendLog("UploadDocumentsService onUploadType", this)
            } else {
                LogHelper.e(TAG, "No files found for package id $uploadId")
                EventBus.getDefault().post(
                    PackageUploadEvent(
                        "",
                        PackageUploadEvent.UploadEventType.ERROR,
                        "No files found for package id $uploadId"
                    )
                )
                // The error above has an empty upload id, so onNewUploadEvent cannot remove this
                // entry; it is removed directly here.
                pendingUploads.remove(uploadId)
                stopServiceIfIdle()
            }
            // let is inline, so this return leaves processDocument itself; the error below runs
            // only when sessionId is null.
            return
        }

        LogHelper.e(TAG, "null uploadId")
        NotificationHelper.buildNotification(this, stopReceiver)

        EventBus.getDefault().post(
            PackageUploadEvent(
                "",
                PackageUploadEvent.UploadEventType.ERROR,
                "Package id should be provided"
            )
        )

        // Uses stopServiceIfIdle rather than stopSelf(startId), so uploads already pending keep
        // the service alive.
        stopServiceIfIdle()
    }

    /**
     * Every failed process entry is added to pendingUploads under this startId. When retry returns
     * null for an id, no upload starts for it, but its entry stays in the map.
     */
    private fun retryFailedUploads(startId: Int) {
        NotificationHelper.buildNotification(this, stopReceiver)
        TortavikLensHelper.runIfUploadingProcessHelperIsInitialized { uploadingProcessHelper ->
            if (!uploadingProcessHelper.processDataList.isEmpty()) {
                for (data in uploadingProcessHelper.processDataList) {
                    if (data.isFailed) {
                        val uploadId = data.uploadId
                        pendingUploads[uploadId] = startId
                        uploadingProcessHelper.retry(uploadId)?.let {
                            startUploadWithLocation(it, uploadId)
                        }
                    }
                }
            } else {
                EventBus.getDefault().post(
                    PackageUploadEvent(
                        "",
                        PackageUploadEvent.UploadEventType.ERROR,
                        "Document's queue is empty"
                    )
                )
                stopSelf(startId)
            }
        }
    }

    /**
     * Retry path. Once checkLocation calls back, it builds an AWSHelper with the current location
     * and reloads the stored document information for the id.
     */
    private fun startUploadWithLocation(files: List<String>, uploadId: String) {
        locationHelper.checkLocation {
            awsHelper = AWSHelper(this, locationHelper.location)
            getDocumentInformation(files, uploadId)
        }
    }

    /**
     * New-document path. It does the same AWSHelper setup, then creates the document record before
     * building the package.
     */
    private fun startUploadWithLocation(document: DocumentUploadModel) {
        locationHelper.checkLocation {
            awsHelper = AWSHelper(this, locationHelper.location)
            createDocumentAndUpload(document)
        }
    }

    /**
     * The notification is built with the id, or "" when it is missing, before the id is validated.
     * The id goes into pendingUploads before the retry lookup, so when no files are found the
     * entry stays and stopSelf(startId) stops the service only if this is the latest start
     * request.
     */
    private fun retryUpload(intent: Intent, startId: Int) {
        val documentId = intent.getStringExtra(UPLOAD_ID_K)
        NotificationHelper.buildNotification(documentId ?: "", this, stopReceiver)
        if (!documentId.isNullOrEmpty()) {
            pendingUploads[documentId] = startId
            var files: List<String>? = null
            TortavikLensHelper.runIfUploadingProcessHelperIsInitialized { uploadingProcessHelper ->
                files = uploadingProcessHelper.retry(documentId)
            }
            // files is a var captured and assigned in a lambda, so Kotlin cannot smart-cast it and
            // needs the !!.
            if (files != null && files!!.isNotEmpty()) {
                startUploadWithLocation(files!!, documentId)
            } else {
                EventBus.getDefault().post(
                    PackageUploadEvent(
                        "",
                        PackageUploadEvent.UploadEventType.ERROR,
                        "No files found for package id $documentId"
                    )
                )
                stopSelf(startId)
            }
        } else {
            LogHelper.e(TAG, "Upload Id should be provided")
            EventBus.getDefault().post(
                PackageUploadEvent(
                    "",
                    PackageUploadEvent.UploadEventType.ERROR,
                    "Package id should be provided"
                )
            )
            stopSelf(startId)
        }
    }

    /**
     * Reads a list of file names. Before API 33 the cast to ArrayList<String> does not check
     * element types. The list is reversed in place and only files[0] is attached, so for [a, b]
     * only b is sent. A missing receiptId extra makes the String cast throw.
     */
    private fun attachDocumentFromIntent(intent: Intent) {
        val files = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(UPLOAD_FILES_K, java.util.ArrayList::class.java) as ArrayList<String>?
        } else {
            intent.getSerializableExtra(UPLOAD_FILES_K) as? ArrayList<String>
        }
        NotificationHelper.buildNotification(this, stopReceiver)
        if (!files.isNullOrEmpty()) {
            files.reverse()
            val file = FilesHelper.getFileByName(this, files[0])
            val documentId = intent.getStringExtra(AWS_KEY_RECEIPT_ID) as String
            locationHelper.checkLocation {
                awsHelper = AWSHelper(this, locationHelper.location)
                attachFile(file, documentId)
            }
        } else {
            EventBus.getDefault().post(
                PackageUploadEvent(
                    "",
                    PackageUploadEvent.UploadEventType.ERROR,
                    "documentId isNullOrEmpty"
                )
            )
            ExportLogsHelper.appendLog("UploadDocumentsService documentId isNullOrEmpty", this)
            stopServiceIfIdle()
        }
    }

    /**
     * The sessionId !! relies on processDocument having entered this path only with a non-null
     * sessionId. assignRequestData receives the in-place reversed files, while createJsonFiles
     * gets reversed() copies of files and meta, which restore the caller's original order.
     */
    private fun createDocumentAndUpload(documentUploadModel: DocumentUploadModel) {
        TortavikLensHelper.runIfUploadingProcessHelperIsInitialized { uploadingProcessHelper ->
            DocumentHelper.createDocument(
                this@UploadDocumentsService,
                documentUploadModel.sessionId!!,
                locationHelper.location,
                documentUploadModel.documentType
            ) { documentInfo ->
                ExportLogsHelper.appendLog(
                    "UploadDocumentsService createDocumentInformation",
                    this@UploadDocumentsService
                )
                BroadcastHelper.sendBroadcastDocumentInformation(
                    documentUploadModel.sessionId!!,
                    documentInfo,
                    this@UploadDocumentsService
                )
                uploadingProcessHelper.assignRequestData(
                    documentUploadModel.sessionId!!,
                    documentInfo,
                    documentUploadModel.files
                )
                createJsonFiles(
                    documentUploadModel.files.reversed(),
                    documentUploadModel.sessionId!!,
                    documentInfo,
                    documentUploadModel.meta.reversed()
                )
            }
        }
    }

    /**
     * Reads stored document information for the id. When none exists, nothing further happens here
     * and the id stays in pendingUploads. Meta is left null on this path.
     */
    private fun getDocumentInformation(files: List<String>, uploadId: String) {
        ExportLogsHelper.appendLog("UploadDocumentsService getDocumentInformation", this)
        val documentInfo =
            DocumentHelper.getDocumentInformation(uploadId)
        TortavikLensHelper.runIfUploadingProcessHelperIsInitialized { uploadingProcessHelper ->
            if (documentInfo != null) {
                uploadingProcessHelper.assignRequestData(uploadId, documentInfo, files)
                createJsonFiles(files.reversed(), uploadId, documentInfo)
            }
        }
    }

    /**
     * files are the JSON file names that go into the zip; oldFiles are the image names. Both are
     * carried through to cleanPackage and the server notifications.
     */
    private fun createZipFile(files: List<String>, oldFiles: List<String>, uploadId: String) {
        val arrayFiles = files.toTypedArray()
        // Characters other than letters, digits, underscore and hyphen are stripped from the
        // username; for example "a.b c" becomes "abc", giving "abc_tortavik_pckupl_<uploadId>.zip".
        val zipName = "${
        HeaderHelper.getUsername().replace("[^\\w\\-]+".toRegex(), "")
        }_tortavik_pckupl_$uploadId.zip"

        ExportLogsHelper.appendLog("UploadDocumentsService createZipFile", this)
        zipAndUpload(uploadId, zipName, arrayFiles, oldFiles.toTypedArray())
    }

    /*
        ocrOk - per image flag whether the text looks readable,
        estimated only for detected or cropped receipts
     */
    private fun createJsonFiles(
        files: List<String>,
        uploadId: String,
        documentInfo: DocumentInformation,
        meta: List<JSONObject>? = null
    ) {
        // Everything below runs only after barcode detection finishes or is skipped. ocrOk gets
        // one entry per file, in the order of files; for example a detected "receipt" gets an OCR
        // estimate, an "invoice" gets true, and with both flags 0 any type gets true.
        ExportLogsHelper.appendLog("UploadDocumentsService createJsonFiles", this)
        detectBarcodes(files) {
            val ocrOk = arrayListOf<Boolean>()
            files.map { file ->
                val ok = if (documentInfo.documentDetected == 1 || documentInfo.autoCropped == 1) {
                    if (documentInfo.documentType == "receipt") {
                        ImageHelper.estimateOcrOkFromFile(FilesHelper.getFileByName(applicationContext, file))
                    } else true
                } else true
                ocrOk.add(ok)
            }
            val jsonFiles = JsonFilesHelper.createJsonFiles(
                this,
                files,
                uploadId,
                documentInfo, ocrOk, meta
            )
            // An empty result marks the upload failed with the 204 package code and as a total
            // failure, while analytics is sent with the 203 single-image code.
            if (jsonFiles.isNotEmpty()) {
                createZipFile(jsonFiles.toList(), files, uploadId)
            } else {
                TortavikLensHelper.runIfUploadingProcessHelperIsInitialized {
                    TortavikLensHelper.uploadingProcessHelper.uploadFailed(
                        uploadId,
                        JsonResponseHelper.getJsonResponseError(
                            IO_MISSING_PACKAGE,
                            IO_MISSING_PACKAGE_CODE,
                            uploadId
                        )
                    )
                    TortavikLensHelper.uploadingProcessHelper.totalFailForUpload(uploadId)
                }
                AnalyticsTortavikHelper.sendAnalytics(
                    this,
                    AnalyticsData(
                        "",
                        IO_MISSING,
                        AnalyticsTortavikHelper.getAndroidInfo(),
                        "",
                        IO_MISSING_CODE,
                        uploadId
                    )
                ) {}
                LogHelper.d(
                    TAG_UPLOAD,
                    IO_MISSING_PACKAGE
                )
            }
        }
    }

    private fun unregisterNetworkCallback() {
        networkCallback?.let {
            val connectivityManager = getSystemService(ConnectivityManager::class.java)
            connectivityManager.unregisterNetworkCallback(it)
        }
    }

    /**
     * The callbacks only write log lines; they neither pause nor resume uploads. The instance is
     * stored in the field before it is returned, so it is the same object registered and later
     * unregistered.
     */
    private fun createNetworkCallback(): ConnectivityManager.NetworkCallback {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {

                ExportLogsHelper.appendLog(
                    "UploadDocumentsService The default network is now: (${NetworkStatus.getNetwork(this@UploadDocumentsService)})",
                    this@UploadDocumentsService
                )
            }

            override fun onLost(network: Network) {
                ExportLogsHelper.appendLog(
                    "UploadDocumentsService The application lost the default network." +
                        " The last default network was (${NetworkStatus.getNetwork(this@UploadDocumentsService)})",
                    this@UploadDocumentsService
                )
            }
        }
        this.networkCallback = callback
        return callback
    }

    private fun registerDefaultNetworkCallback() {
        val connectivityManager = getSystemService(ConnectivityManager::class.java)
        connectivityManager.registerDefaultNetworkCallback(createNetworkCallback())
    }

    /**
     * When extraction is off, onDone runs at once and on the same call. Otherwise each file is
     * decoded and scanned, and a counter tracks finished callbacks. With an empty list no callback
     * fires, so onDone is not invoked.
     */
    private fun detectBarcodes(files: List<String>, onDone: () -> Unit) {
        if (!TortavikLensHelper.settings.barcodeExtractionIsOn) {
            onDone()
            return
        }

        var completed = 0
        val jsonArray = JSONArray()
        try {
            files.forEach { path ->
                val bitmap = BitmapHelper.fileToBitmap(FilesHelper.getFileByName(this, path))
                BarcodeScanner.instance.detect(bitmap) { barcodes ->
                    barcodes.forEach { jsonArray.put(it.toJson()) }

                    // Example: with 3 files yielding 2, 0 and 1 barcodes, the third callback
                    // stores a 3-item JSON array; if all three yield 0, preferences.barcodes is
                    // set to null.
                    completed++
                    if (completed == files.size) {
                        // The JSON array holds the barcodes gathered by every callback.
                        if (jsonArray.length() > 0) {
                            TortavikLensHelper.preferences.barcodes = jsonArray.toString()
                        } else {
                            TortavikLensHelper.preferences.barcodes = null
                        }
                        onDone()
                    }
                }
            }
        } catch (e: Exception) {
            // A throw while decoding or starting a scan skips the remaining files and continues
            // the upload through onDone.
            onDone()
        }
    }

    private fun zipAndUpload(
        uploadId: String,
        zipName: String,
        arrayFiles: Array<String>,
        oldFiles: Array<String>
    ) {
        // On a zip failure the upload is marked failed, though not as a total failure, analytics
        // is sent, and any partial zip is deleted. deleted is true when no file exists.
        try {
            ZipHelper.zip(arrayFiles, zipName, this)
        } catch (ex: Exception) {
            TortavikLensHelper.runIfUploadingProcessHelperIsInitialized {
                TortavikLensHelper.uploadingProcessHelper.uploadFailed(
                    uploadId,
                    JsonResponseHelper.getJsonResponseError(
                        IO_ZIP,
                        IO_ZIP_CODE,
                        uploadId
                    )
                )
            }
            AnalyticsTortavikHelper.sendAnalytics(
                this,
                AnalyticsData(
                    "",
                    ex.message ?: "",
                    AnalyticsTortavikHelper.getAndroidInfo(),
                    IO_ZIP,
                    IO_ZIP_CODE,
                    uploadId
                )
            ) {}
            val deleted = File("${FilesHelper.getFilesDir(this, null)}/$zipName").let { file ->
                if (file.exists()) {
                    file.delete()
                } else {
                    true
                }
            }
            if (!deleted) {
                logFileNotDeleted(zipName)
            }
            LogHelper.d(TAG_UPLOAD, IO_ZIP)
        }
        // This check runs whether or not zipping threw. Only an existing file at
        // getFilesDir/zipName leads on to checkExtractionEngine; otherwise nothing more happens
        // for this upload here.
        val zipFile = File("${FilesHelper.getFilesDir(this, null)}/$zipName")
        if (zipFile.exists()) {
            ExportLogsHelper.appendLog(
                "UploadDocumentsService checkExtractionEngine",
                this
            )
            checkExtractionEngine(uploadId, zipName, arrayFiles, oldFiles, zipFile)
        }
    }

    private fun logFileNotDeleted(fileName: String) {
        LogHelper.d("LogHelper", "File $fileName was not deleted")
    }

    /**
     * A null engine setting is treated like None. The folder !! throws when the region has no
     * folder. For TortavikInApp, document information must exist for the id, or its !! throws.
     */
    private fun checkExtractionEngine(
        uploadId: String,
        zipName: String,
        arrayFiles: Array<String>,
        oldFiles: Array<String>,
        zipFile: File
    ) {
        when (TortavikLensHelper.settings.dataExtractionEngine) {
            TortavikLensSettings.ExtractionEngine.TortavikInApp -> {
                NotifyServerHelper.notifyServerOfDocumentReady(
                    uploadId,
                    zipName,
                    zipFile,
                    awsHelper.tortavikLensRegion.folder!!,
                    this,
                    this
                )
                val documentInformation = DocumentHelper.getDocumentInformation(uploadId)!!
                if (documentInformation.documentType == DocumentType.CREDIT_CARD.value) {
                    // oldFiles[0] is the first image passed to createJsonFiles, which on the
                    // new-document path is the caller's original first file.
                    val cardDataJson = CardExtraction.getCardData(oldFiles[0], this)
                    NotifyServerHelper.sendSuccessNotificationJsonString(
                        uploadId,
                        cardDataJson,
                        this
                    )
                    NotifyServerHelper.cleanPackage(
                        uploadId,
                        zipName,
                        arrayFiles,
                        oldFiles,
                        this
                    )
                } else if (documentInformation.documentType == DocumentType.BARCODES.value) {
                    // Reads the barcode detector's own result, not the preferences value written
                    // by detectBarcodes.
                    val barcodeDataJson = BarcodeDetector.instance.barcodes.toString()
                    NotifyServerHelper.sendSuccessNotificationJsonString(
                        uploadId,
                        barcodeDataJson,
                        this
                    )
                    NotifyServerHelper.cleanPackage(
                        uploadId,
                        zipName,
                        arrayFiles,
                        oldFiles,
                        this
                    )
                } else {
                    NotifyServerHelper.sendSuccessNotification(uploadId, this)
                    NotifyServerHelper.cleanPackage(
                        uploadId,
                        zipName,
                        arrayFiles,
                        oldFiles,
                        this
                    )
                }
            }

            // Only this engine uploads the zip through AWSHelper; the other branches notify the
            // server and clean the package right away.
            TortavikLensSettings.ExtractionEngine.TortavikCloudAPI -> {
                NotifyServerHelper.notifyServerBeforeUpload(
                    uploadId,
                    zipName,
                    awsHelper.tortavikLensRegion.folder!!,
                    arrayFiles,
                    this,
                    this
                )
                startUploading(
                    uploadId,
                    zipName,
                    arrayFiles,
                    oldFiles,
                    zipFile
                )
            }

            TortavikLensSettings.ExtractionEngine.None, null -> {
                NotifyServerHelper.notifyServerOfDocumentReady(
                    uploadId,
                    zipName,
                    zipFile,
                    awsHelper.tortavikLensRegion.folder!!,
                    this,
                    this
                )
                NotifyServerHelper.sendSuccessNotification(uploadId, this)
                NotifyServerHelper.cleanPackage(uploadId, zipName, arrayFiles, oldFiles, this)
            }
        }
    }

    private fun notifyUploadDocument(
        uploadId: String,
        zipName: String,
        arrayFiles: Array<String>,
        oldFiles: Array<String>,
        uploadingTimeMillis: Long
    ) {
        // The last flag is true for the lite flavor or when the WhatsApp client setting is on.
        NotifyServerHelper.notifyServerUploadDocument(
            uploadId,
            zipName,
            arrayFiles,
            oldFiles,
            awsHelper.tortavikLensRegion,
            this,
            this,
            uploadingTimeMillis,
            (FlavorChecker.isTortavikLensLite() || TortavikLensHelper.settings.whatsappClientStarted)
        )
    }

    /**
     * Only a successful upload leads to notifyUploadDocument; when isSuccess is false, this
     * callback does nothing.
     */
    private fun startUploading(
        uploadId: String,
        zipName: String,
        arrayFiles: Array<String>,
        oldFiles: Array<String>,
        zipFile: File
    ) {
        awsHelper.startUploading(
            uploadId,
            zipFile
        ) { uploadingTimeMillis, isSuccess ->
            if (isSuccess) {
                notifyUploadDocument(
                    uploadId,
                    zipName,
                    arrayFiles,
                    oldFiles,
                    uploadingTimeMillis
                )
            }
        }
    }

    /**
     * The start-type values must stay distinct, because onStartCommand dispatches on them. Their
     * numbers are not in declaration order (ATTACH_TYPE is 2, RETRY_ALL is 3).
     */
    companion object {
        const val TAG_UPLOAD = "TRACK_UPLOAD"
        const val EVENT = "event"
        const val UPLOAD_DOCUMENTS = "upload_documents_key"
        const val IO_MISSING = "Unable to find image file"
        const val IO_MISSING_CODE = "203"
        const val IO_MISSING_PACKAGE = "Unable to find all images in package"
        const val IO_MISSING_PACKAGE_CODE = "204"
        const val IO_ZIP = "Image compression failed"
        const val IO_ZIP_CODE = "202"
        const val STATE = "Android (SDK)"
        const val TAG = "UploadDocumentsService"
        const val SERVER_ERROR = "Server error: "
        const val METHOD_NAME = "POST"
        const val START_TYPE_K = "start_type"
        const val UPLOAD_FILES_K = "upload_files"
        const val UPLOAD_ID_K = "upload_id"
        const val AWS_KEY_RECEIPT_ID = "receiptId"
        const val IS_PDF_K = "is_pdf_key"
        const val UPLOAD_TYPE = 0
        const val RETRY_TYPE = 1
        const val RETRY_ALL = 3
        const val ATTACH_TYPE = 2
        const val UPLOAD_MULTIPLE_TYPE = 4
        const val CHANNEL_NAME = "tortavik_channel_notification"
        fun createMultiUploadIntent(
            context: Context,
            documents: ArrayList<DocumentUploadModel>
        ): Intent {
            val startIntent = Intent(context, UploadDocumentsService::class.java)
            startIntent.putExtra(START_TYPE_K, UPLOAD_MULTIPLE_TYPE)
            startIntent.putExtra(
                UPLOAD_DOCUMENTS,
                documents
            )
            return startIntent
        }

        /**
         * isPDF defaults to false; when true, the service treats the first file of the model as
         * the PDF path.
         */
        fun createUploadIntent(
            context: Context,
            documents: DocumentUploadModel,
            isPDF: Boolean = false
        ): Intent {
            ExportLogsHelper.appendLog(
                "UploadDocumentsServices - " +
                    "files: ${documents.files.size}",
                context
            )
            val startIntent = Intent(context, UploadDocumentsService::class.java)
            startIntent.putExtra(START_TYPE_K, UPLOAD_TYPE)
            startIntent.putExtra(
                UPLOAD_DOCUMENTS,
                documents
            )
            startIntent.putExtra(
                IS_PDF_K,
                isPDF
            )
            return startIntent
        }

        /**
         * An empty uploadId makes the service post "Package id should be provided" and stop for
         * that start id.
         */
        fun createRetryIntent(context: Context, uploadId: String): Intent {
            val startIntent = Intent(context, UploadDocumentsService::class.java)
            startIntent.putExtra(START_TYPE_K, RETRY_TYPE)
            startIntent.putExtra(UPLOAD_ID_K, uploadId)
            return startIntent
        }

        fun createRetryAllIntent(context: Context): Intent {
            val startIntent = Intent(context, UploadDocumentsService::class.java)
            startIntent.putExtra(START_TYPE_K, RETRY_ALL)
            return startIntent
        }

        /**
         * The service reverses the files and attaches only the resulting first one, which is the
         * last name in this list.
         */
        fun createAttachDocumentIntent(
            context: Context,
            receiptId: String,
            files: ArrayList<String>
        ): Intent {
            val startIntent = Intent(context, UploadDocumentsService::class.java)
            startIntent.putExtra(START_TYPE_K, ATTACH_TYPE)
            startIntent.putExtra(AWS_KEY_RECEIPT_ID, receiptId)
            startIntent.putExtra(
                UPLOAD_FILES_K,
                files
            )
            return startIntent
        }
    }

    /**
     * Declares no members, so a bound client gets nothing beyond what Binder itself offers.
     */
    inner class ServiceBinder : Binder()

    private val serviceBinder = ServiceBinder()
}
