/*
 * Builds a rectangle centred on a frame, sized as percentages of the frame's dimensions, and
 * returns its corners clockwise from top-left.
 */
package com.tortavik.lens.cpp.__common

import android.graphics.PointF
import org.opencv.core.Point

fun getBoundingBox(
    matWidth: Int? = null,
    matHeight: Int? = null,
    rateWidth: Int,
    rateHeight: Int
): Array<Point> {
    // Null sizes fall back to 720 by 1280.
    val width = matWidth ?: 720
    val height = matHeight ?: 1280

    val center = PointF(width / 2f, height / 2f)

    // Width is divided by 2.5 rather than 2, so the box is 80% as wide as rateWidth alone would
    // give. At 720 wide with rate 80, the half-width is 230.4 and x runs from 129.6 to 590.4. At
    // 1280 high with rate 50, y runs from 320 to 960.
    val halfOfBoxWidth = rateWidth / 100.0 * width / 2.5
    val halfOfBoxHeight = rateHeight / 100.0 * height / 2

    val x0 = center.x - halfOfBoxWidth
    val y0 = center.y - halfOfBoxHeight

    val x1 = center.x + halfOfBoxWidth
    val y1 = center.y + halfOfBoxHeight

    return arrayOf(
        Point(x0, y0),
        Point(x1, y0),
        Point(x1, y1),
        Point(x0, y1)
    )
}
