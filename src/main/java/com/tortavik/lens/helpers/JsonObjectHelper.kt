/*
 * Turns a DocumentInformation into the JSON object that is written next to each uploaded image.
 * getJsonObject copies the document fields under fixed keys. checkSettings then adds values read
 * from the current lens settings and preferences, so the result also depends on that global state
 * at the moment of the call.
 */
package com.tortavik.lens.helpers

import com.tortavik.lens.helpers.models.DocumentInformation
import org.json.JSONArray
import org.json.JSONObject

object JsonObjectHelper {
    const val TAG = "JsonObjectHelper"

    /**
     * With org.json, putting a null value removes the key, so nullable fields are left out when
     * they are null. Fields given a default here (an empty object, an empty array or
     * JSONObject.NULL) are always present. imageBytes must be set, or the !! throws.
     */
    fun getJsonObject(documentParams: DocumentInformation, index: Int = 0): JSONObject {
        val json = JSONObject()
        json.put("package_id", documentParams.packageId)
        json.put("session_id", documentParams.sessionId)
        json.put("uuid", documentParams.uuid)
        json.put("device_oem_id", documentParams.deviceId)
        json.put("device_user_uuid", documentParams.deviceUserUuid)
        json.put("device_host", documentParams.deviceHost)
        json.put("device_model", documentParams.deviceModel)
        json.put("device_information", documentParams.deviceInformation ?: JSONObject())
        json.put("device_platform", documentParams.devicePlatform)
        json.put("app_ver", documentParams.appVer)
        json.put("system_ver", documentParams.systemVersion)
        json.put("sdk_version", documentParams.sdkVersion)
        json.put("carrier_name", documentParams.carrierName)
        json.put("country", documentParams.country)
        json.put("created", documentParams.created)
        json.put("corners", documentParams.corners)
        json.put("document_type", documentParams.documentType)
        json.put("gps_latitude", documentParams.gpsLatitude)
        json.put("gps_longitude", documentParams.gpsLongitude)
        json.put("gps_signal_quality", documentParams.gpsSignalQuality)
        json.put("gps_accuracy", documentParams.gpsAccuracy)
        json.put("image_bytes", documentParams.imageBytes!!)
        json.put("image_compression", documentParams.imageCompression)
        json.put("image_size", documentParams.imageSize)
        json.put("orientation_direction", documentParams.orientationDirection)
        json.put("source", documentParams.source)
        json.put("timezone", documentParams.timezone)
        json.put("timezone_offset", documentParams.timezoneOffset)
        json.put("torch_mode", documentParams.torchMode)
        // The value is 1 or 0 and comes from the global setting, not from documentParams.
        json.put("is_reimbursable", if (TortavikLensHelper.getSettings().isReimbursableDefault) 1 else 0)
        json.put("auto_cropped", documentParams.autoCropped)
        json.put("blur_detected", documentParams.blurDetected)
        // JSONObject.NULL keeps the key with a JSON null value, whereas a plain null would drop
        // the key.
        json.put("is_blurry", documentParams.isBlurry ?: JSONObject.NULL)
        json.put("document_detected", documentParams.documentDetected)
        json.put("frames_count", documentParams.framesCount)
        json.put("external_id", documentParams.externalId)
        json.put("device_user_uuid", documentParams.deviceUserUuid)
        json.put("categories", documentParams.categories ?: JSONArray())
        json.put("device_angle", documentParams.deviceAngle)
        json.put("detected_objects", documentParams.detectedObjects ?: JSONArray())
        json.put("lcd_scores", documentParams.lcdScores ?: JSONArray())
        json.put("stitches", documentParams.stitches)
        json.put("lcd_result", documentParams.lcdResults ?: JSONObject.NULL)
        json.put("uploading_connection", documentParams.uploadingConnection)
        json.put("uploading_speed", documentParams.uploadingSpeed)
        json.put("version", documentParams.version)
        json.put("is_ocr_ok", documentParams.isOcrOk)
        json.put("is_pdf", documentParams.isPdf)
        json.put("device_processing_time", documentParams.deviceProcessingTime)
        json.put("inference_time_crop", documentParams.inferenceCropTime)
        json.put("inference_time_blur", documentParams.inferenceBlurTime)
        json.put("inference_time_lcd", documentParams.inferenceLCDTime)
        json.put("events", documentParams.events)
        json.put("lens_settings", documentParams.settings)
        json.put("meta", documentParams.meta)
        // Runs last, so the keys taken from settings are added after all document fields.
        checkSettings(json, index)
        return json
    }

    /**
     * barcodes is always present. It holds a JSON array when the preferences contain at least one
     * barcode, and JSON null when the list is empty or null. Every other key here appears only
     * when its setting is non-null.
     */
    private fun checkSettings(jsonObject: JSONObject, index: Int) {
        var jsonArray = JSONArray()
        TortavikLensHelper.preferences.barcodes?.let { _barcodes ->
            jsonArray = JSONArray(_barcodes)
            if (jsonArray.length() > 0) {
                jsonObject.put("barcodes", jsonArray)
            } else {
                jsonObject.put("barcodes", JSONObject.NULL)
            }
        } ?: run {
            jsonObject.put("barcodes", JSONObject.NULL)
        }
        TortavikLensHelper.getSettings().category?.let { _category ->
            jsonObject.put("category", _category.name)
        }
        TortavikLensHelper.getSettings().tagsSelected?.let { tags ->
            val tagsJson = JSONArray()
            // Tags are copied into the array in the order the settings hold them.
            tags.forEach {
                tagsJson.put(it)
            }
            jsonObject.put("tags", tagsJson)
        }
        TortavikLensHelper.getSettings().customer?.let { customer ->
            jsonObject.put("contact_id", customer.customerId)
            // project_id is added only when isProject is exactly true. When it is false or null,
            // only contact_id is written.
            if (customer.isProject == true) {
                jsonObject.put("project_id", customer.id)
            }
        }
        TortavikLensHelper.getSettings().costCode?.let { costCode ->
            jsonObject.put("cost_code_id", costCode.id)
        }
        TortavikLensHelper.getSettings().notes?.let { notes ->
            jsonObject.put("notes", notes)
        }
    }
}
