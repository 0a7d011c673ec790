/*
 * Turns OCR text into a JSONObject of named fields, using extraction rules read from a JSON asset
 * that depends on the document type. extract loads the rule list and runs each rule's regexes
 * against the text. It then writes one value per field name, or an empty string when none of the
 * rule's regexes matched. A value is built from capture groups in one of three ways: all groups
 * joined, selected groups joined for each field, or one group per field. A field name that appears
 * in several rules keeps the later rule's value, because put overwrites it.
 */
package com.tortavik.lens.helpers.ocr

import android.content.Context
import com.tortavik.lens.helpers.TortavikLensSettings
import org.json.JSONArray
import org.json.JSONObject

class OCRExtractor {
    companion object {
        private const val FIELDS = "fields"
        private const val REGEXES = "regexes"
        private const val CONCATENATE_GROUPS = "concatenate_groups"
        private const val CONCATENATE_ALL_GROUPS = "concatenate_all_groups"

        /**
         * Rules are read from the assets on every call. A missing asset or malformed JSON
         * therefore surfaces here as an exception, not as an empty result.
         */
        fun extract(ocrRegex: OCRRegex, context: Context): JSONObject {
            val rules = getRulesFromFile(ocrRegex.jsonFile, context)
            val result = JSONObject()
            rules.forEach { rule ->
                val groups = parserRegex(ocrRegex.text, rule.regexes)
                rule.fields.forEachIndexed { index, field ->
                    if (groups == null) {
                        result.put(field, "")
                    } else {
                        result.put(
                            field,
                            getValue(rule, index, groups).trim()
                        )
                    }
                }
            }
            return result
        }

        /**
         * groupValues holds the whole match at index 0, so capture groups start at 1.
         * concatenateAllGroups takes precedence over concatenateGroups.
         */
        private fun getValue(rule: OCRRule, position: Int, regexGroups: List<String>): String {
            val groupsToConcatenate = rule.concatenateGroups
            return when {
                rule.concatenateAllGroups -> {
                    // For example, groups ["Ana Ruiz", "Ana", "Ruiz"] give "Ana Ruiz". A group
                    // that did not take part in the match is an empty string here, so inner spaces
                    // can double up; the caller trims only the ends.
                    regexGroups.subList(1, regexGroups.size).joinToString(" ")
                }

                groupsToConcatenate != null -> {
                    var result = ""
                    // concatenateGroups is indexed by field position, so it needs at least one
                    // entry per field. With [[1, 3]] and groups ["x", "Ana", "-", "Ruiz"], field 0
                    // gets "Ana Ruiz". An index out of range throws.
                    groupsToConcatenate[position].forEachIndexed { index, group ->
                        result += regexGroups[group]
                        if (index != groupsToConcatenate[position].lastIndex) {
                            result += " "
                        }
                    }
                    result
                }

                else -> {
                    // A single field always takes group 1. With several fields, field i takes
                    // group i + 1: fields [name, date] take groups 1 and 2.
                    if (rule.fields.size > 1) regexGroups[position + 1] else regexGroups[1]
                }
            }
        }

        // The last regex that matches wins.
        private fun parserRegex(text: String, regexes: List<Regex>): List<String>? {
            var groups: MatchResult? = null
            regexes.forEach { regex ->
                val result = regex.find(text) ?: return@forEach
                groups = result
            }
            // Null only when no regex matched at all.
            return groups?.groupValues
        }

        /**
         * Each array element becomes one OCRRule, kept in file order, which decides which rule
         * wins for a repeated field name. The fields and regexes keys are required, because
         * getJSONArray throws when a key is absent.
         */
        private fun getRulesFromFile(file: String, context: Context): List<OCRRule> {
            val rules = context.assets.open(file).bufferedReader().use { it.readText() }
            val rulesJSON = JSONArray(rules)
            val result = mutableListOf<OCRRule>()
            for (index in 0 until rulesJSON.length()) {
                val element = rulesJSON.getJSONObject(index)
                val fields = element.getJSONArray(FIELDS).toStringList()
                val regexes = getRegexes(element)
                val concatenateGroups = getConcatenateGroups(element)
                val concatenateAllGroups = getConcatenateAllGroups(element)
                result.add(OCRRule(fields, regexes, concatenateGroups, concatenateAllGroups))
            }
            return result
        }

        private fun getRegexes(jsonObject: JSONObject): List<Regex> {
            val regexes = jsonObject.getJSONArray(REGEXES)
            val result = mutableListOf<Regex>()
            for (index in 0 until regexes.length()) {
                val regex = regexes.getString(index)
                // Each pattern is compiled while the rules load, so an invalid pattern fails
                // before any matching starts.
                result.add(Regex(regex))
            }
            return result
        }

        private fun getConcatenateGroups(jsonObject: JSONObject): List<List<Int>>? {
            if (!jsonObject.has(CONCATENATE_GROUPS)) {
                return null
            }
            val concatenateGroups = jsonObject.getJSONArray(CONCATENATE_GROUPS)
            val result = mutableListOf<List<Int>>()
            for (index in 0 until concatenateGroups.length()) {
                val group = concatenateGroups.getJSONArray(index)
                result.add(group.toIntList())
            }
            return result
        }

        private fun getConcatenateAllGroups(jsonObject: JSONObject): Boolean {
            // An absent key counts as false.
            return (jsonObject.has(CONCATENATE_ALL_GROUPS)
                    && jsonObject.getBoolean(CONCATENATE_ALL_GROUPS))
        }

        private fun JSONArray.toStringList(): List<String> {
            val result = mutableListOf<String>()
            for (index in 0 until this.length()) {
                result.add(this.getString(index))
            }
            return result
        }

        private fun JSONArray.toIntList(): List<Int> {
            val result = mutableListOf<Int>()
            for (index in 0 until this.length()) {
                result.add(this.getInt(index))
            }
            return result
        }
    }
}

/**
 * The when is used as an expression over the enum, so it must be exhaustive; each new document
 * type needs its own branch here.
 */
fun TortavikLensSettings.AnyDocumentType.toOCRRegex(text: String): OCRRegex {
    return when (this) {
        TortavikLensSettings.AnyDocumentType.INE -> OCRRegex.INE(text)
        TortavikLensSettings.AnyDocumentType.Passport -> OCRRegex.Passport(text)
        TortavikLensSettings.AnyDocumentType.ColombianId -> OCRRegex.ColombianId(text)
        TortavikLensSettings.AnyDocumentType.DriverLicense -> OCRRegex.DriverLicense(text)
        TortavikLensSettings.AnyDocumentType.HealthCare -> OCRRegex.HealthCare(text)
    }
}
