/*
 * Builds the JSON parameter object sent along with a scanned document, choosing its shape from the
 * document type. getParams in the companion turns the settings and preferences into optional
 * auto-tag strings, then picks either Receipt or Other and returns that instance's toJson result.
 * Receipt carries processing flags, tags, categories, upload timing and async, while Other carries
 * only a template name, an external id and the storage fields. The key names in the companion are
 * the strings each toJson writes.
 */
package com.tortavik.lens.helpers.models

import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.preferences.Preferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every implementation supplies the storage fields below and serializes itself to a fresh
 * JSONObject on each toJson call.
 */
interface DocumentParams {

    val packagePath: String?
    val bucket: String?
    val autoDelete: Boolean
    fun toJson(): JSONObject

    // Params for receipts and for document types not handled by Other
    data class Receipt(
        override val packagePath: String? = null,
        override val bucket: String? = null,
        override val autoDelete: Boolean = false,
        val tags: ArrayList<String>? = null,
        val documentType: String? = "receipt",
        val categories: ArrayList<String>? = null,
        val boundingBoxesIsOn: Boolean? = false,
        val boostModeIsOn: Boolean? = false,
        val computeIsOn: Boolean? = true,
        val parseAddressIsOn: Boolean? = false,
        val detectBlurResponseIsOn: Boolean? = false,
        val confidenceDetailsIsOn: Boolean? = false,
        var async: Boolean? = false,
        var tagDeviceId: String? = null,
        var tagDeviceLensVersion: String? = null,
        var tagPlatform: String? = null,
        val uploadingTimeMillis: Long? = null,
        val externalId: String? = null,
    ) : DocumentParams {

        /**
         * Scalar fields come first, and the optional blocks follow. With org.json, putting a null
         * value removes the key, so null packagePath, bucket or nullable flags are left out of the
         * object rather than written as null.
         */
        override fun toJson(): JSONObject {
            val params = JSONObject()
            params.put(DocumentParams.PACKAGE_PATH, packagePath)
            params.put(DocumentParams.BUCKET, bucket)
            params.put(DocumentParams.AUTO_DELETE, autoDelete)
            params.put(DocumentParams.DOCUMENT_TYPE, documentType)
            params.put(DocumentParams.BOUNDING_BOXES, boundingBoxesIsOn)
            params.put(DocumentParams.BOOST_MODE, boostModeIsOn)
            params.put(DocumentParams.COMPUTE, computeIsOn)
            params.put(DocumentParams.PARSE_ADDRESS, parseAddressIsOn)
            // This literal is the same string as DETECT_BLUR in the companion.
            params.put("detect_blur", detectBlurResponseIsOn)
            params.put(DocumentParams.CONFIDENCE_DETAILS, confidenceDetailsIsOn)

            // The categories array is built even when categories is null, so the output always
            // holds a categories key, possibly an empty array.
            val categoriesJson = JSONArray()
            if (categories != null) {
                for (category in categories) {
                    categoriesJson.put(category)
                }
            }

            // The tags key is written only if at least one tag source is non-null. A non-null but
            // empty tags list with no auto tags still produces an empty array.
            if (tags != null || tagDeviceId != null || tagDeviceLensVersion != null ||
                tagPlatform != null
            ) {
                val tagsJson = JSONArray()

                // The order of the array is the user tags first, then the device id, lens version
                // and platform tags, each added only when present.
                if (tags != null) {
                    for (tag in tags) {
                        tagsJson.put(tag)
                    }
                }

                if (tagDeviceId != null) {
                    tagsJson.put(tagDeviceId)
                }

                if (tagDeviceLensVersion != null) {
                    tagsJson.put(tagDeviceLensVersion)
                }

                if (tagPlatform != null) {
                    tagsJson.put(tagPlatform)
                }

                params.put(DocumentParams.TAGS, tagsJson)
            }

            // Milliseconds are turned into seconds and clamped to the range 0.001 to 300. For
            // example, 250 becomes 0.25, 0 or a negative value becomes 0.001, and 400000 becomes
            // 300.
            if (uploadingTimeMillis != null) {
                val safeDuration = (uploadingTimeMillis / 1000.0f)
                    .coerceAtLeast(0.001f)
                    .coerceAtMost(300.0f)
                val meta = JSONObject().put(
                    DocumentParams.UPLOAD_TIME_S,
                    safeDuration,
                )
                // The result is nested as device_data.meta.upload_time_s, and it is written only
                // when an upload time was given.
                params.put(DocumentParams.DEVICE_DATA, JSONObject().put("meta", meta))
            }

            // Both null and empty external ids are left out.
            if (!externalId.isNullOrEmpty()) {
                params.put(DocumentParams.EXTERNAL_ID, externalId)
            }

            // Because async defaults to false, the key is normally present. It is left out only
            // when it is explicitly set to null.
            if (async != null) {
                params.put(DocumentParams.ASYNC, async)
            }

            params.put(DocumentParams.CATEGORIES, categoriesJson)

            return params
        }
    }

    // Other document type params
    data class Other(
        override val packagePath: String? = null,
        override val bucket: String? = null,
        override val autoDelete: Boolean = false,
        val templateName: String? = null,
        val externalId: String? = null,
    ) : DocumentParams {
        /**
         * Categories, tags, processing flags and upload time play no part here. Only the template
         * name, external id and storage fields are written.
         */
        override fun toJson(): JSONObject {
            val params = JSONObject()
            // A null template name is skipped, so the key is absent instead of being removed after
            // a put.
            templateName?.let { params.put(DocumentParams.TEMPLATE_NAME, it) }
            if (!externalId.isNullOrEmpty()) {
                params.put(DocumentParams.EXTERNAL_ID, externalId)
            }
            params.put(DocumentParams.PACKAGE_PATH, packagePath)
            params.put(DocumentParams.BUCKET, bucket)
            params.put(DocumentParams.AUTO_DELETE, autoDelete)
            return params
        }
    }

    /**
     * These are the JSON key names shared by both toJson implementations.
     */
    companion object {
        const val PACKAGE_PATH = "package_path"
        const val BUCKET = "bucket"
        const val AUTO_DELETE = "auto_delete"
        const val DOCUMENT_TYPE = "document_type"
        const val BOUNDING_BOXES = "bounding_boxes"
        const val BOOST_MODE = "boost_mode"
        const val COMPUTE = "compute"
        const val PARSE_ADDRESS = "parse_address"
        const val DETECT_BLUR = "detect_blur"
        const val CONFIDENCE_DETAILS = "confidence_details"
        const val TAGS = "tags"
        const val CATEGORIES = "categories"
        const val TEMPLATE_NAME = "template_name"
        const val DEVICE_DATA = "device_data"
        const val UPLOAD_TIME_S = "upload_time_s"
        const val META = "meta"
        const val ASYNC = "async"
        const val EXTERNAL_ID = "external_id"

        /**
         * The result is a fully built JSONObject, not a DocumentParams instance. The auto-tag
         * strings are computed up front but are used only by the two Receipt branches.
         */
        fun getParams(
            categories: ArrayList<String>?,
            packagePath: String,
            documentType: String,
            bucket: String?,
            settings: TortavikLensSettings,
            preferences: Preferences,
            templateName: String?,
            uploadingTimeMillis: Long?,
        ): JSONObject {
            // The device tag combines a fixed prefix with the UUID held in preferences, and it is
            // null when its setting is off so that Receipt skips it.
            val tagDeviceId = if (settings.autoTagDeviceId) {
                "device_id:" + preferences.getUuid()
            } else {
                null
            }
            // The lens version tag is a fixed string and is emitted only when its setting is on.
            val tagDeviceLensVersion = if (settings.autoTagLensVersion) {
                "lens_version:2.1.0.0"
            } else {
                null
            }
            val tagPlatform = if (settings.autoTagPlatform) {
                "platform:android"
            } else {
                null
            }
            // Routing matches the raw documentType string against the DocumentType values. Listed
            // non-receipt types go to Other, the two receipt types get the full Receipt, and any
            // other string falls through to the reduced Receipt in the else branch.
            return when (documentType) {
                // For all of these types the categories, flags, auto tags and upload time are
                // dropped, and only storage, auto-delete, template name and external id reach the
                // JSON.
                DocumentType.BUSINESS_CARD.value,
                DocumentType.CHECK.value,
                DocumentType.W2.value,
                DocumentType.W9.value,
                DocumentType.BANK_STATEMENTS.value,
                DocumentType.INSURANCE_CARD.value,
                DocumentType.PASSPORT.value,
                DocumentType.DRIVER_LICENSE.value,
                DocumentType.NUTRITION_FACTS.value,
                DocumentType.SHIPPING_LABEL.value,
                DocumentType.ANY_DOCUMENT.value,
                -> Other(
                    packagePath = packagePath,
                    bucket = bucket,
                    autoDelete = settings.autoDeleteAfterProcessing,
                    templateName = templateName,
                    externalId = settings.externalId,
                ).toJson()
                // Only this branch passes settings.tags and maps webhookIsOn to async. The else
                // branch omits both, so it emits no user tags and writes async as false.
                DocumentType.RECEIPT.value,
                DocumentType.LONG_RECEIPT.value,
                -> Receipt(
                    packagePath = packagePath,
                    bucket = bucket,
                    autoDelete = settings.autoDeleteAfterProcessing,
                    tags = settings.tags,
                    documentType = documentType,
                    categories = categories,
                    boundingBoxesIsOn = settings.boundingBoxesIsOn,
                    boostModeIsOn = settings.boostModeIsOn,
                    computeIsOn = settings.computeIsOn,
                    parseAddressIsOn = settings.parseAddressIsOn,
                    detectBlurResponseIsOn = settings.detectBlurResponseIsOn,
                    confidenceDetailsIsOn = settings.confidenceDetailsIsOn,
                    async = settings.webhookIsOn,
                    tagDeviceId = tagDeviceId,
                    tagDeviceLensVersion = tagDeviceLensVersion,
                    tagPlatform = tagPlatform,
                    uploadingTimeMillis = uploadingTimeMillis,
                    externalId = settings.externalId,
                ).toJson()
                else -> Receipt(
                    packagePath = packagePath,
                    bucket = bucket,
                    autoDelete = settings.autoDeleteAfterProcessing,
                    documentType = documentType,
                    categories = categories,
                    boundingBoxesIsOn = settings.boundingBoxesIsOn,
                    boostModeIsOn = settings.boostModeIsOn,
                    computeIsOn = settings.computeIsOn,
                    parseAddressIsOn = settings.parseAddressIsOn,
                    detectBlurResponseIsOn = settings.detectBlurResponseIsOn,
                    confidenceDetailsIsOn = settings.confidenceDetailsIsOn,
                    tagDeviceId = tagDeviceId,
                    tagDeviceLensVersion = tagDeviceLensVersion,
                    tagPlatform = tagPlatform,
                    uploadingTimeMillis = uploadingTimeMillis,
                    externalId = settings.externalId,
                ).toJson()
            }
        }
    }
}
