/*
 * Declares native methods that return the OpenCL version and platform profile as strings; the
 * backing native library must be loaded before either is called.
 */
package com.tortavik.lens.cpp

class TortavikCpp {
    external fun getOpenCLVersion(): String
    external fun getOpenCLPlatformProfile(): String
}
