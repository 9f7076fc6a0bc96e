/*
 * Turns nested int lists into OpenCV points: an [x, y] pair becomes a Point, a list of pairs
 * becomes a MatOfPoint contour, and a list of those becomes a list of contours. Every level goes
 * through toPoint, so malformed pairs are skipped wherever they appear. Null and empty inputs give
 * null, except that toMatOfPoint returns a possibly empty MatOfPoint for any non-empty list.
 */
package unnamed

import org.opencv.core.MatOfPoint
import org.opencv.core.Point

/**
 * Null or empty input gives null, not an empty list. Entries that are not exact pairs are skipped.
 */
fun toPoints(list: List<List<Int>>?): List<Point>? {
    if (list.isNullOrEmpty()) {
        return null
    }

    val points = ArrayList<Point>()
    for (e in list) {
        // [[1, 2], [3], [4, 5]] gives Point(1, 2) and Point(4, 5); the [3] entry is dropped.
        val point = toPoint(e)
        if (point != null) {
            points.add(point)
        }
    }

    return points
}

/**
 * Returns null for null or empty input. Inner lists that convert to null are dropped.
 */
fun toPointLists(list: List<List<List<Int>>>?): List<MatOfPoint>? {
    if (list.isNullOrEmpty()) {
        return null
    }

    val points = ArrayList<MatOfPoint>()
    for (e in list) {
        // toMatOfPoint returns null only for a null or empty inner list, so a list such as [[7]]
        // still adds an empty MatOfPoint.
        val point = toMatOfPoint(e)
        if (point != null) {
            points.add(point)
        }
    }

    return points
}

/**
 * Returns a non-null result even when every entry is skipped, as long as the input list is
 * non-empty.
 */
fun toMatOfPoint(list: List<List<Int>>?): MatOfPoint? {
    if (list.isNullOrEmpty()) {
        return null
    }

    val points = ArrayList<Point>()
    for (e in list) {
        val point = toPoint(e)
        if (point != null) {
            points.add(point)
        }
    }

    val matOfPoint = MatOfPoint()
    // MatOfPoint stores each point as a pair of 32-bit ints, so the doubles from toPoint become
    // the original ints again.
    matOfPoint.fromList(points)
    return matOfPoint
}

fun toPoint(list: List<Int>?): Point? {
    // Only lists of exactly two ints convert, so [3, 4] becomes Point(3.0, 4.0).
    if (list.isNullOrEmpty() || list.size != 2) {
        return null
    }

    // Only an input of exactly two elements reaches this line, so both indexes exist.
    return Point(list[0].toDouble(), list[1].toDouble())
}
