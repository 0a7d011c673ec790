/*
 * Holds the asset file name that openFd resolves inside the app's asset directory.
 */
package com.tortavik.lens.cpp.tensorflow

object ObjectDetector: TensorFlowModel("odv1.tortavik")
