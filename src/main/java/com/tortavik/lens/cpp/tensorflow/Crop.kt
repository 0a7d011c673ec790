/*
 * Names one asset file; the loader decrypts its bytes with AES-GCM before use.
 */
package com.tortavik.lens.cpp.tensorflow

object Crop: TensorFlowModel("cav28.tortavik")
