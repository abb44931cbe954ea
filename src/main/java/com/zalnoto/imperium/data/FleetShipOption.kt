/*
 * Immutable ship option whose speed defaults to 1.0 and load to 0.
 */
package com.zalnoto.imperium.data

data class FleetShipOption(
    val db_col: String,
    val name: String,
    val count: Int,
    val speed: Double = 1.0,
    val load: Int = 0,
)
