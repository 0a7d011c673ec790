/*
 * Asset file name whose contents start with the IV length, followed by the IV and ciphertext.
 */
package com.tortavik.lens.cpp.tensorflow

object ReadWord: TensorFlowModel("rwv13.tortavik")
