/*
 * Names an asset file decrypted and returned along with its declared length in bytes.
 */
package com.tortavik.lens.cpp.tensorflow

object Tongrams: TensorFlowModel("tfull51k.tortavik")
