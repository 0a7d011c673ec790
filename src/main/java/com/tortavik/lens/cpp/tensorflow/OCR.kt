/*
 * Singleton naming an asset file that is decrypted into a direct buffer on load.
 */
package com.tortavik.lens.cpp.tensorflow

object OCR: TensorFlowModel("pdv7.tortavik")
