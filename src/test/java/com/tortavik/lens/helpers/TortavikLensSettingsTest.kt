/*
 * Checks how TortavikLensSettings reads JSON through initWithJsonObject and writes it back through
 * toJSONObject. One test sends a key from every part of the reader through a full round trip.
 * Others cover booleans written and read again, values of the wrong type, and how document type
 * names map to DocumentType.
 */
package com.tortavik.lens.helpers

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TortavikLensSettingsTest {

    @Test
    fun readAndWrittenBackKeepsEachPart() {
        val json = JSONObject()
            .put("auto_capture_frame_confidence", 3)            // first part, snake case key
            .put("accentColor", "#112233")                      // first part
            .put("dataExtractionEngine", "mobile")              // second part
            .put("buttonHeight", 44)                            // second part
            .put("documentTypes", JSONArray().put("bill").put("check")) // third part
            .put("externalId", "ext-7")                         // fourth part
            .put("pdfMaxSizeInMB", 20)                          // fifth part
            .put("showGuideCounter", 2)                         // sixth part
            .put("tags", JSONArray().put("travel").put("food")) // seventh part
            .put("zoomIsOn", false)                             // seventh part
            .put("webhookIsOn", true)                           // eighth part
            .put("font", "Lato.ttf")                            // ninth part

        // The settings are read from the JSON and written straight back to a new JSON object.
        val out = TortavikLensSettings().initWithJsonObject(json).toJSONObject()

        // A snake_case key on input comes back in camelCase: auto_capture_frame_confidence is
        // written as autoCaptureFrameConfidence.
        assertEquals(3, out.getInt("autoCaptureFrameConfidence"))
        assertEquals("#112233", out.getString("accentColor"))
        assertEquals("mobile", out.getString("dataExtractionEngine"))
        assertEquals(44, out.getInt("buttonHeight"))
        assertEquals("""["bill","check"]""", out.getJSONArray("documentTypes").toString())
        assertEquals("ext-7", out.getString("externalId"))
        assertEquals(20, out.getInt("pdfMaxSizeInMB"))
        assertEquals(2, out.getInt("showGuideCounter"))
        assertEquals("""["travel","food"]""", out.getJSONArray("tags").toString())
        assertFalse(out.getBoolean("zoomIsOn"))
        assertTrue(out.getBoolean("webhookIsOn"))
        assertEquals("Lato.ttf", out.getString("font"))
    }

    @Test
    fun autoRotateCropGalleryAndSubmitOnCaptureSurviveARoundTrip() {
        // Three flags are set on a fresh instance and written out, then read by a second fresh
        // instance.
        val written = TortavikLensSettings().apply {
            autoRotateIsOn = true
            autoCropGalleryIsOn = true
            autoSubmitDocumentOnCapture = true
        }.toJSONObject()

        val read = TortavikLensSettings().initWithJsonObject(written)

        assertTrue(read.autoRotateIsOn)
        assertTrue(read.autoCropGalleryIsOn)
        assertTrue(read.autoSubmitDocumentOnCapture)
    }

    @Test
    fun valueOfWrongTypeIsSkippedAndLaterKeysStillRead() {
        // Strings are given where a boolean and an int are expected.
        val json = JSONObject()
            .put("autoCaptureIsOn", "yes")
            .put("buttonHeight", "tall")
            .put("dewarpingIsOn", true)

        val settings = TortavikLensSettings().initWithJsonObject(json)

        // The mistyped keys keep their defaults, false and 60, and dewarpingIsOn is still read as
        // true, so reading does not stop at the first bad value.
        assertFalse(settings.autoCaptureIsOn)
        assertEquals(60, settings.buttonHeight)
        assertTrue(settings.dewarpingIsOn)
    }

    @Test
    fun documentTypesUnknownNameIsReceiptAndMissingListFallsBackToDefaultType() {
        // The snake_case key is read as well: "w9" maps to W9, and "Invoice", as an unknown name,
        // maps to RECEIPT.
        val listed = TortavikLensSettings().initWithJsonObject(
            JSONObject().put("document_types", JSONArray().put("w9").put("Invoice"))
        )
        assertEquals(listOf(DocumentType.W9, DocumentType.RECEIPT), listed.documentTypes)

        // With no list given, documentTypes holds a single entry taken from
        // defaultSelectedDocumentType.
        val fallback = TortavikLensSettings().initWithJsonObject(
            JSONObject().put("defaultSelectedDocumentType", "passport")
        )
        assertEquals(listOf(DocumentType.PASSPORT), fallback.documentTypes)
    }
}
