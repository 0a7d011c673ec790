package com.tortavik.lens.helpers.extensions

import android.util.Log

import androidx.fragment.app.Fragment

import com.tortavik.lens.helpers.TortavikLensSettings

import org.json.JSONArray
import org.json.JSONObject

/**
 * The key's value name is checked before its snake_case name; the block runs at most once, and a
 * wrong type is logged and skipped.
 */
internal fun JSONObject.doIfHasArray(key: TortavikLensSettings.Keys, block: (JSONArray) -> Unit) {
    try {
        if (has(key.value)) {
            this.getJSONArray(key.value).also(block)
        } else if (has(key.snakeValue)) {
            this.getJSONArray(key.snakeValue).also(block)
        }
    } catch (e: Exception) {
        Log.d("JsonExt", "doIfHasArray(): ${e.message}")
    }
}

/**
 * getString turns non-string values into text, so numbers or booleans still reach the block as
 * strings.
 */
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
        // getBoolean also accepts the strings "true" and "false" in any case.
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
        // getInt accepts numeric strings and truncates doubles, so 2.9 reaches the block as 2.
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
 * Has no try: a value that is not a Fragment is silently skipped by the safe cast.
 */
internal fun JSONObject.doIfHasFragment(key: TortavikLensSettings.Keys, block: (Fragment) -> Unit) {
    if (has(key.value)) {
        (get(key.value) as? Fragment)?.also(block)
    } else if (has(key.snakeValue)) {
        (get(key.snakeValue) as? Fragment)?.also(block)
    }
}
