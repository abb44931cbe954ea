/*
 * Describes a spy launch aimed at x, y, z coordinates.
 */
package com.zalnoto.imperium.data

/**
 * flight_speed_pct stays null unless set; count defaults to 1 and source to "galaxy".
 */
data class SpyRequest(
    val x: Int,
    val y: Int,
    val z: Int,
    val count: Int = 1,
    val flight_speed_pct: Int? = null,
    val source: String = "galaxy"
)
