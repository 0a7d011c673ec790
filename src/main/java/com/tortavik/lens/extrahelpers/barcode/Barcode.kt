package com.tortavik.lens.extrahelpers.barcode

import android.graphics.Point

import org.json.JSONObject

/**
 * One barcode read from an image: its text, its format (ZXing's name, e.g. QR_CODE, CODE_128) and
 * four corners, top-left, top-right, bottom-right, bottom-left, in the upright image it was read
 * from.
 */
class Barcode(
    val value: String,
    val format: String,
    val corners: Array<Point>,
) {
    /**
     * Only value and format go into the JSON kept for upload.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("value", value)
        put("format", format)
    }
}
