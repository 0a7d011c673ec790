/*
 * Carries a package status update. json builds a new JSONObject on each read, with the four
 * strings under snake_case keys.
 */
package com.tortavik.lens.helpers.events

import org.json.JSONObject

class LensUpdateEvent(val packageId: String, val status: String, val type: String, val data: String) {

    val json: JSONObject
        get() = JSONObject().apply {
            put("package_id", packageId)
            put("status", status)
            put("type", type)
            put("data", data)
        }
}
