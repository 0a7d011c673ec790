/*
 * Reads optional settings from a JSONObject. Each reader tries a key's value name, then its
 * snakeValue name, and hands the value to a callback only when one is found. Overloads taking a
 * Keys entry and overloads taking two strings behave the same way; the two-string ones share one
 * generic helper. Failed reads are logged at debug level and dropped, so callers never see the
 * exception. JsonExt offers four of the Keys readers again, with the key before the object.
 */
package com.tortavik.lens.helpers.extensions

import android.util.Log

import androidx.fragment.app.Fragment

import com.tortavik.lens.helpers.TortavikLensSettings

import org.json.JSONArray
import org.json.JSONObject

internal fun JSONObject.doIfHasArray(key: TortavikLensSettings.Keys, block: (JSONArray) -> Unit) {
    // The try also covers block, so an exception thrown inside the caller's callback is logged and
    // swallowed as well.
    try {
        // If the value name is present but holds the wrong type, the exception ends the read and
        // the snakeValue name is not tried.
        if (has(key.value)) {
            this.getJSONArray(key.value).also(block)
        } else if (has(key.snakeValue)) {
            this.getJSONArray(key.snakeValue).also(block)
        }
    } catch (e: Exception) {
        Log.d("JsonExt", "doIfHasArray(): ${e.message}")
    }
}

internal fun JSONObject.doIfHasString(key: TortavikLensSettings.Keys, block: (String) -> Unit) {
    try {
        if (has(key.value)) {
            this.getString(key.value).also(block)
        } else if (has(key.snakeValue)) {
            this.getString(key.snakeValue).also(block)
        }
    } catch (e: Exception) {
        Log.d("JsonExt", "doIfHasString(): ${e.message}")
    }
}

internal fun JSONObject.doIfHasBoolean(key: TortavikLensSettings.Keys, block: (Boolean) -> Unit) {
    try {
        if (has(key.value)) {
            this.getBoolean(key.value).also(block)
        } else if (has(key.snakeValue)) {
            this.getBoolean(key.snakeValue).also(block)
        }
    } catch (e: Exception) {
        Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
    }
}

internal fun JSONObject.doIfHasInt(key: TortavikLensSettings.Keys, block: (Int) -> Unit) {
    try {
        // org.json's getInt truncates a number: 3.7 gives 3, and a numeric string such as "12" is
        // parsed to 12.
        if (has(key.value)) {
            this.getInt(key.value).also(block)
        } else if (has(key.snakeValue)) {
            this.getInt(key.snakeValue).also(block)
        }
    } catch (e: Exception) {
        Log.d("JsonExt", "doIfHasInt(): ${e.message}")
    }
}

internal fun JSONObject.doIfHasDouble(key: TortavikLensSettings.Keys, block: (Double) -> Unit) {
    try {
        if (has(key.value)) {
            this.getDouble(key.value).also(block)
        } else if (has(key.snakeValue)) {
            this.getDouble(key.snakeValue).also(block)
        }
    } catch (e: Exception) {
        Log.d("JsonExt", "doIfHasDouble(): ${e.message}")
    }
}

/**
 * There is no try here. The safe cast skips any value that is not a Fragment, so a Fragment is
 * only found if one was put into the object directly. A non-Fragment under the value name still
 * blocks the snakeValue fallback.
 */
internal fun JSONObject.doIfHasFragment(key: TortavikLensSettings.Keys, block: (Fragment) -> Unit) {
    if (has(key.value)) {
        (get(key.value) as? Fragment)?.also(block)
    } else if (has(key.snakeValue)) {
        (get(key.snakeValue) as? Fragment)?.also(block)
    }
}

/**
 * The same reads in the two-string form: value is checked before snakeValue, the block runs at
 * most once, and a wrong type is logged and skipped.
 */
private fun <T> JSONObject.doIfHas(value: String, snakeValue: String, name: String, read: JSONObject.(String) -> T, block: (T) -> Unit) {
    try {
        if (has(value)) {
            read(value).also(block)
        } else if (has(snakeValue)) {
            read(snakeValue).also(block)
        }
    } catch (e: Exception) {
        Log.d("JsonExt", "$name(): ${e.message}")
    }
}

/**
 * Each overload passes its own name to the helper, so its log lines read like those of the Keys
 * version, e.g. "doIfHasArray(): ...".
 */
internal fun JSONObject.doIfHasArray(value: String, snakeValue: String, block: (JSONArray) -> Unit) =
    doIfHas(value, snakeValue, "doIfHasArray", JSONObject::getJSONArray, block)

internal fun JSONObject.doIfHasString(value: String, snakeValue: String, block: (String) -> Unit) =
    doIfHas(value, snakeValue, "doIfHasString", JSONObject::getString, block)

internal fun JSONObject.doIfHasBoolean(value: String, snakeValue: String, block: (Boolean) -> Unit) =
    doIfHas(value, snakeValue, "doIfHasBoolean", JSONObject::getBoolean, block)

internal fun JSONObject.doIfHasInt(value: String, snakeValue: String, block: (Int) -> Unit) =
    doIfHas(value, snakeValue, "doIfHasInt", JSONObject::getInt, block)

internal fun JSONObject.doIfHasDouble(value: String, snakeValue: String, block: (Double) -> Unit) =
    doIfHas(value, snakeValue, "doIfHasDouble", JSONObject::getDouble, block)

/**
 * The reads with the key first and the JSON object second.
 */
internal object JsonExt {
    // These forward with the arguments reordered. There is no array or fragment reader here.
    fun doIfHasString(key: TortavikLensSettings.Keys, json: JSONObject, block: (String) -> Unit) = json.doIfHasString(key, block)
    fun doIfHasBoolean(key: TortavikLensSettings.Keys, json: JSONObject, block: (Boolean) -> Unit) = json.doIfHasBoolean(key, block)
    fun doIfHasInt(key: TortavikLensSettings.Keys, json: JSONObject, block: (Int) -> Unit) = json.doIfHasInt(key, block)
    fun doIfHasDouble(key: TortavikLensSettings.Keys, json: JSONObject, block: (Double) -> Unit) = json.doIfHasDouble(key, block)
}
