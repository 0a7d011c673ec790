package com.tortavik.lens.helpers.models

import com.google.gson.annotations.SerializedName

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

internal class DocumentDictate {
    @SerializedName("dictation")
    private var dictation: String? = null

    @SerializedName("country")
    private var countryCode: String? = null

    /**
     * Set a dictation string
     * @param dictation - A dictation string
     */
    fun setDictation(dictation: String) {
        this.dictation = dictation
    }

    /**
     * Set a country code
     * @param countryCode - A country code
     */
    fun setCountryCode(countryCode: String) {
        this.countryCode = countryCode
    }

    /**
     * Convert DocumentDictate to JSON string
     * @return JSON string
     * @throws JSONException JSON format exception
     */
    @Throws(JSONException::class)
    fun toJson(): String {
        val `object` = JSONObject()
        // A null dictation is written as an empty string, so the key is always present.
        `object`.put("dictation", this.dictation ?: "")
        // A missing country code falls back to "US"; otherwise it is uppercased with Locale.ROOT
        // so the result does not depend on the device locale.
        `object`.put("country", countryCode?.uppercase(Locale.ROOT) ?: "US")
        return `object`.toString()
    }
}
