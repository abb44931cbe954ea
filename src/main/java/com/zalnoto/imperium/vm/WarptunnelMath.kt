/*
 * Stateless helpers for a warp tunnel: targetCoords turns a row letter plus sector and column into
 * a coordinate triple, calculateTravelDistanceUnits measures distance between two such positions,
 * buildSecondsForDistanceAndBuilders converts distance into build time, and the two formatters
 * render seconds as German text.
 */
package com.zalnoto.imperium.vm

object WarptunnelMath {
    private val rowMap = mapOf('A' to 1, 'B' to 2, 'C' to 3, 'D' to 4, 'E' to 5)

    /**
     * Only the uppercased first character counts; "A" to "E" give 1 to 5, and anything else gives
     * null.
     */
    fun rowToGy(row: String): Int? {
        val first = row.uppercase().firstOrNull()
        return rowMap[first]
    }

    /**
     * Result order is (sector, row number, column); any part out of range gives null.
     */
    fun targetCoords(row: String, sector: Int, col: Int): Triple<Int, Int, Int>? {
        val gy = rowToGy(row) ?: return null
        if (sector !in 1..100 || col !in 1..5) return null
        return Triple(sector, gy, col)
    }

    /**
     * Example: (1,1,2) to (2,3,1) gives 2*3600*3 = 21600 plus |7-11|*30 = 120, so 21720; never
     * below 30.
     */
    fun calculateTravelDistanceUnits(sx: Int, sy: Int, sz: Int, tx: Int, ty: Int, tz: Int): Int {
        val spaceDistance = kotlin.math.abs(sy - ty) * 3600 * 3
        val gyLinSource = sx * 5 + sz
        val gyLinTarget = tx * 5 + tz
        val galaxyDistance = kotlin.math.abs(gyLinSource - gyLinTarget) * 30
        return maxOf(30, spaceDistance + galaxyDistance)
    }

    /**
     * Builders below 1 count as 1; e.g. distance 1000 with 2 builders gives 500, while 400 would
     * give 200 and be raised to 300.
     */
    fun buildSecondsForDistanceAndBuilders(distance: Int, builders: Int, minSec: Int = 300, perBuilder: Int = 1): Int {
        val b = maxOf(1, builders)
        val d = maxOf(0, distance)
        if (d == 0) return minSec
        val raw = kotlin.math.ceil(d.toDouble() / (b * perBuilder)).toInt()
        return maxOf(minSec, raw)
    }

    /**
     * Zero fields are dropped, so 3725 becomes "1 Std. 2 Min. 5 Sek." and 3600 just "1 Std.".
     */
    fun formatGermanDuration(totalSec: Int): String {
        val sec = maxOf(0, totalSec)
        if (sec == 0) return "0 Sek."
        val h = sec / 3600
        val m = (sec % 3600) / 60
        val s = sec % 60
        val parts = mutableListOf<String>()
        if (h > 0) parts += "$h Std."
        if (m > 0) parts += "$m Min."
        if (s > 0 || parts.isEmpty()) parts += "$s Sek."
        return parts.joinToString(" ")
    }

    /**
     * Rounds up within the largest unit, so 3601 shows 2 h and 61 shows 2 Min.
     */
    fun formatCountdown(secondsRemaining: Int): String {
        val r = maxOf(0, secondsRemaining)
        return when {
            r >= 3600 -> "noch ca. ${kotlin.math.ceil(r / 3600.0).toInt()} h"
            r >= 60 -> "noch ca. ${kotlin.math.ceil(r / 60.0).toInt()} Min."
            r > 0 -> "noch $r Sek."
            else -> "fertig beim nächsten Laden"
        }
    }
}
