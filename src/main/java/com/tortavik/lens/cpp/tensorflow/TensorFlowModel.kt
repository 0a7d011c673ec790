/*
 * Sealed root of the model set; each object here fixes the asset file name the loader reads, so
 * adding a model means adding another object in this package.
 */
package com.tortavik.lens.cpp.tensorflow

sealed class TensorFlowModel(val name: String)
