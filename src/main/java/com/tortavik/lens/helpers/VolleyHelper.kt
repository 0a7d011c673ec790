/*
 * Uploads a file to a server with Volley in three ways. The first sends a multipart form, then
 * posts a completion event and runs cleanup. The second sends a JSON body that carries the PDF as
 * a base64 data URI, with auth headers. The third sends a multipart form and reports back only to
 * the listener. Each call builds its own request queue, adds one request with a 150-second timeout
 * and one retry, and stops that queue inside whichever callback fires. The two status helpers turn
 * a VolleyError into the strings that the failure paths log, report and hand to the listener.
 */
package com.tortavik.lens.helpers

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File

object VolleyHelper {

    const val TAG = "VolleyHelper"
    private const val PARAM_NAME = "name"
    private const val PARAM_FILE = "file"
    private const val PARAM_FILE_DATA = "file_data"
    private const val PARAM_FILE_NAME = "file_name"
    private const val PARAM_ZIP = "zip"
    private const val PARAM_FILE_TYPE = "filetype"
    private const val LOG_RESPONSE = "Response:"
    private const val SERVER_ERROR = "Server error: "
    private const val REQUEST_ERROR = "Request error: "
    private const val METHOD_NAME = "POST"

    /**
     * Prefix that turns the base64 text into a PDF data URI inside the JSON body.
     */
    private const val URI_SCHEME_PDF = "data:application/pdf;base64,"

    /**
     * Yields the HTTP status as text, or "0" when the error carries no network response, as on a
     * timeout or a lost connection; a 404 reply gives "404".
     */
    fun getResponseStatusCode(volleyError: VolleyError): String {
        return volleyError.networkResponse?.statusCode?.toString() ?: "0"
    }

    /**
     * Prefers the response body decoded as a string, so a reply body of {"error":"x"} gives
     * "Server error: {"error":"x"}"; with no body it falls back to the error message, which prints
     * as "null" when that is absent.
     */
    fun getServerErrorDescription(volleyError: VolleyError): String {
        return volleyError.networkResponse?.data?.let { SERVER_ERROR + String(it) } ?: SERVER_ERROR + volleyError.message
    }


    /**
     * Sends data.file as the multipart part "file" plus a "file_name" field; of the three uploads,
     * only this one calls NotifyServerHelper.cleanPackage with the upload's file lists after a
     * success.
     */
    fun uploadFile(
        data: VolleyHelperData, uploadDocumentListener: UploadDocumentListener,
        applicationContext: Context
    ) {
        // A fresh queue per upload; both callbacks stop it, so it serves only this one request.
        val requestQueue = Volley.newRequestQueue(applicationContext)
        val multipartRequest = object : VolleyMultipartRequestHelper(
            Method.POST, data.url,
            Response.Listener { response ->
                requestQueue.stop()
                // Success is posted with code 0 and the raw response body decoded as a string,
                // before cleanup and before the listener closes the service.
                EventBus.getDefault().post(
                        PackageUploadEvent(data.uploadId, 0, String(response.data))
                )
                LogHelper.d("VolleyMultipartRequest", "$LOG_RESPONSE $response")
                NotifyServerHelper.cleanPackage(
                    data.uploadId,
                    data.fileName, data.arrayFiles, data.oldFiles, applicationContext
                )
                uploadDocumentListener.closeService()
            },
            Response.ErrorListener {
                requestQueue.stop()
                // Both values come from the same status: a 500 reply gives "Request error: 500"
                // and "500", and no response gives "Request error: 0" and "0".
                val errorStatus = REQUEST_ERROR + getResponseStatusCode(it)
                val errorStatusCode = getResponseStatusCode(it)
                // The failure is recorded against the upload id, with a JSON error carrying
                // status, id and url, before any logging or analytics.
                TortavikLensHelper.uploadingProcessHelper.uploadFailed(
                    data.uploadId,
                    JsonResponseHelper.getJsonResponseError(
                        errorStatus,
                        errorStatusCode,
                        uploadId = data.uploadId,
                        url = data.url
                    )
                )
                LogHelper.d("VolleyMultipartRequest", "$SERVER_ERROR $errorStatus  ${data.url}")


                val serverError = getServerErrorDescription(it)
                val description = "filePath: ${data.file.path}\nserverError: $serverError" + "}"
                // Analytics is fired with an empty callback, so its outcome never affects this
                // flow; s3Path receives the upload's file name.
                AnalyticsTortavikHelper.sendAnalytics(
                    context = applicationContext,
                    AnalyticsData(
                        url = data.url, note = description,
                        androidInfo = AnalyticsTortavikHelper.getAndroidInfo(),
                        requestType = METHOD_NAME, serverCodeErrorOrSuccess = errorStatusCode, s3Path = data.fileName
                    ),
                    callback = {}
                )
                // The listener gets the server body or error message, not the status code string.
                uploadDocumentListener.onErrorUploading(serverError)

            }) {
            override fun getByteData(): MutableMap<String, DataPart> {
                val params = HashMap<String, DataPart>()
                // The file is read inside this override, so the whole file is loaded into memory
                // each time the byte parts are requested.
                params[PARAM_FILE] = DataPart(data.fileName, data.file.readBytes(), PARAM_ZIP)
                return params
            }

            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params[PARAM_FILE_NAME] = data.fileName
                return params
            }

        }

        // A 150000 ms timeout with one retry, so a request makes at most two attempts before the
        // error listener runs.
        multipartRequest.retryPolicy = DefaultRetryPolicy(
            150000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        requestQueue.add(multipartRequest)
    }


    /**
     * Encodes the whole PDF as base64 in a JSON field, so a file of n bytes becomes roughly 4n/3
     * characters plus the line breaks that Base64.DEFAULT inserts; unlike uploadFile, it runs no
     * package cleanup after success.
     */
    fun uploadPDFFile(
        file: File,
        fileName: String,
        uploadId: String,
        url: String,
        uploadDocumentListener: UploadDocumentListener,
        applicationContext: Context
    ) {
        // The body is built eagerly, so the file read and the encoding happen on the calling
        // thread before the request is queued.
        var jsonRequest = JSONObject()
        jsonRequest.put(PARAM_FILE_DATA, URI_SCHEME_PDF + android.util.Base64.encodeToString(
                file.readBytes(),
                android.util.Base64.DEFAULT))

        val requestQueue = Volley.newRequestQueue(applicationContext)

         val multipartRequest = object : JsonObjectRequest(
             Method.POST, url, jsonRequest,
            Response.Listener { response ->
                requestQueue.stop()
                // The success event carries the parsed JSON reply, turned back into text with
                // toString.
                EventBus.getDefault().post(
                        PackageUploadEvent(uploadId, 0, response.toString())
                )
                LogHelper.d(TAG, "$LOG_RESPONSE $response")
                uploadDocumentListener.closeService()
            },
            Response.ErrorListener {
                requestQueue.stop()
                val errorStatus = REQUEST_ERROR + getResponseStatusCode(it)
                val errorStatusCode = getResponseStatusCode(it)
                TortavikLensHelper.uploadingProcessHelper.uploadFailed(
                    uploadId,
                    JsonResponseHelper.getJsonResponseError(
                        errorStatus,
                        errorStatusCode,
                        uploadId = uploadId,
                        url = url
                    )
                )
                LogHelper.d(TAG, "$SERVER_ERROR $errorStatus  $url")


                val serverError = getServerErrorDescription(it)
                val description = "filePath: ${file.path}\nserverError: $serverError" + "}"
                AnalyticsTortavikHelper.sendAnalytics(
                    context = applicationContext,
                    AnalyticsData(
                        url = url, note = description,
                        androidInfo = AnalyticsTortavikHelper.getAndroidInfo(),
                        requestType = METHOD_NAME, serverCodeErrorOrSuccess = errorStatusCode, s3Path = fileName
                    ),
                    callback = {}
                )

                // As in uploadFile, the listener receives the description text rather than the
                // status code.
                uploadDocumentListener.onErrorUploading(serverError)

            }) {

             // Replaces the request's header map with the client id, authorization and user agent
             // values taken from HeaderHelper when the request is sent.
             override fun getHeaders(): MutableMap<String, String> {
                 val headers = HashMap<String, String>()
                 headers["CLIENT-ID"] = HeaderHelper.getClientId()
                 headers["AUTHORIZATION"] = HeaderHelper.getHeaderForUser()
                 headers["User-Agent"] = HeaderHelper.getUserAgent()
                 return headers
             }

        }

        multipartRequest.retryPolicy = DefaultRetryPolicy(
            150000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        requestQueue.add(multipartRequest)
    }

    /**
     * A lighter variant: multipart part "file" plus "name" and "filetype" fields, with outcomes
     * going only to the listener, so there is no event, failure record, cleanup or analytics.
     */
    fun uploadFileSlack(
        file:File,
        url: String, fileName: String,
        fileType: String,
        context: Context,
        uploadDocumentListener: UploadDocumentListener
    ) {
        val requestQueue = Volley.newRequestQueue(context)
        val multipartRequest = object : VolleyMultipartRequestHelper(
            Method.POST, url,
            Response.Listener { response ->
                requestQueue.stop()
                // On success the listener receives the sent file and the response body decoded as
                // a string.
                uploadDocumentListener.onSuccessUploaded(file, String(response.data))
            },
            Response.ErrorListener {
                requestQueue.stop()
                // Both prefixes end up chained, giving for example "Request error: Server error:
                // <body>".
                val errorStatus = REQUEST_ERROR + getServerErrorDescription(it)
                uploadDocumentListener.onErrorUploading(errorStatus)

            }) {
            override fun getByteData(): MutableMap<String, DataPart> {
                val params = HashMap<String, DataPart>()
                params[PARAM_FILE] = DataPart(fileName, file.readBytes(), PARAM_ZIP)
                return params
            }

            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params[PARAM_NAME] = fileName
                params[PARAM_FILE_TYPE] = fileType
                return params
            }

        }

        multipartRequest.retryPolicy = DefaultRetryPolicy(
            150000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        requestQueue.add(multipartRequest)
    }

}
