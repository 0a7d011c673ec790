/*
 * Pairs an integer value with a float score; native findObjects returns these in nested arrays.
 */
package com.tortavik.lens.cpp.detectors.documents

data class ObjectResult(
    val value: Int,
    val score: Float
)
