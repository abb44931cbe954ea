/*
 * Holds x, y, z target coordinates; count defaults to 1 and flight_speed_pct defaults to null.
 */
package com.zalnoto.imperium.data

data class RecycleRequest(
    val x: Int,
    val y: Int,
    val z: Int,
    val count: Int = 1,
    val flight_speed_pct: Int? = null
)
