/*
 * Holds colonization precheck values; defaults are one vanguard, no fuel and 100 percent speed.
 */
package com.zalnoto.imperium.data

data class ColonizePrecheck(
    val coords_label: String = "",
    val need_vanguard: Int = 1,
    val need_fuel: Int = 0,
    val flight_seconds: Int = 0,
    val speed_pct: Int = 100,
)
