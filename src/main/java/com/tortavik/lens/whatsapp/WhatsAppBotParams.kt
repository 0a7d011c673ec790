/*
 * Holds the body fields for the document-ready notification and turns them into the JSON that the
 * notifier posts.
 */
package com.tortavik.lens.whatsapp

import org.json.JSONException
import org.json.JSONObject

data class WhatsAppBotParams(
    private val campaignId: Int?,
    private val userId: Int?,
    private val packagePath: String?,
    private val bucket: String?,
    private val sessionId: String?,
    private val uploadingTime: Double?
) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        return JSONObject().apply {
            // Null ids become the text "null", while a null string or time passed to put drops
            // that key from the object.
            put("campaignId", campaignId.toString())
            put("userId", userId.toString())
            put("packagePath", packagePath)
            put("bucket", bucket)
            put("sessionId", sessionId)
            put("uploadingTime", uploadingTime)
        }
    }
}
