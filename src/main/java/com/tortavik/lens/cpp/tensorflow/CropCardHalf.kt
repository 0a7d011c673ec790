/*
 * Names the asset file whose decrypted bytes land in a native-order direct buffer.
 */
package com.tortavik.lens.cpp.tensorflow

object CropCardHalf: TensorFlowModel("ccahv26.tortavik")
