/*
 * Singleton holding an asset file name that TensorFlowModelLoader maps read-only, then decrypts.
 */
package com.tortavik.lens.cpp.tensorflow

object CropFast: TensorFlowModel("cafv27.tortavik")
