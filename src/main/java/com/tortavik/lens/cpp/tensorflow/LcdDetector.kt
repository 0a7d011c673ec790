/*
 * Names one asset; the loader maps only its declared length and decrypts that range.
 */
package com.tortavik.lens.cpp.tensorflow

object LcdDetector: TensorFlowModel("ldv12.tortavik")
