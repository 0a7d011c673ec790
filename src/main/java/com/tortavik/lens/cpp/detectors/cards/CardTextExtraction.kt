/*
 * Contract for reading the card text fields out of an OpenCV image.
 */
package com.tortavik.lens.cpp.detectors.cards

import org.opencv.core.Mat

interface CardTextExtraction {
    fun getCardText(mat: Mat): Array<String>
}
