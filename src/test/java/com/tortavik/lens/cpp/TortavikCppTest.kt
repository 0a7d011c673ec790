/*
 * Robolectric tests cover loading of the native library, GPUHelper's GPU decisions and the JSON
 * that CardExtraction builds from extracted card text. GPUHelper.testDevice is shared state that
 * overrides the device model for the blacklist check. The @After method clears it, so any later
 * test sees the host model again. CardExtraction is likewise set up through its shared fields
 * before getCardData is called.
 */
package com.tortavik.lens.cpp

import com.tortavik.lens.cpp.detectors.BaseDetectorCpp
import com.tortavik.lens.cpp.detectors.cards.CardExtraction
import com.tortavik.lens.opencv.ImageProcessorDetectorCallback

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TortavikCppTest {

    @After
    fun resetTestDevice() {
        // Without this reset, a model set in one test would still decide GPU support in the next.
        GPUHelper.testDevice = null
    }

    @Test
    fun nativeLibraryLoadsAndReportsNoOpenCL() {
        // The library is loaded before any TortavikCpp call; on the host both OpenCL queries
        // answer with the same fixed text.
        BaseDetectorCpp.initLib()
        assertEquals("OpenCL not supported", TortavikCpp().getOpenCLVersion())
        assertEquals("OpenCL not supported", TortavikCpp().getOpenCLPlatformProfile())
    }

    @Test
    fun hostGpuCheckGoesThroughGPUHelper() {
        // What TortavikLens.configure stores in TortavikLensHelper.isGPUSupported.
        val response = GPUHelper.checkOpenCLInformation()
        // Robolectric reports "robolectric" as the device model, and since that model is not
        // blacklisted, GPU support is reported.
        assertEquals("robolectric", response.deviceModel)
        assertTrue(response.isGPUSupported)
    }

    @Test
    fun blacklistedModelsReportNoGpu() {
        GPUHelper.testDevice = "SM-A125F" // SM-A12.* as a pattern
        assertFalse(GPUHelper.checkOpenCLInformation().isGPUSupported)
        GPUHelper.testDevice = "Pixel6a" // exact entry
        assertFalse(GPUHelper.checkOpenCLInformation().isGPUSupported)
        GPUHelper.testDevice = "Pixel6a Pro" // exact entries match only themselves
        assertTrue(GPUHelper.checkOpenCLInformation().isGPUSupported)
    }

    @Test
    fun gpuSupportIsNotConfirmedWithoutCropModelKey() {
        var supported: Boolean? = null
        // A null model key reports false, and because the value is read straight after the call,
        // the callback must have run before checkGPUSupport returned.
        GPUHelper.checkGPUSupport(RuntimeEnvironment.getApplication(), null) { supported = it }
        assertEquals(false, supported)
    }

    @Test
    fun autoCapturedCardTextGoesUnderItsOwnKeys() {
        // As CardDetector stores it when auto-capture is done: number, date, names, type, CVC.
        CardExtraction.exportLogs = ImageProcessorDetectorCallback()
        // Index 2 holds "Ana" and index 3 is empty, so the assertion below expects card_name to be
        // ["Ana"], leaving out the empty entry.
        CardExtraction.extractedData = arrayOf("4111111111111111", "12/27", "Ana", "", "visa", "123")

        val card = JSONObject(CardExtraction.getCardData("unused.jpeg", RuntimeEnvironment.getApplication()))

        assertEquals("12/27", card.getString("card_dates"))
        assertEquals("[\"Ana\"]", card.getJSONArray("card_name").toString())
    }
}
