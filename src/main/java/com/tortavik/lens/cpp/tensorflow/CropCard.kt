/*
 * Asset file name for one model; a null key yields an empty zero-size buffer.
 */
package com.tortavik.lens.cpp.tensorflow

object CropCard: TensorFlowModel("ccav26.tortavik")
