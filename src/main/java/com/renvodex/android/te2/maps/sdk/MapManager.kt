/*
 * Built from one map payload. The constructor fits two linear formulas to the position markers,
 * and getMapPosition applies them. getWalkingPath runs a breadth-first search over the grid, and
 * getWalkingTime turns that path into minutes. Grid positions are fractions of the map, 0 to 1 on
 * each axis.
 */
package com.renvodex.android.te2.maps.sdk

import com.renvodex.android.te2.maps.sdk.exception.CannotReachDestinationException
import com.renvodex.android.te2.maps.sdk.model.MapDataPayload
import com.renvodex.te2.core.model.Position
import java.util.ArrayDeque
import kotlin.math.ceil

/**
 * Works on one map version: places latitude/longitude on the map image (an affine fit through the
 * payload's position markers) and finds walking paths on its grid.
 */
class MapManager(private val payload: MapDataPayload) {

    private val grid = payload.mapGrid
    private val rows = grid.size
    /**
     * The column count comes from the first row; an empty grid gives 0 by 0.
     */
    private val cols = if (rows > 0) grid[0].size else 0

    // Coordinates are taken relative to the markers' mean, which keeps the fit well conditioned:
    // x = a0*dLat + a1*dLon + a2, y = b0*dLat + b1*dLon + b2
    private val markers = payload.localLinearTransformStrategy.params.positionMarkers
    /**
     * With no markers, these averages are NaN.
     */
    private val meanLat = markers.map { it.latLon.lat }.average()
    private val meanLon = markers.map { it.latLon.lon }.average()
    private val xCoefficients = fit(markers.map { Triple(it.latLon.lat - meanLat, it.latLon.lon - meanLon, it.position.x) })
    private val yCoefficients = fit(markers.map { Triple(it.latLon.lat - meanLat, it.latLon.lon - meanLon, it.position.y) })

    fun getMapPosition(lat: Double, lon: Double): Position {
        val dLat = lat - meanLat
        val dLon = lon - meanLon
        return Position(xCoefficients[0] * dLat + xCoefficients[1] * dLon + xCoefficients[2],
                yCoefficients[0] * dLat + yCoefficients[1] * dLon + yCoefficients[2])
    }

    /**
     * The shortest path over walkable cells (8 neighbours), as cell centres from start to end.
     */
    @Throws(CannotReachDestinationException::class)
    fun getWalkingPath(start: Position, end: Position): List<Position> {
        val from = cellOf(start)
        val to = cellOf(end)
        if (!walkable(from) || !walkable(to)) throw CannotReachDestinationException()
        // -1 marks an unvisited cell. The start points to itself, so the walk back knows where to
        // stop.
        val previous = IntArray(rows * cols) { -1 }
        val queue = ArrayDeque<Int>()
        previous[from] = from
        queue.add(from)
        // Stops as soon as the end is reached. Every move costs the same, so breadth-first order
        // makes the first path found a shortest one in steps.
        while (queue.isNotEmpty() && previous[to] == -1) {
            val cell = queue.poll()
            val r = cell / cols
            val c = cell % cols
            // A diagonal move counts as one step, the same as a straight one.
            for (dr in -1..1) for (dc in -1..1) {
                val nr = r + dr
                val nc = c + dc
                if ((dr != 0 || dc != 0) && nr in 0 until rows && nc in 0 until cols) {
                    val next = nr * cols + nc
                    if (previous[next] == -1 && walkable(next)) {
                        previous[next] = cell
                        queue.add(next)
                    }
                }
            }
        }
        if (previous[to] == -1) throw CannotReachDestinationException()
        val path = ArrayList<Position>()
        // Follows the previous links back to the start, then reverses the list so it runs from
        // start to end.
        var cell = to
        while (cell != from) {
            path.add(centreOf(cell))
            cell = previous[cell]
        }
        path.add(centreOf(from))
        path.reverse()
        return path
    }

    /**
     * Minutes to walk the path, one grid cell a step, at the payload's steps per minute.
     */
    fun getWalkingTime(start: Position, end: Position): Long {
        // Steps are cells minus one. A 7-cell path at 4 steps per minute gives ceil(6/4) = 2
        // minutes; start and end in the same cell give 0.
        val steps = getWalkingPath(start, end).size - 1
        return ceil(steps.toDouble() / payload.stepsPerMin).toLong()
    }

    /**
     * 0 marks a walkable cell; any other value is blocked.
     */
    private fun walkable(cell: Int) = grid[cell / cols][cell % cols] == 0

    private fun cellOf(position: Position): Int {
        // y = 0.55 on 10 rows gives row 5. Values of 1.0 or more are clamped into the last row.
        val r = (position.y * rows).toInt().coerceIn(0, rows - 1)
        val c = (position.x * cols).toInt().coerceIn(0, cols - 1)
        return r * cols + c
    }

    /**
     * Column 2 of 10 has its centre at x = 0.25.
     */
    private fun centreOf(cell: Int) = Position(((cell % cols) + 0.5) / cols, ((cell / cols) + 0.5) / rows)

    /**
     * Least squares for v = k0*lat + k1*lon + k2 over the markers (normal equations, Cramer's rule).
     */
    private fun fit(points: List<Triple<Double, Double, Double>>): DoubleArray {
        // Builds the normal equations: m is the sum of r·rᵀ and v is the sum of r·value, where r =
        // (lat, lon, 1).
        val m = Array(3) { DoubleArray(3) }
        val v = DoubleArray(3)
        for ((lat, lon, value) in points) {
            val row = doubleArrayOf(lat, lon, 1.0)
            for (i in 0..2) {
                for (j in 0..2) m[i][j] += row[i] * row[j]
                v[i] += row[i] * value
            }
        }
        // Fewer than three markers, or markers on one line, make det 0, and the coefficients come
        // out infinite or NaN.
        val det = det(m)
        return DoubleArray(3) { k ->
            val mk = Array(3) { i -> DoubleArray(3) { j -> if (j == k) v[i] else m[i][j] } }
            // mk is m with column k replaced by v, so this quotient is coefficient k.
            det(mk) / det
        }
    }

    private fun det(m: Array<DoubleArray>) =
            m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) -
            m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0]) +
            m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0])
}
