/*
 * Holds x, y and z, which are all required, plus an optional flight_speed_pct that stays null when
 * omitted.
 */
package com.zalnoto.imperium.data

data class CoordsRequest(
    val x: Int,
    val y: Int,
    val z: Int,
    val flight_speed_pct: Int? = null,
)
