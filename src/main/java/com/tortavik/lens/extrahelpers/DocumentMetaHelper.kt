package com.tortavik.lens.extrahelpers

import org.json.JSONArray
import org.json.JSONObject
import org.opencv.core.Point
import org.opencv.core.Size

/**
 * JSON forms of the document geometry: the sizes and corners stored with each processed image.
 */
object DocumentMetaHelper {

    /**
     * Corners as [{"x": .., "y": ..}, ...], in the order given.
     */
    fun parseCoords(corners: List<Point>): JSONArray {
        val coords = JSONArray()
        // OpenCV Point coordinates are doubles, so x and y are written as JSON numbers with
        // fractions.
        corners.forEach { coords.put(JSONObject().put("x", it.x).put("y", it.y)) }
        return coords
    }

    /**
     * Size as {"width": .., "height": ..} in whole pixels.
     */
    fun parseSize(size: Size): JSONObject {
        // toInt truncates, so a width of 1919.7 is written as 1919.
        return sizeJson(size.width.toInt(), size.height.toInt())
    }

    /**
     * Meta of one processed image: the size of the image processed, the size of the part saved,
     * and the corners found (empty when none).
     */
    fun parseDocumentMeta(
        initialWidth: Int,
        initialHeight: Int,
        realWidth: Int,
        realHeight: Int,
        corners: List<Point>?,
    ): JSONObject {
        // All three keys are always present; null corners are written as an empty array.
        return JSONObject()
            .put("initial_size", sizeJson(initialWidth, initialHeight))
            .put("real_size", sizeJson(realWidth, realHeight))
            .put("corners", parseCoords(corners.orEmpty()))
    }

    private fun sizeJson(width: Int, height: Int): JSONObject {
        return JSONObject().put("width", width).put("height", height)
    }
}
