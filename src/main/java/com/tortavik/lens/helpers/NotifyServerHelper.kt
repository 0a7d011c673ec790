/*
 * Sends the server notifications that follow a document capture or upload, and cleans up local
 * files afterwards. Each public notify method builds a JSON body from stored document information,
 * the shared settings, or a JSON object passed in by the caller. It hands that body to
 * getJsonObjectRequest, which adds the client, authorization and user-agent headers and logs the
 * response trace id; the request then gets the default retry policy and goes on a new Volley
 * queue. On success the listener gets the response, and some paths also post a PackageUploadEvent
 * and run cleanPackage. On failure the VolleyError extensions give a status code and description,
 * which go to analytics and the listener; the upload paths also delete the zip and clear the
 * per-upload fields in TortavikLensHelper.settings.
 */
package com.tortavik.lens.helpers

import android.content.Context
import android.os.Build
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.tortavik.lens.helpers.extensions.addDefaultRetryPolicy
import com.tortavik.lens.helpers.models.DocumentInformation
import com.tortavik.lens.helpers.models.DocumentParams
import com.tortavik.lens.helpers.ocr.OCRExtractor
import com.tortavik.lens.helpers.ocr.toOCRRegex
import com.tortavik.lens.helpers.preferences.Preferences
import java.io.File
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

object NotifyServerHelper {

    /**
     * JSON body keys, document-type values and log texts used by the requests below; each key is
     * sent exactly as its string value is written here.
     */
    private const val ADD_DOCUMENT_BUCKET = "add_document_bucket"
    private const val ADD_DOCUMENT_PATH = "add_document_path"
    private const val APP_VER = "app_ver"
    private const val CARD_CVC = "card_cvc"
    private const val CARD_DATES = "card_dates"
    private const val CARD_NAME = "card_name"
    private const val CARD_NUMBER = "card_number"
    private const val CARD_TYPE = "card_type"
    private const val CARD_UUID = "card_uuid"
    private const val CORNERS = "corners"
    private const val DATA = "data"
    private const val DATA_EXTRACTION_ENGINE = "data_extraction_engine"
    private const val DETECTED_OBJECTS = "detected_objects"
    private const val DEVICE_ID = "device_id"
    private const val DEVICE_PLATFORM = "device_platform"
    private const val DEVICE_USER_UUID = "device_user_uuid"
    private const val DOCUMENT_TYPE = "document_type"
    private const val DOCUMENT_TYPE_CREDIT_CARD = "credit_card"
    private const val DOCUMENT_TYPE_OCR = "mobile_ocr"
    private const val DOCUMENT_TYPE_RECEIPT = "receipt"
    private const val IMAGE_SIZE = "image size"
    private const val IS_EMULATOR = "is_emulator"
    private const val LCD_RESPONSES = "lcd_reponses"
    private const val LCD_SCORES = "lcd_scores"
    private const val LENS_HEADLESS_CREDIT_CARD = "lens-headless-credit-card"
    private const val LENS_HEADLESS_RECEIPTS = "lens-headless-receipts"
    private const val LENS_OCR = "lens-ocr"
    private const val LOG_BACKUP_IMAGE_IN_GALLERY = "backUpImagesOnGallery"
    private const val LOG_CLEANING_PACKAGE = "Cleaning package"
    private const val LOG_DELETE_FILES = "deleteFiles"
    private const val LOG_DELETE_IMAGES = "delete Images"
    private const val LOG_DELETE_ZIP_FILE = "deleteZipFile"
    private const val LOG_DOCUMENT_INFORMATION = "Document Information:"
    private const val LOG_RESPONSE = "Response:"
    private const val LOG_UPLOAD_IMAGES_TO_S3 = "Upload logs to S3"
    private const val LOG_URL = "url:"
    private const val METHOD_NAME = "POST"
    private const val MOBILE = "mobile"
    private const val NOTIFY_SERVER_DOCUMENT_READY = "notifyServerOfDocumentReady"
    private const val OCR_SCORE = "ocr_score"
    private const val OCR_TEXT = "ocr_text"
    private const val OCR_UUID = "ocr_uuid"
    private const val PARAMETER_ZIP_NAME = "zipName"
    private const val RECEIPT_ID_K = "id"
    private const val REQUEST_ERROR = "Request error:"
    private const val SDK = "sdk"
    private const val SERVER_ERROR = "Server error: "
    private const val SESSION_ID = "session_id"
    private const val STATE = "Android (SDK)"
    private const val SYSTEM_VER = "system_ver"
    private const val TAG = "TRACK_UPLOAD"
    private const val TEXT = "text"
    private const val UNKNOWN_ERROR_DESCRIPTION = "Unknown error description"
    /**
     * Status codes travel as strings through analytics and listener messages, so the null-error
     * fallback is the string "0" and not a number.
     */
    private const val UNKNOWN_RESPONSE_STATUS_CODE = "0"
    private const val UPLOADING_CONNECTION = "uploading_connection"
    private const val UPLOADING_SPEED = "uploading_speed"
    private const val UPLOADING_TIME = "uploading_time"
    /**
     * Response header that parseNetworkResponse reads and logs for every request made through
     * getJsonObjectRequest.
     */
    private const val X_TORTAVIK_TRACE_ID = "x-tortavik-trace-id"

    /**
     * Posts the session id, engine name and stored document information to the partner doc-ready
     * URL before the package is uploaded. Success only logs the response and forwards it. Failure
     * marks the upload failed, sends analytics, deletes the zip and its files through
     * cleanZipPackage, and gives the listener "<code> <description>".
     */
    fun notifyServerBeforeUpload(
        uploadId: String,
        zipName: String,
        regionFolder: String,
        arrayFiles: Array<String>,
        documentListener: UploadDocumentListener,
        applicationContext: Context
    ) {
        // Send the upload id (session_id) and the document information
        val params = JSONObject()
        // The upload id is sent as session_id, which ties this notification to the same upload id
        // used by the tracker in the error path.
        params.put(SESSION_ID, uploadId)
        params.put(DATA_EXTRACTION_ENGINE, TortavikLensHelper.dataExtractionEngineName)
        // Used only as the analytics s3Path on failure; for example, regionFolder "eu" and zipName
        // "a.zip" give "eu/a.zip".
        val packagePath = "$regionFolder/$zipName"
        // Adds the device, detection and upload-speed fields; when nothing is stored for uploadId,
        // the defaults of DocumentInformation() are sent instead.
        params.putDocumentInformation(uploadId, applicationContext)
        val partnerDocReadyUrl = HeaderHelper.getPartnerDocReadyUrl(TortavikLensHelper.settings)
        // Each call creates its own request queue; no queue is shared between requests.
        val queue = Volley.newRequestQueue(applicationContext)
        val request = getJsonObjectRequest(
            partnerDocReadyUrl,
            params,
            {
                LogHelper.d(TAG, "" + LOG_RESPONSE + " $it")
                documentListener.onSuccessNotifyServer(it)
            },
            { error ->
                val statusCode = error.getResponseStatusCode()
                // For example, a 500 response gives "Request error: 500", and a null error gives
                // "Request error: 0".
                val errorText = "$REQUEST_ERROR $statusCode"
                // The failure is recorded with the URL before cleanup, so the tracker keeps the
                // error even though the package files are then deleted.
                TortavikLensHelper.uploadingProcessHelper.uploadFailed(
                    uploadId,
                    JsonResponseHelper.getJsonResponseError(
                        errorText,
                        statusCode,
                        uploadId,
                        partnerDocReadyUrl
                    )
                )
                LogHelper.d(TAG, "$SERVER_ERROR $errorText  $partnerDocReadyUrl")
                val errorDescription = error.getServerErrorDescription()
                AnalyticsTortavikHelper.sendAnalytics(
                    applicationContext,
                    AnalyticsData(
                        partnerDocReadyUrl,
                        errorDescription,
                        androidInfo = AnalyticsTortavikHelper.getAndroidInfo(),
                        requestType = METHOD_NAME,
                        serverCodeErrorOrSuccess = statusCode,
                        s3Path = packagePath
                    )
                ) {

                }
                // Deletes the zip and the packaged files and clears the per-upload settings
                // fields; the original images in arrayFiles' source are not touched here.
                cleanZipPackage(zipName, arrayFiles, applicationContext)
                // A null error yields "0 Unknown error description", because both extensions fall
                // back to their constants.
                documentListener.onErrorNotifyServer("$statusCode $errorDescription")
            })
        // The retry policy is attached before the request is queued, so it governs every attempt.
        request.addDefaultRetryPolicy()
        queue.add(request)
    }

    /**
     * Sends the same body as notifyServerBeforeUpload to the same URL, but success also appends
     * the URL and response to the export log. Failure only sends analytics and tells the listener:
     * it neither marks the upload failed nor deletes any files.
     */
    fun notifyServerOfDocumentReady(
        uploadId: String,
        zipName: String,
        file: File,
        regionFolder: String,
        documentListener: UploadDocumentListener,
        applicationContext: Context
    ) {
        // Send the upload id (session_id) and the document information
        val params = JSONObject()
        params.put(SESSION_ID, uploadId)
        params.put(DATA_EXTRACTION_ENGINE, TortavikLensHelper.dataExtractionEngineName)
        val packagePath = "$regionFolder/$zipName"
        params.putDocumentInformation(uploadId, applicationContext)
        // The file is used only for its name in this log line.
        LogHelper.d(TAG, file.name)
        val partnerDocReadyUrl = HeaderHelper.getPartnerDocReadyUrl(TortavikLensHelper.settings)
        val queue = Volley.newRequestQueue(applicationContext)
        val request = getJsonObjectRequest(
            partnerDocReadyUrl,
            params,
            {
                LogHelper.d(TAG, "" + LOG_RESPONSE + " $it")
                // The line has the form "notifyServerOfDocumentReady url: <url> Response: <json>".
                ExportLogsHelper.appendLog(
                    NOTIFY_SERVER_DOCUMENT_READY +" " +LOG_URL +" $partnerDocReadyUrl" + " " + "$LOG_RESPONSE " + "$it",
                    applicationContext
                )
                documentListener.onSuccessNotifyServer(it)
            },
            { error ->
                val statusCode = error.getResponseStatusCode()
                val errorText = "$REQUEST_ERROR $statusCode"
                LogHelper.d(TAG, "$SERVER_ERROR $errorText  $partnerDocReadyUrl")
                val errorDescription = error.getServerErrorDescription()
                AnalyticsTortavikHelper.sendAnalytics(
                    applicationContext,
                    AnalyticsData(
                        partnerDocReadyUrl,
                        errorDescription,
                        androidInfo = AnalyticsTortavikHelper.getAndroidInfo(),
                        requestType = METHOD_NAME,
                        serverCodeErrorOrSuccess = statusCode,
                        s3Path = packagePath
                    )
                ) {

                }
                // The zip and files stay on disk after this failure, unlike the failure path of
                // notifyServerBeforeUpload.
                documentListener.onErrorNotifyServer("$statusCode $errorDescription")
            })
        request.addDefaultRetryPolicy()
        queue.add(request)
    }

    /**
     * Sends a PUT to the attach URL with the region bucket and the path prefix, and no session id
     * or document information. On success it notifies the listener, posts a PackageUploadEvent and
     * closes the service. On failure it reports to analytics and calls both onErrorNotifyServer
     * and onErrorUploading.
     */
    fun notifyServerAttachDocument(
        tortavikLensRegion: TortavikLensRegion,
        pathPrefix: String,
        documentListener: UploadDocumentListener,
        applicationContext: Context
    ) {
        val params = JSONObject()
        params.put(ADD_DOCUMENT_BUCKET, tortavikLensRegion.bucket)
        params.put(ADD_DOCUMENT_PATH, pathPrefix)
        val queue = Volley.newRequestQueue(applicationContext)
        val request = getJsonObjectRequest(
            HeaderHelper.getAttachBaseUrl(TortavikLensHelper.settings),
            params,
            {
                // The listener is notified before the id is read. A response without "id" gives
                // response id 0, as in the upload path.
                documentListener.onSuccessNotifyServer(it)
                val responseId = it.optInt(RECEIPT_ID_K, 0)
                // The response id serves as both the upload id string and the numeric id; for
                // example, id 42 gives PackageUploadEvent("42", 42, json).
                val event = PackageUploadEvent(
                    responseId.toString(),
                    responseId,
                    it.toString()
                )
                EventBus.getDefault().post(event)
                // closeService is called only on success; the error callback leaves the service
                // open.
                documentListener.closeService()
            },
            {
                val statusCode = it.getResponseStatusCode()
                // The analytics description here is the fixed SERVER_ERROR text with no s3Path;
                // the server's own description is read only afterwards for the listener.
                AnalyticsTortavikHelper.sendAnalytics(
                    applicationContext,
                    AnalyticsData(
                        HeaderHelper.getAttachBaseUrl(TortavikLensHelper.settings),
                        SERVER_ERROR,
                        androidInfo = AnalyticsTortavikHelper.getAndroidInfo(),
                        requestType = METHOD_NAME,
                        serverCodeErrorOrSuccess = statusCode
                    )
                ) {

                }
                val errorDescription = it.getServerErrorDescription()
                documentListener.onErrorNotifyServer("$statusCode $errorDescription")
                // Both listener callbacks receive the same "<code> <description>" message.
                documentListener.onErrorUploading("$statusCode $errorDescription")
            },
            Request.Method.PUT)
        request.addDefaultRetryPolicy()
        queue.add(request)
    }

    /**
     * Maps six document types to a template name and returns null for every other type; the result
     * is passed as templateName to DocumentParams.getParams.
     */
    private fun getTemplateName(documentType: String): String? {
        return when {
            documentType == DocumentType.INSURANCE_CARD.value -> "us_health_insurance_card"
            documentType == DocumentType.PASSPORT.value -> "us_passport"
            documentType == DocumentType.DRIVER_LICENSE.value -> "us_driver_license"
            documentType == DocumentType.NUTRITION_FACTS.value -> "product_nutrition_facts"
            documentType == DocumentType.SHIPPING_LABEL.value -> "shipping_label"
            // Read from settings on each call, so this value can differ between uploads of the
            // same type.
            documentType == DocumentType.ANY_DOCUMENT.value -> TortavikLensHelper.settings.anyDocumentTemplate
            else -> null
        }
    }

    /**
     * Returns the uploading url based on the documentType
     *
     * @param documentType depends on the document selected to upload
     *
     * @return url depending on documentType
     */
    private fun getUrl(documentType: String): String {
        // These are the same six types that getTemplateName maps, so every templated type posts to
        // the any-document URL.
        return when {
            documentType == DocumentType.ANY_DOCUMENT.value
                    || documentType == DocumentType.INSURANCE_CARD.value
                    || documentType == DocumentType.PASSPORT.value
                    || documentType == DocumentType.DRIVER_LICENSE.value
                    || documentType == DocumentType.NUTRITION_FACTS.value
                    || documentType == DocumentType.SHIPPING_LABEL.value ->
                HeaderHelper.getAnyDocumentUrl(TortavikLensHelper.settings)
            // Each remaining listed type has its own endpoint, and any type not listed falls
            // through to the default URL from HeaderHelper.getUrl.
            documentType == DocumentType.BUSINESS_CARD.value -> HeaderHelper.getBusinessCardUrl(TortavikLensHelper.settings)
            documentType == DocumentType.CHECK.value -> HeaderHelper.getCheckURL(TortavikLensHelper.settings)
            documentType == DocumentType.W2.value -> HeaderHelper.getW2URL(TortavikLensHelper.settings)
            documentType == DocumentType.W9.value -> HeaderHelper.getW9URL(TortavikLensHelper.settings)
            documentType == DocumentType.BANK_STATEMENTS.value -> HeaderHelper.getBankStatementsURL(TortavikLensHelper.settings)
            else -> HeaderHelper.getUrl(TortavikLensHelper.settings)
        }
    }

    /**
     * Main upload notification. It builds the request body for the uploaded package, then either
     * skips the network in lite mode or posts the body to the URL chosen by document type. On
     * success it reads the response id, optionally adds extracted OCR data, posts a
     * PackageUploadEvent, runs the full cleanPackage and notifies the listener. On failure it
     * records the error, sends analytics, deletes only the zip and packaged files, and notifies
     * the listener.
     */
    fun notifyServerUploadDocument(
        uploadId: String,
        zipName: String,
        arrayFiles: Array<String>,
        oldFiles: Array<String>,
        tortavikLensRegion: TortavikLensRegion,
        documentListener: UploadDocumentListener,
        applicationContext: Context,
        uploadingTimeMillis: Long,
        isTortavikLensLite: Boolean
    ) {
        //send the document path and the packageId (session_id)
        val documentType = ParametersHelper.getDocumentType(uploadId)
        // For example, folder "us" and zipName "x.zip" give the path "us/x.zip", which goes into
        // the body and into failure analytics.
        val packagePath = "${tortavikLensRegion.folder}/$zipName"
        val body = DocumentParams.getParams(
            ParametersHelper.getCategories(uploadId),
            packagePath = packagePath,
            documentType = documentType,
            bucket = tortavikLensRegion.bucket,
            settings = TortavikLensHelper.settings,
            preferences = Preferences(applicationContext),
            templateName = getTemplateName(documentType),
            uploadingTimeMillis = if (HeaderHelper.isPartner()) uploadingTimeMillis else null
        )
            .apply {
                // Inside apply, this is the request body, so the body is logged before any request
                // is made.
                LogHelper.d(TAG, "Body: $this")
                ExportLogsHelper.appendLog(this.toString(), applicationContext)
                // In lite mode the body itself becomes the event payload with response id 0, and
                // no server call is made.
                if (isTortavikLensLite) {
                    val event = PackageUploadEvent(
                        uploadId,
                        0,
                        toString()
                    )
                    EventBus.getDefault().post(event)
                    LogHelper.d(TAG, "$LOG_RESPONSE $this")
                    cleanPackage(uploadId, zipName, arrayFiles, oldFiles, applicationContext)
                    // This started flag in settings is reset only in the lite branch.
                    TortavikLensHelper.settings.whatsappClientStarted = false
                    // apply is inline, so this return leaves notifyServerUploadDocument itself,
                    // and the queue and request below are never created.
                    return
                }
                val queue = Volley.newRequestQueue(applicationContext)
                // The URL is picked per document type, and the same url value is reused in the
                // error record and in analytics.
                val url = getUrl(documentType)
                val request = getJsonObjectRequest(
                    url,
                    this,
                    {
                        ExportLogsHelper.appendLog("TRACK_UPLOAD notifyServer", applicationContext)
                        // A response without "id" gives 0, the same value used in lite mode.
                        val responseId = if (it.has(RECEIPT_ID_K)) {
                            it.getInt(RECEIPT_ID_K)
                        } else {
                            0
                        }
                        // Runs before the event is built, so the event's JSON string already
                        // contains any key added by the OCR extraction.
                        it.updateResponseWithExtractedOCRIfNeeded(documentType, applicationContext)
                        val event = PackageUploadEvent(
                            uploadId,
                            responseId,
                            it.toString()
                        )
                        // The event is posted before cleanup and before the listener call, so
                        // event subscribers see the response while the package files still exist.
                        EventBus.getDefault().post(event)
                        LogHelper.d(TAG, "$LOG_RESPONSE $it")
                        ExportLogsHelper.appendLog(it.toString(2), applicationContext)
                        // The full cleanup runs here; the upload is marked done only later, when
                        // the log upload inside cleanPackage calls back.
                        cleanPackage(uploadId, zipName, arrayFiles, oldFiles, applicationContext)
                        documentListener.onSuccessNotifyServer(it)
                    },
                    {
                        // When the response has both body bytes and headers, the body is decoded
                        // with the charset from its headers, giving for example "Request error:
                        // 400 {...}". Otherwise the text is "Request error: Unknown", including
                        // when the error itself is null.
                        val errorText = if (it?.networkResponse?.data == null
                            || it.networkResponse.headers == null) {
                                "$REQUEST_ERROR Unknown"
                        } else {
                            "$REQUEST_ERROR ${VolleyHelper.getResponseStatusCode(it)} ${String(
                                it.networkResponse.data,
                                charset(HttpHeaderParser.parseCharset(it.networkResponse.headers))
                            )}"
                        }
                        // This is "0" when the error is null, matching the "Unknown" text above.
                        val statusCode = it.getResponseStatusCode()
                        TortavikLensHelper.uploadingProcessHelper.uploadFailed(
                            uploadId,
                            JsonResponseHelper.getJsonResponseError(
                                errorText,
                                statusCode,
                                uploadId,
                                url
                            )
                        )
                        val errorDescription = it.getServerErrorDescription()
                        // Unlike the partner notifications, this analytics record sends an empty
                        // Android info string.
                        AnalyticsTortavikHelper.sendAnalytics(
                            applicationContext,
                            AnalyticsData(
                                url,
                                errorDescription,
                                androidInfo = "",
                                requestType = METHOD_NAME,
                                serverCodeErrorOrSuccess = statusCode,
                                s3Path = packagePath
                            )
                        ) {

                        }
                        // Failure deletes only the zip and the packaged files; oldFiles are
                        // neither backed up nor deleted, and no logs are uploaded.
                        cleanZipPackage(zipName, arrayFiles, applicationContext)
                        documentListener.onErrorNotifyServer("$statusCode $errorDescription")
                    })
                request.addDefaultRetryPolicy()
                queue.add(request)
            }
    }

    /**
     * Adds extracted OCR data to a server response, but only when settings has an anyDocumentType,
     * the document is a business card, and the response has a "text" field. The text becomes an
     * OCR regex through toOCRRegex, and the value that OCRExtractor returns is stored under that
     * regex's key, replacing any existing value with that key.
     */
    @Throws(IOException::class, JSONException::class)
    fun JSONObject.updateResponseWithExtractedOCRIfNeeded(documentType: String, context: Context) {
        // With no anyDocumentType in settings, the response is left unchanged.
        val anyDocumentType = TortavikLensHelper.settings.anyDocumentType ?: return
        if (documentType != DocumentType.BUSINESS_CARD.value || !this.has(TEXT)) return
        val text = this.getString(TEXT)
        val regex = anyDocumentType.toOCRRegex(text)
        this.put(regex.key, OCRExtractor.extract(regex, context))
    }

    /**
     * Full cleanup after a successful or lite upload. It deletes the zip, deletes the packaged
     * files, backs up the original images to the gallery, and deletes those originals only when
     * settings ask for it. It then uploads the logs. Only in the upload callback does it record
     * response id 0, mark the upload done and clear the per-upload settings fields.
     */
    fun cleanPackage(
        uploadId: String,
        zipName: String,
        arrayFiles: Array<String>,
        oldFiles: Array<String>,
        applicationContext: Context
    ) {
        ExportLogsHelper.appendLog(LOG_CLEANING_PACKAGE, applicationContext)
        // Only documentType is used, for the log upload; with no stored information the default of
        // DocumentInformation() is used.
        val parameters = DocumentHelper.getDocumentInformation(uploadId)
            ?: DocumentInformation()
        ExportLogsHelper.appendLog(LOG_DELETE_ZIP_FILE, applicationContext)
        ZipHelper.deleteZipFile(zipName, applicationContext)
        ExportLogsHelper.appendLog(LOG_DELETE_FILES, applicationContext)
        ZipHelper.deleteFiles(arrayFiles, applicationContext)
        ExportLogsHelper.appendLog(LOG_BACKUP_IMAGE_IN_GALLERY, applicationContext)
        // The backup runs before the optional deletion below, which is passed the same oldFiles.
        FilesHelper.backUpImagesOnGallery(applicationContext, oldFiles)
        // With this flag off, the original images stay on the device after the backup.
        if (TortavikLensHelper.settings.autoDeleteLocalResourcesAfterProcessing) {
            ExportLogsHelper.appendLog(LOG_DELETE_IMAGES, applicationContext)
            ZipHelper.deleteFiles(oldFiles, applicationContext)
        }
        ExportLogsHelper.appendLog(LOG_UPLOAD_IMAGES_TO_S3, applicationContext)
        ExportLogsHelper.uploadLogs(
            applicationContext,
            uploadId,
            parameters.documentType
        ) {
            // These run only when uploadLogs calls back, so the upload is not marked done until
            // the log upload finishes.
            TortavikLensHelper.uploadingProcessHelper.assignResponseId(uploadId, 0)
            TortavikLensHelper.uploadingProcessHelper.markDone(uploadId)
            // settings is shared across uploads, so clearing these six fields keeps one upload's
            // values out of the next request.
            TortavikLensHelper.settings.apply {
                externalId = null
                deviceUserUuid = null
                customer = null
                notes = null
                tagsSelected = null
                category = null
            }
        }
    }

    /**
     * The cleanup used on failure paths. It deletes the zip and the packaged files and clears the
     * same six settings fields as cleanPackage. It does not back up or delete oldFiles, upload
     * logs, or mark the upload done.
     */
    fun cleanZipPackage(
        zipName: String,
        arrayFiles: Array<String>,
        applicationContext: Context
    ) {
        ZipHelper.deleteZipFile(zipName, applicationContext)
        ZipHelper.deleteFiles(arrayFiles, applicationContext)
        TortavikLensHelper.settings.apply {
            externalId = null
            deviceUserUuid = null
            customer = null
            notes = null
            tagsSelected = null
            category = null
        }
    }

    /**
     * Only forwards the upload id to the document-ready broadcast.
     */
    fun sendSuccessNotification(uploadId: String, applicationContext: Context) {
        BroadcastHelper.sendBroadcastDocumentReady(uploadId, applicationContext)
    }

    /**
     * Same as sendSuccessNotification, but the broadcast also carries the given JSON string.
     */
    fun sendSuccessNotificationJsonString(uploadId: String, jsonString: String, applicationContext: Context) {
        BroadcastHelper.sendBroadcastDocumentReadyJsonString(uploadId, jsonString, applicationContext)
    }

    /**
     * Builds a credit-card notification whose session id is the card's card_uuid and whose engine,
     * SDK name and document type are fixed. The card fields are sent only as booleans that say
     * whether each field is non-empty, never as their values. getString throws JSONException when
     * any of these keys is missing, before any request is made.
     */
    @Throws(JSONException::class)
    fun notifyServerOfCreditCardReady(
        cardJson: JSONObject,
        documentListener: UploadDocumentListener,
        applicationContext: Context
    ) {
        val params = JSONObject()
        params.put(
            SESSION_ID,
            cardJson.getString(CARD_UUID)
        )
        params.put(DATA_EXTRACTION_ENGINE, MOBILE)
        params.put(
            APP_VER,
            "2.1.0.0 100971"
        )
        params.put(DOCUMENT_TYPE, DOCUMENT_TYPE_CREDIT_CARD)
        params.put(DEVICE_PLATFORM, Build.MODEL)
        params.put(SYSTEM_VER, Build.VERSION.SDK_INT.toString())
        params.put(SDK, LENS_HEADLESS_CREDIT_CARD)
        // For example, a card_number of "" is sent as false, and any non-empty number is sent as
        // true.
        params.put(CARD_NUMBER, cardJson.getString(CARD_NUMBER).isNotEmpty())
        params.put(CARD_DATES, cardJson.getString(CARD_DATES).isNotEmpty())
        params.put(CARD_NAME, cardJson.getString(CARD_NAME).isNotEmpty())
        params.put(CARD_CVC, cardJson.getString(CARD_CVC).isNotEmpty())
        params.put(CARD_TYPE, cardJson.getString(CARD_TYPE).isNotEmpty())
        notifyServerRequest("notifyServerOfCreditCardReady", params, applicationContext, documentListener)
    }

    /**
     * Shared POST to the partner doc-ready URL for the card and receipt notifications. It logs the
     * indented body first, and on success logs the URL and response before forwarding the
     * response. On failure it sends analytics with methodName as the request type and empty
     * Android info and s3Path, then notifies the listener. It does no cleanup.
     */
    @Throws(JSONException::class)
    private fun notifyServerRequest(methodName: String, params: JSONObject, applicationContext: Context, uploadQueueListener: UploadDocumentListener) {
        ExportLogsHelper.appendLog(params.toString(2), applicationContext)
        val partnerDocReadyUrl = HeaderHelper.getPartnerDocReadyUrl(TortavikLensHelper.settings)
        val queue = Volley.newRequestQueue(applicationContext)
        val request = getJsonObjectRequest(
            partnerDocReadyUrl,
            params,
            {
                ExportLogsHelper.appendLog(
                    "$methodName $LOG_URL $partnerDocReadyUrl $LOG_RESPONSE $it",
                    applicationContext
                )
                uploadQueueListener.onSuccessNotifyServer(it)
            },
            { error ->
                val statusCode = error.getResponseStatusCode()
                val errorDescription = error.getServerErrorDescription()
                AnalyticsTortavikHelper.sendAnalytics(
                    applicationContext,
                    AnalyticsData(
                        partnerDocReadyUrl,
                        errorDescription,
                        androidInfo = "",
                        requestType = methodName,
                        serverCodeErrorOrSuccess = statusCode,
                        s3Path = ""
                    )
                ) {

                }
                uploadQueueListener.onErrorNotifyServer("$statusCode $errorDescription")
            })
        request.addDefaultRetryPolicy()
        queue.add(request)
    }

    /**
     * Builds an OCR notification with a fixed engine, SDK name and document type, plus the OCR
     * score and text copied as strings. It sends its own request instead of using
     * notifyServerRequest because the success path writes ocr_uuid into the response before the
     * listener gets it.
     */
    @Throws(JSONException::class)
    fun notifyServerOfOCRReady(
        ocrJSON: JSONObject,
        documentListener: UploadDocumentListener,
        applicationContext: Context
    ) {
        val params = JSONObject()
        params.put(SESSION_ID, ocrJSON.getString(OCR_UUID))
        params.put(DATA_EXTRACTION_ENGINE, MOBILE)
        params.put(APP_VER, "2.1.0.0 100971")
        params.put(DOCUMENT_TYPE, DOCUMENT_TYPE_OCR)
        params.put(DEVICE_PLATFORM, Build.MODEL)
        params.put(SYSTEM_VER, Build.VERSION.SDK_INT.toString())
        params.put(SDK, LENS_OCR)
        params.put(OCR_SCORE, ocrJSON.getString(OCR_SCORE))
        params.put(OCR_TEXT, ocrJSON.getString(OCR_TEXT))
        ExportLogsHelper.appendLog(params.toString(2), applicationContext)
        val partnerDocReadyUrl = HeaderHelper.getPartnerDocReadyUrl(TortavikLensHelper.settings)
        val queue = Volley.newRequestQueue(applicationContext)
        val request = getJsonObjectRequest(
            partnerDocReadyUrl,
            params,
            {
                ExportLogsHelper.appendLog(
                    "notifyServerOfOCRReady" +" " +LOG_URL +" $partnerDocReadyUrl $LOG_RESPONSE $it",
                    applicationContext
                )
                // The listener receives the server response together with the ocr_uuid of the scan
                // it belongs to.
                it.put(OCR_UUID, ocrJSON.getString(OCR_UUID))
                documentListener.onSuccessNotifyServer(it)
            },
            { error ->
                val statusCode = error.getResponseStatusCode()
                val errorDescription = error.getServerErrorDescription()
                AnalyticsTortavikHelper.sendAnalytics(
                    applicationContext,
                    AnalyticsData(
                        partnerDocReadyUrl,
                        errorDescription,
                        androidInfo = "",
                        requestType = "notifyServerOfOCRReady",
                        serverCodeErrorOrSuccess = statusCode,
                        s3Path = ""
                    )
                ) {

                }
                documentListener.onErrorNotifyServer("$statusCode $errorDescription")
            })
        request.addDefaultRetryPolicy()
        queue.add(request)
    }

    /**
     * Sends a receipt notification in which the whole receipt JSON is nested under "data", through
     * notifyServerRequest. The session id is read from the literal "session_id", the same key as
     * SESSION_ID.
     */
    @Throws(JSONException::class)
    fun notifyServerOfCaptureReady(
        receiptJson: JSONObject,
        documentListener: UploadDocumentListener,
        applicationContext: Context
    ) {
        val params = JSONObject()
        params.put(SESSION_ID, receiptJson.getString("session_id"))
        params.put(DATA_EXTRACTION_ENGINE, MOBILE)
        params.put(APP_VER, "2.1.0.0 100971")
        params.put(DOCUMENT_TYPE, DOCUMENT_TYPE_RECEIPT)
        params.put(DEVICE_PLATFORM, Build.MODEL)
        params.put(SYSTEM_VER, Build.VERSION.SDK_INT.toString())
        params.put(SDK, LENS_HEADLESS_RECEIPTS)
        params.put(DATA, receiptJson)
        notifyServerRequest(NOTIFY_SERVER_DOCUMENT_READY, params, applicationContext, documentListener)
    }

    /**
     * Puts the document information stored for the upload id into this JSON object,
     * together with the uploading time, the uploading speed and the connection type.
     *
     * @param uploadId
     * @param applicationContext
     */
    @Throws(JSONException::class)
    private fun JSONObject.putDocumentInformation(uploadId: String, applicationContext: Context) {
        // With no stored information for uploadId, the default DocumentInformation() values are
        // sent.
        val parameters = DocumentHelper.getDocumentInformation(uploadId)
            ?: DocumentInformation()
        ExportLogsHelper.appendLog(
            LOG_DOCUMENT_INFORMATION + " \n " + DocumentInformation.toJson(parameters)
                .toString(2), applicationContext)
        // org.json's put removes the key when the value is null, so any null field here is left
        // out of the body instead of being sent as null.
        this.put(APP_VER, parameters.appVer)
        this.put(DOCUMENT_TYPE, parameters.documentType)
        this.put(
            DEVICE_PLATFORM,
            parameters.devicePlatform
        )
        this.put(SYSTEM_VER, parameters.systemVersion)
        this.put(
            DETECTED_OBJECTS,
            parameters.detectedObjects
        )
        this.put(LCD_SCORES, parameters.lcdScores)
        this.put(LCD_RESPONSES, parameters.lcdResults)
        this.put(IMAGE_SIZE, parameters.imageSize)
        this.put(CORNERS, parameters.corners)
        this.put(
            IS_EMULATOR,
            parameters.isEmulator
        )
        this.put(DEVICE_ID, parameters.uuid)
        this.put(DEVICE_USER_UUID, parameters.deviceUserUuid)
        // The uploading time and speed are read from preferences saved earlier, while the
        // connection type below is read at the moment of sending.
        this.put(UPLOADING_TIME, Preferences(applicationContext).uploadingTime)
        this.put(UPLOADING_SPEED, Preferences(applicationContext).uploadingSpeed)
        this.put(UPLOADING_CONNECTION, NetworkStatus.getNetwork(applicationContext))
    }

    /**
     * Creates a Volley JSONObjectRequest with the request and raise the success or error based on the Volley response
     *
     * @param url URL String to be used in the request
     * @param jsonObject JSON Object to be sent as the request body
     * @param success The behavior upon success (The function will be executed when the request completes)
     * @param error The behavior upon error (The function will be executed when the request encounters an error)
     * @param method The HTTP method of the request, POST by default
     */
    private fun getJsonObjectRequest(url: String?,
                                     jsonObject: JSONObject?,
                                     success: (JSONObject) -> Unit,
                                     error: (VolleyError?) -> Unit,
                                     method: Int = Request.Method.POST):
            JsonObjectRequest {
        // Anonymous subclass that adds headers and trace logging. A null success response is
        // skipped by ?.apply, so success is not invoked for it, and errors are passed through
        // unchanged.
        return object : JsonObjectRequest(method, url, jsonObject,
            { jsonObjectResponse ->
                jsonObjectResponse?.apply {
                    success.invoke(this)
                }
            },
            { volleyError ->
                error.invoke(volleyError)
            }) {
            // Volley calls this for each request, so the client id, authorization and user agent
            // reflect HeaderHelper's state when the request runs, not when it was built.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String?>()
                headers["CLIENT-ID"] = HeaderHelper.clientId
                headers["AUTHORIZATION"] = HeaderHelper.getHeaderForUser()
                headers["User-Agent"] = HeaderHelper.getUserAgent()
                @Suppress("UNCHECKED_CAST")
                return headers as MutableMap<String, String>
            }

            // Logs the trace id and then uses the default JSON parsing; when the header is absent,
            // the log reads "x-tortavik-trace-id null".
            override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
                response?.headers?.let { headers ->
                    ExportLogsHelper.appendLog("$X_TORTAVIK_TRACE_ID ${headers[X_TORTAVIK_TRACE_ID]}")
                }
                return super.parseNetworkResponse(response)
            }
        }
    }

    /**
     * Returns the response status code of the error, or "0" when there is no error.
     */
    fun VolleyError?.getResponseStatusCode(): String {
        if (this == null) {
            return UNKNOWN_RESPONSE_STATUS_CODE
        }
        // A non-null error is passed to VolleyHelper for its status code.
        return VolleyHelper.getResponseStatusCode(this)
    }

    /**
     * Returns the server's description of the error, or a generic text when there is no error.
     */
    fun VolleyError?.getServerErrorDescription(): String {
        if (this == null) {
            return UNKNOWN_ERROR_DESCRIPTION
        }
        // A non-null error is passed to VolleyHelper for its description text.
        return VolleyHelper.getServerErrorDescription(this)
    }
}
