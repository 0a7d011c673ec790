package com.tortavik.lens.cpp

import com.tortavik.lens.cpp.detectors.BaseDetectorCpp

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
        // testDevice is static, so it is reset to keep one test's model override out of the next.
        GPUHelper.testDevice = null
    }

    @Test
    fun nativeLibraryLoadsAndReportsNoOpenCL() {
        // Loads the native library before any TortavikCpp call.
        BaseDetectorCpp.initLib()
        assertEquals("OpenCL not supported", TortavikCpp().getOpenCLVersion())
        assertEquals("OpenCL not supported", TortavikCpp().getOpenCLPlatformProfile())
    }

    @Test
    fun hostGpuCheckGoesThroughGPUHelper() {
        // What TortavikLens.configure stores in TortavikLensHelper.isGPUSupported.
        val response = GPUHelper.checkOpenCLInformation()
        // Robolectric reports "robolectric" as the device model.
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
        // The callback must run before this call returns, with false, when no crop model key is
        // given.
        GPUHelper.checkGPUSupport(RuntimeEnvironment.getApplication(), null) { supported = it }
        assertEquals(false, supported)
    }
}
