/*
 * Holds an asset file name; the loader opens it only when given a non-null key.
 */
package com.tortavik.lens.cpp.tensorflow

object Check: TensorFlowModel("chav2.tortavik")
