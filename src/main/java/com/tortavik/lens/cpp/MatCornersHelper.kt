/*
 * Converts an OpenCV corner Mat into a point list and orders four points as top-left, top-right,
 * bottom-right, bottom-left, using each point's coordinate sum and difference.
 */
package com.tortavik.lens.cpp

import java.util.Collections
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.utils.Converters

object MatCornersHelper {

    @Throws(Exception::class)
    fun getCornersFromMat(
        cornersMat: Mat, corners: ArrayList<Point>,
    ) {
        Converters.Mat_to_vector_Point(cornersMat, corners)
        // Releases the native Mat once its points are copied, so callers must not use cornersMat
        // after this call.
        cornersMat.release()
    }

    /**
     * Fills slots 0 to 3 clockwise from top-left. For (0,0),(10,0),(10,10),(0,10), the sums are
     * 0,10,20,10 and the y-x values are 0,-10,0,10, which give TL (0,0), TR (10,0), BR (10,10) and
     * BL (0,10). An empty array makes Collections.min throw, and a skewed set of points can put
     * one point in two slots.
     */
    fun sortPoints(src: Array<Point>): Array<Point?> {
        val srcPoints = src.toMutableList()
        val result = arrayOfNulls<Point>(4)
        val sumComparator: Comparator<Point> =
            Comparator<Point> { lhs, rhs -> ((lhs.y + lhs.x).compareTo(rhs.y + rhs.x)) }
        val differenceComparator: Comparator<Point> =
            Comparator<Point> { lhs, rhs -> ((lhs.y - lhs.x).compareTo(rhs.y - rhs.x)) }
        result[0] = Collections.min(
            srcPoints, sumComparator
        ) // topLeft has the smallest sum.
        result[2] = Collections.max(
            srcPoints, sumComparator
        ) // bottomRight has the largest sum.
        result[1] = Collections.min(
            srcPoints, differenceComparator
        ) // topRight has the smallest difference.
        result[3] = Collections.max(
            srcPoints, differenceComparator
        ) // bottomLeft has the largest difference.
        return result
    }

}
