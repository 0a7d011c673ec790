package com.tortavik.lens.cpp

import com.tortavik.lens.cpp.detectors.BaseDetectorCpp

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TortavikCppTest {

    @Test
    fun nativeLibraryLoadsAndReportsNoOpenCL() {
        BaseDetectorCpp.initLib()
        assertEquals("OpenCL not supported", TortavikCpp().getOpenCLVersion())
        assertEquals("OpenCL not supported", TortavikCpp().getOpenCLPlatformProfile())
    }
}
