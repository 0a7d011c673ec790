/*
 * Pairs OCR text with the document type it came from. Each variant takes its key from the matching
 * settings document type and names its rule asset as that key plus ".json", which
 * OCRExtractor.extract opens to get the rules. Only text is a constructor property, so data-class
 * equality, hashing and copy consider the text alone.
 */
package com.tortavik.lens.helpers.ocr

import com.tortavik.lens.helpers.TortavikLensSettings

sealed class OCRRegex {
    abstract val text: String
    abstract val key: String
    abstract val jsonFile: String

    data class INE(override val text: String) : OCRRegex() {
        override val key: String = TortavikLensSettings.AnyDocumentType.INE.key
        override val jsonFile = "$key.json"
    }

    data class Passport(override val text: String) : OCRRegex() {
        override val key: String = TortavikLensSettings.AnyDocumentType.Passport.key
        override val jsonFile = "$key.json"
    }

    data class ColombianId(override val text: String) : OCRRegex() {
        override val key: String = TortavikLensSettings.AnyDocumentType.ColombianId.key
        override val jsonFile = "$key.json"
    }

    data class DriverLicense(override val text: String) : OCRRegex() {
        override val key: String = TortavikLensSettings.AnyDocumentType.DriverLicense.key
        override val jsonFile = "$key.json"
    }

    data class HealthCare(override val text: String) : OCRRegex() {
        override val key: String = TortavikLensSettings.AnyDocumentType.HealthCare.key
        override val jsonFile = "$key.json"
    }
}
