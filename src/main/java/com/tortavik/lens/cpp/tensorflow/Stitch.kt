/*
 * Holds one asset path; decryption failures inside decryptData propagate to loadModel's caller.
 */
package com.tortavik.lens.cpp.tensorflow

object Stitch: TensorFlowModel("csv18.tortavik")
