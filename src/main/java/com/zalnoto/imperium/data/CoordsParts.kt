/*
 * Holds a coordinate as a row string plus integer sector and col; the defaults are row A, sector 1
 * and col 1.
 */
package com.zalnoto.imperium.data

data class CoordsParts(
    val row: String = "A",
    val sector: Int = 1,
    val col: Int = 1,
)
