/*
 * Object identity selects a model; its name is the asset path opened by openFd.
 */
package com.tortavik.lens.cpp.tensorflow

object CheckFast: TensorFlowModel("chfav2.tortavik")
