/*
 * Uploads files to Amazon S3 through the AWS Mobile SDK's TransferUtility, with Cognito
 * credentials and bucket settings taken from the region RegionHelper picks for the current
 * location and settings. Each entry point first runs a setup method. That method recomputes
 * tortavikLensRegion, builds a credentials provider and an S3 client, and stores a new
 * transferUtility on this instance; the upload then reads that field, so setup must come before
 * every upload. Document uploads report through UploadDocumentTransferListener, which drives
 * progress, timing and a retry ladder keyed on the shared retryCount. Attachment and log uploads
 * use FileTransferListener and UploadDocumentListener instead of that ladder.
 */
package com.tortavik.lens.helpers

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.SystemClock
import android.util.Log
import androidx.annotation.RequiresPermission
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider
import com.amazonaws.auth.AWSCognitoIdentityProvider
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.tortavik.lens.helpers.preferences.Preferences
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * Upload state lives on the instance, so uploads started on one instance share retryCount,
 * transferMode and transferUtility; location is read again each time the region is recomputed.
 */
class AWSHelper(var context: Context, var location: Location?) {
    /**
     * Test switch read by the setup methods: 1 makes setAccelerateModeEnable and the log setup
     * throw at once, 2 makes setAccelerateModeDisable throw, and 2, 3 or 4 replace the identity
     * and pool ids with fixed test values; 0 keeps normal behaviour.
     */
    var testEnabled = 0
    /**
     * Computed in init and again by every setup method, so bucket, folder and credentials follow
     * the current location and settings.
     */
    var tortavikLensRegion: TortavikLensRegion
    /**
     * Replaced by each setup method and null until the first one succeeds; the !! reads in the
     * upload paths then throw inside their try blocks and are reported there.
     */
    internal var transferUtility: TransferUtility? = null
    /**
     * Number of failed transfers since the last success or final failure; onError increments it,
     * retry branches on it and sendAnalyticsError reports it.
     */
    private var retryCount = 0
    private var transferMode = ACCELERATE_MODE_ENABLE

    init {
        tortavikLensRegion = RegionHelper.getTortavikLensRegion(context, this.location, TortavikLensHelper.settings)
    }

    /**
     * Builds the accelerated S3 client, then either starts the upload (isAttach false) or only
     * returns success so the caller can upload with transferUtility itself. When the extraction
     * engine is not TortavikCloudAPI, nothing is built and callback is not called. Any exception,
     * including a null region field hit by !!, is sent to analytics, posted as a
     * PackageUploadEvent and reported as callback(0, false).
     */
    @SuppressLint("CheckResult")
    internal fun setAccelerateModeEnable(
        uploadId: String,
        file: File,
        isAttach: Boolean,
        callback: (timeSpent: Long, uploaderServiceClientOpened: Boolean) -> Unit
    ) {
        try {
            if (testEnabled == 1) throw Exception(UNIT_TEST_MESSAGE)
            val clientConfiguration = ClientConfiguration()
            // Timeouts are in milliseconds, 180000 to connect and 30000 per socket read; this
            // configuration reaches only the non-partner credentials provider, not the S3 client.
            clientConfiguration.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT)
            clientConfiguration.setSocketTimeout(DEFAULT_SOCKET_CONNECTION_TIMEOUT)
            tortavikLensRegion = RegionHelper.getTortavikLensRegion(context, location, TortavikLensHelper.settings)
            Log.d(TAG, "$TORTAVIK_LENS_REGION $tortavikLensRegion")
            if (TortavikLensHelper.settings.dataExtractionEngine == TortavikLensSettings.ExtractionEngine.TortavikCloudAPI) {
                val poolRegion = RegionHelper.getRegion(tortavikLensRegion.poolRegion!!, context)
                // Test modes 2 to 4 swap in a fixed identity so the rest of the setup runs without
                // real region data.
                val identityId: String? = if (testEnabled == 2 || testEnabled == 3 || testEnabled == 4) {
                    "us-west-2:00000000-0000-0000-0000-000000000000"
                } else {
                    tortavikLensRegion.identityId
                }
                val identityPoolId: String? = if (testEnabled == 2 || testEnabled == 3 || testEnabled == 4) {
                    "us-west-2:00000000-0000-0000-0000-000000000000"
                } else {
                    tortavikLensRegion.poolId
                }
                val bucketRegion = RegionHelper.getRegion(tortavikLensRegion.bucketRegion!!, context)
                // refresh() copies the token held by tortavikLensRegion into the provider each time
                // credentials are renewed.
                val provider = object : AWSAbstractCognitoDeveloperIdentityProvider(
                    null,
                    identityId,
                    poolRegion
                ) {
                    override fun getProviderName(): String {
                        return "Tortavik"
                    }

                    override fun getIdentityId(): String {
                        return identityId.toString()
                    }

                    override fun getIdentityPoolId(): String {
                        return identityPoolId.toString()
                    }

                    override fun refresh(): String {
                        token = tortavikLensRegion.token
                        update(identityId, token)
                        return token
                    }
                }
                // Partner clients authenticate through the developer provider above, so renewed
                // credentials use tortavikLensRegion.token; other clients get a caching provider
                // built from identityId, poolRegion and the timeout configuration.
                val provider2: AWSCredentialsProvider
                if (HeaderHelper.isPartner()) {
                    provider2 = CognitoCachingCredentialsProvider(
                        context,
                        provider as AWSCognitoIdentityProvider,
                        poolRegion
                    )
                } else {
                    provider2 =
                        CognitoCachingCredentialsProvider(
                            context,
                            identityId,
                            poolRegion,
                            clientConfiguration
                        )
                }
                val s3Client =
                    AmazonS3Client(provider2, Region.getRegion(bucketRegion))

                transferMode = ACCELERATE_MODE_ENABLE
                // Accelerate mode sends requests through the bucket's S3 transfer acceleration
                // endpoint; setAccelerateModeDisable builds its client without this option.
                s3Client.setS3ClientOptions(
                    S3ClientOptions.builder().setAccelerateModeEnabled(true).build()
                )

                transferUtility = TransferUtility.builder()
                    .context(context)
                    .s3Client(s3Client)
                    .build()

                // Attach mode skips startTransferUtility, because attachFiles uploads to its own
                // key with its own listener once this callback fires.
                if (isAttach) {
                    callback(0, true)
                } else {
                    startTransferUtility(uploadId, file, callback)
                }
            }
        } catch (e: Exception) {
            sendAnalyticsError(e)
            EventBus.getDefault().post(PackageUploadEvent(e, uploadId))
            callback(0, false)
        }
    }

    /**
     * Fallback used by retry on the third failure. It rebuilds credentials and the client as
     * setAccelerateModeEnable does, but without the accelerate option, and then starts the upload
     * again. Failure reporting is the same, and when the engine is not TortavikCloudAPI it also
     * returns without calling callback.
     */
    @SuppressLint("CheckResult")
    private fun setAccelerateModeDisable(
        uploadId: String,
        file: File,
        callback: (timeSpent: Long, uploaderServiceClientOpened: Boolean) -> Unit
    ) {
        try {
            if (testEnabled == 2) throw Exception(UNIT_TEST_MESSAGE)
            val clientConfiguration = ClientConfiguration()
            clientConfiguration.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT)
            clientConfiguration.setSocketTimeout(DEFAULT_SOCKET_CONNECTION_TIMEOUT)
            tortavikLensRegion = RegionHelper.getTortavikLensRegion(context, location, TortavikLensHelper.settings)
            Log.d(TAG, "$TORTAVIK_LENS_REGION $tortavikLensRegion")
            if (TortavikLensHelper.settings.dataExtractionEngine == TortavikLensSettings.ExtractionEngine.TortavikCloudAPI) {
                val poolRegion = RegionHelper.getRegion(tortavikLensRegion.poolRegion!!, context)
                // Test mode 4 replaces both ids with a fixed test string.
                val identityId: String? = if (testEnabled == 4) "unit-test" else tortavikLensRegion.identityId
                val poolId: String? = if (testEnabled == 4) "unit-test" else tortavikLensRegion.poolId
                val bucketRegion = RegionHelper.getRegion(tortavikLensRegion.bucketRegion!!, context)
                val provider = object : AWSAbstractCognitoDeveloperIdentityProvider(
                    null,
                    identityId,
                    poolRegion
                ) {
                    override fun getProviderName(): String {
                        return "Tortavik"
                    }

                    override fun getIdentityId(): String {
                        return identityId.toString()
                    }

                    override fun getIdentityPoolId(): String {
                        return poolId.toString()
                    }

                    override fun refresh(): String {
                        token = tortavikLensRegion.token
                        update(identityId, token)
                        return token
                    }
                }

                val provider2: AWSCredentialsProvider
                if (HeaderHelper.isPartner()) {
                    provider2 = CognitoCachingCredentialsProvider(
                        context,
                        provider as AWSCognitoIdentityProvider,
                        poolRegion
                    )
                } else {
                    provider2 =
                        CognitoCachingCredentialsProvider(
                            context,
                            identityId,
                            poolRegion,
                            clientConfiguration
                        )
                }

                val s3Client =
                    AmazonS3Client(provider2, Region.getRegion(bucketRegion))

                transferMode = ACCELERATE_MODE_ENABLE
                transferUtility = TransferUtility.builder()
                    .context(context)
                    .s3Client(s3Client)
                    .build()

                // retryCount is not reset here, so another failure raises it to 4 and retry gives
                // up.
                startTransferUtility(uploadId, file, callback)
            }
        } catch (e: Exception) {
            sendAnalyticsError(e)
            EventBus.getDefault().post(PackageUploadEvent(e, uploadId))
            callback(0, false)
        }
    }

    /**
     * Prepares an accelerated client for the log bucket. Unlike the document setups, it runs
     * whatever the extraction engine is, looks up regions without a context and targets
     * logBucketRegion. It reports only a Boolean and posts no upload event.
     */
    @SuppressLint("CheckResult")
    private fun setAccelerateModeEnableLogs(callback: (Boolean) -> Unit) {
        try {
            if (testEnabled == 1) throw Exception(UNIT_TEST_MESSAGE)
            val clientConfiguration = ClientConfiguration()
            clientConfiguration.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT)
            clientConfiguration.setSocketTimeout(DEFAULT_SOCKET_CONNECTION_TIMEOUT)
            tortavikLensRegion = RegionHelper.getTortavikLensRegion(context, location, TortavikLensHelper.settings)
            Log.d(TAG, "$TORTAVIK_LENS_REGION $tortavikLensRegion")
            val poolRegion = RegionHelper.getRegion(tortavikLensRegion.poolRegion!!)
            val identityId = tortavikLensRegion.identityId
            val bucketRegion = RegionHelper.getRegion(tortavikLensRegion.logBucketRegion!!)
            val provider = object : AWSAbstractCognitoDeveloperIdentityProvider(
                null,
                identityId,
                poolRegion
            ) {
                override fun getProviderName(): String {
                    return "Tortavik"
                }

                override fun getIdentityId(): String {
                    return identityId.toString()
                }

                // Reads poolId at call time instead of capturing it, so a later reassignment of
                // tortavikLensRegion is seen here.
                override fun getIdentityPoolId(): String {
                    return tortavikLensRegion.poolId.toString()
                }

                override fun refresh(): String {
                    token = tortavikLensRegion.token
                    update(identityId, token)
                    return token
                }
            }
            val provider2: AWSCredentialsProvider
            if (HeaderHelper.isPartner()) {
                provider2 = CognitoCachingCredentialsProvider(
                    context,
                    provider as AWSCognitoIdentityProvider,
                    poolRegion
                )
            } else {
                provider2 =
                    CognitoCachingCredentialsProvider(
                        context,
                        identityId,
                        poolRegion,
                        clientConfiguration
                    )
            }
            val s3Client =
                AmazonS3Client(provider2, Region.getRegion(bucketRegion))

            transferMode = ACCELERATE_MODE_ENABLE
            s3Client.setS3ClientOptions(
                S3ClientOptions.builder().setAccelerateModeEnabled(true).build()
            )

            transferUtility = TransferUtility.builder()
                .context(context)
                .s3Client(s3Client)
                .build()

            // true means only that transferUtility is ready; the upload itself happens in the
            // caller's lambda.
            callback(true)
        } catch (e: Exception) {
            sendAnalyticsError(e)
            callback(false)
        }
    }

    /**
     * Runs client-id validation on a new single-thread executor for each call, off the caller's
     * thread. Only a result of exactly true starts setup; false or null gives callback(0, false).
     */
    fun startUploading(
        uploadId: String,
        file: File,
        callback: (timeSpent: Long, uploaderServiceClientOpened: Boolean) -> Unit
    ) {
        Executors.newSingleThreadExecutor().execute {
            PartnerHelper.validateClientId(
                activity = null,
                context = context,
                isPartner = HeaderHelper.isPartner(),
                callback = {
                    if (it == true) {
                        setAccelerateModeEnable(
                            uploadId,
                            file,
                            false,
                            callback
                        )
                    } else {
                        callback(0, false)
                    }
                }
            )
        }
    }

    /**
     * Starts an upload with the current transferUtility and a new UploadDocumentTransferListener,
     * which carries callback through to completion or into the retry ladder. The key is folder
     * plus file name, so folder abc and file pkg.zip give abc/pkg.zip. A null transferUtility or
     * an upload exception gives callback(0, false) with no retry.
     */
    @SuppressLint("CheckResult")
    private fun startTransferUtility(
        uploadId: String,
        file: File,
        callback: (timeSpent: Long, uploaderServiceClientOpened: Boolean) -> Unit
    ) {
        // Obtains the SDK's network-loss handler for this context before the transfer starts; the
        // returned instance is not kept.
        TransferNetworkLossHandler.getInstance(context)
        val uploadDocumentTransferListener =
            UploadDocumentTransferListener(uploadId, file, callback)
        val key = tortavikLensRegion.folder + "/" + file.name

        try {
            transferUtility!!.upload(
                tortavikLensRegion.bucket, key, file
            ).setTransferListener(uploadDocumentTransferListener)
        } catch (e: Exception) {
            sendAnalyticsError(e)
            callback(0, false)
        }
    }

    /**
     * Picks the next step from retryCount, which onError has already incremented: counts 1 and 2
     * restart the upload on the existing client, 3 rebuilds the client without acceleration, and
     * any higher count ends the upload. Four failures in a row therefore give re-upload,
     * re-upload, rebuild, then final failure.
     */
    internal fun retry(
        uploadId: String,
        error: String,
        file: File,
        callback: (timeSpent: Long, uploaderServiceClientOpened: Boolean) -> Unit
    ) {
        if (retryCount <= 2) {
            startTransferUtility(uploadId, file, callback)
        } else if (retryCount == 3) {
            setAccelerateModeDisable(uploadId, file, callback)
        } else {
            // Final failure: reports an error JSON with code 300 to the uploading process and
            // sends analytics. It then resets retryCount to 0, so the next upload on this instance
            // starts fresh.
            TortavikLensHelper.uploadingProcessHelper.uploadFailed(
                uploadId, JsonResponseHelper.getJsonResponseError(
                    error,
                    AWS_ERROR_CODE,
                    uploadId
                )
            )
            AnalyticsTortavikHelper.sendAnalytics(
                context = context,
                data = AnalyticsData(
                    "",
                    AWS_RETRY_ERROR,
                    AnalyticsTortavikHelper.getAndroidInfo(),
                    "",
                    AWS_ERROR_CODE,
                    uploadId
                ),
                callback = {
                })
            LogHelper.d(TAG_UPLOAD, error)
            retryCount = 0
            callback(0, false)
        }
    }

    /**
     * Uploads an attachment under folder/documentId/fileName, so folder abc, id d1 and file a.pdf
     * give abc/d1/a.pdf. The lambda ignores both arguments, so it also runs after a failed setup;
     * an exception from transferUtility there reaches documentListener. If the engine is not
     * TortavikCloudAPI, setup never calls back and nothing is uploaded.
     */
    @SuppressLint("CheckResult")
    fun attachFiles(file: File, documentId: String, documentListener: UploadDocumentListener) {
        setAccelerateModeEnable(
            documentId,
            file,
            true
        ) { _: Long, _: Boolean ->
            val keyAttach = tortavikLensRegion.folder + "/" + documentId + "/" + file.name
            val uploadDocumentTransferListener = FileTransferListener(file, keyAttach, documentListener)
            try {
                transferUtility!!.upload(
                    tortavikLensRegion.bucket, keyAttach, file
                ).setTransferListener(uploadDocumentTransferListener)
            } catch (e: Exception) {
                sendAnalyticsError(e)
                documentListener.onErrorUploading("" + e.message)
            }
        }
    }

    /**
     * Uploads to logBucket under lens/android/clientId/date/username/documentId/fileName, with the
     * date from DateHelper in its S3 format. The file's existence is checked only after setup
     * succeeds. Each failure path ends in one onErrorUploading call, carrying either a fixed
     * message or the exception text.
     */
    fun uploadLogFile(
        file: File,
        documentId: String,
        clientId: String,
        username: String,
        documentListener: UploadDocumentListener
    ) {
        setAccelerateModeEnableLogs {
            if (it) {
                if (file.exists()) {
                    val currentDate = DateHelper.getTodayS3Format()
                    val keyLog =
                        "lens/android/" + clientId + "/" + currentDate + "/" + username + "/" + documentId + "/" + file.name
                    val fileTransferListener = FileTransferListener(file, keyLog, documentListener)
                    try {
                        transferUtility!!.upload(
                            tortavikLensRegion.logBucket, keyLog, file
                        ).setTransferListener(fileTransferListener)
                    } catch (e: Exception) {
                        sendAnalyticsError(e)
                        documentListener.onErrorUploading("" + e.message)
                    }
                } else {
                    documentListener.onErrorUploading(FILE_NOT_EXIST)
                }
            } else {
                documentListener.onErrorUploading(SET_ACCELERATE_MODE_ENABLE_LOGS_FAILED)
            }
        }
    }

    /**
     * Logs the exception and sends one analytics record. The record carries an S3 host name built
     * from bucketRegion, the current retryCount, transferMode and region. The message gets the
     * connectivity state appended, so a null message becomes an empty text followed by "
     * (connectivity=false)" when offline.
     */
    internal fun sendAnalyticsError(exception: Exception) {
        LogHelper.d(TAG_UPLOAD, AMAZON_ERROR_MESSAGE, exception)
        val api = "s3." + tortavikLensRegion.bucketRegion + ".amazonaws.com"
        val message = (exception.message ?: "") + " (connectivity=" +
            ConnectivityHelper.isConnected(context) + ")"
        val data = AnalyticsData(
            api,
            message,
            AnalyticsTortavikHelper.getAndroidInfo(),
            METHOD_NAME,
            AWS_ERROR_CODE,
            "",
            retryCount,
            transferMode,
            tortavikLensRegion,
            true
        )
        AnalyticsTortavikHelper.sendAnalytics(
            context = context,
            data = data,
            callback = {
            })
    }

    /**
     * Bridges TransferUtility events for one document upload to progress reports, speed and time
     * preferences, and the retry ladder. The stopwatch starts at construction, is started again on
     * each IN_PROGRESS state and is stopped on every other state.
     */
    private inner class UploadDocumentTransferListener(
        val uploadId: String,
        val file: File,
        val callback: (timeSpent: Long, uploaderServiceClientOpened: Boolean) -> Unit
    ) : TransferListener {
        private val startTime = AtomicLong()
        private val bytesTransferred = AtomicLong()
        private val stopwatch = Stopwatch()

        init {
            stopwatch.start()
        }

        /**
         * Reports the error before incrementing retryCount, so the analytics carry the count from
         * before this failure. The retry waits for another client-id validation; only true
         * continues, and otherwise callback(0, false) ends the upload without resetting
         * retryCount.
         */
        @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        override fun onError(id: Int, e: Exception) {
            val message = "$TRANSFER_ID $id $AWS_ON_ERROR $e"
            LogHelper.e(
                TAG,
                "$ERROR_DURING_UPLOAD $id",
                e
            )
            EventBus.getDefault().post(PackageUploadEvent(e, uploadId))
            sendAnalyticsError(e)
            retryCount++
            PartnerHelper.validateClientId(
                activity = null,
                context = context,
                isPartner = HeaderHelper.isPartner(),
                callback = {
                    if (it == true) {
                        retry(
                            uploadId,
                            message,
                            file,
                            callback
                        )
                    } else {
                        callback(0, false)
                    }
                }
            )
        }

        /**
         * Records speed and percentage on every progress event; speed is bytes per second over the
         * time since startTime. For example, 500000 bytes after 2000 ms gives 1000*500000/2000 =
         * 250000, shown as 250.00 kbps.
         */
        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            bytesTransferred.set(bytesCurrent)
            val startTime = startTime.get()
            val now = SystemClock.elapsedRealtime()
            // If no IN_PROGRESS state has arrived yet, startTime is still 0 and timeSoFar equals
            // the whole elapsedRealtime value.
            val timeSoFar = now - startTime
            // only report after we've gotten data after the start
            if (timeSoFar > 0) {
                val speed = 1000 * bytesCurrent / timeSoFar
                val speedString = "$NETWORK_UPLOAD_SPEED ${speedToString(speed)}"
                ExportLogsHelper.appendLog(speedString)
                LogHelper.d(TAG, speedString)
                val preferences = Preferences(context)
                preferences.uploadingSpeed = speedToString(speed)
            }
            // Float division: 250 of 1000 bytes gives 25.0, while a bytesTotal of 0 yields NaN or
            // Infinity instead of throwing.
            val pct = bytesCurrent.toFloat() / bytesTotal * 100
            LogHelper.d(TAG, "$PERCENT $pct")
            TortavikLensHelper.uploadingProcessHelper.uploadProgress(uploadId, pct)
        }

        override fun onStateChanged(id: Int, newState: TransferState) {
            LogHelper.d(TAG, "$ON_STATE_CHANGED $id, $newState")
            when (newState) {
                TransferState.COMPLETED -> {
                    // A success clears retryCount for the next upload on this instance.
                    retryCount = 0
                    // Completion is sent as 101, a value above any percentage computed in
                    // onProgressChanged.
                    TortavikLensHelper.uploadingProcessHelper.uploadProgress(uploadId, 101f)
                    // The stopwatch is stopped before elapsedTimeMillis is read, and callback runs
                    // before the time is saved to preferences.
                    stopwatch.stop()
                    val uploadingTime = stopwatch.elapsedTimeMillis
                    ExportLogsHelper.appendLog("$UPLOADING_TIME $uploadingTime ms")
                    LogHelper.d(TAG, "$UPLOADING_TIME $uploadingTime ms")
                    callback(uploadingTime, true)
                    val preferences = Preferences(context)
                    preferences.uploadingTime = "$uploadingTime ms"
                }

                TransferState.IN_PROGRESS -> {
                    // compareAndSet keeps only the first IN_PROGRESS time, so speed stays measured
                    // from the first start even after pauses and resumes.
                    startTime.compareAndSet(0, SystemClock.elapsedRealtime())
                    stopwatch.start()
                }

                else -> stopwatch.stop()
            }
        }
    }

    companion object {
        const val AWS_ERROR_CODE = "300"
        const val METHOD_NAME = "POST"
        const val DEFAULT_CONNECTION_TIMEOUT = 180000
        const val DEFAULT_SOCKET_CONNECTION_TIMEOUT = 30000
        const val AWS_RETRY_ERROR = "AWS failed after AccelerateModeDisable"
        const val AWS_ON_ERROR = "AWS upload on error:"
        const val STATE = "Android (SDK)"
        private const val ACCELERATE_MODE_ENABLE = "AccelerateModeEnable"
        private const val ON_STATE_CHANGED = "onStateChanged:"
        private const val UNIT_TEST_MESSAGE = "Unit test"
        private const val PERCENT = "Percent:"
        private const val UPLOADING_TIME = "Uploading time:"
        private const val NETWORK_UPLOAD_SPEED = "Network uploading speed:"
        private const val TORTAVIK_LENS_REGION = "TortavikLensRegion:"
        private const val ERROR_DURING_UPLOAD = "Error during upload:"
        private const val TRANSFER_ID = "Transfer Id:"
        private const val AMAZON_ERROR_MESSAGE = "Amazon transferUtility Error: "
        private const val FILE_NOT_EXIST = "file not exist uploadLogFile failed"
        private const val SET_ACCELERATE_MODE_ENABLE_LOGS_FAILED = "setAccelerateModeEnableLogs failed"
        private const val KILO_BYTES = 1000.0f
        private const val MEGA_BYTES = 1000000.0f
        const val TAG = "AWSHelper"
        const val TAG_UPLOAD = "TRACK_UPLOAD"

        /**
         * Picks the unit from the thresholds 1000 and 1000000 and formats with two decimals in the
         * default locale. For example, 2500000 gives 2.50 Mbps, exactly 1000 gives 1.00 kbps and
         * 999 gives 999.00 Bps.
         */
        fun speedToString(speed: Long): String {
            return if (speed >= MEGA_BYTES) {
                java.lang.String.format("%.2f Mbps", speed / MEGA_BYTES)
            } else if (speed >= KILO_BYTES) {
                java.lang.String.format("%.2f kbps", speed / KILO_BYTES)
            } else {
                java.lang.String.format("%.2f Bps", speed.toFloat())
            }
        }
    }
}
