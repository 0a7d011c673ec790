package com.tortavik.lens.helpers

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.io.ByteArrayOutputStream
import java.util.UUID

/**
 * A Volley request whose body is multipart/form-data: one text part per entry of getParams and
 * one file part per entry of getByteData. The answer is delivered as the raw NetworkResponse.
 */
open class VolleyMultipartRequestHelper(
    method: Int,
    url: String,
    private val listener: Response.Listener<NetworkResponse>,
    errorListener: Response.ErrorListener
) : Request<NetworkResponse>(method, url, errorListener) {

    /**
     * The boundary is random per request, so the marker is unlikely to occur inside any part's
     * bytes.
     */
    private val boundary = "tortavik-" + UUID.randomUUID().toString()

    /** A file part: its file name, its bytes and its content type. */
    class DataPart(val fileName: String, val content: ByteArray, val type: String)

    /** The file parts by form name; none unless a subclass gives them. */
    protected open fun getByteData(): MutableMap<String, DataPart>? = null

    override fun getBodyContentType(): String = "multipart/form-data;boundary=$boundary"

    override fun getBody(): ByteArray {
        val out = ByteArrayOutputStream()
        // params comes from Volley's getParams. Text parts always come before file parts.
        params?.forEach { (name, value) ->
            out.write(("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n").toByteArray())
        }
        getByteData()?.forEach { (name, part) ->
            out.write(
                ("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"${part.fileName}\"\r\n" +
                    "Content-Type: ${part.type}\r\n\r\n").toByteArray()
            )
            // The bytes are written as given, and the CRLF after them closes the part before the
            // next boundary.
            out.write(part.content)
            out.write("\r\n".toByteArray())
        }
        // The trailing two dashes mark the final boundary, as multipart/form-data requires.
        out.write("--$boundary--\r\n".toByteArray())
        return out.toByteArray()
    }

    /**
     * The whole response is passed on untouched, so listeners read the status, headers and body
     * themselves.
     */
    override fun parseNetworkResponse(response: NetworkResponse): Response<NetworkResponse> =
        Response.success(response, HttpHeaderParser.parseCacheHeaders(response))

    override fun deliverResponse(response: NetworkResponse) {
        listener.onResponse(response)
    }
}
