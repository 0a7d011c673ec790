/*
 * Holds the GPU check result, the device model and the OpenCL text fields.
 */
package com.tortavik.lens.cpp

data class GPUResponse(
    val isGPUSupported: Boolean,
    val deviceModel: String,
    val openCLVersion: String,
    val openCLPlatformProfile: String
)
