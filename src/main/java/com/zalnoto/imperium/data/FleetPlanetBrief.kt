/*
 * Immutable value type that pairs a planet id with its name and coordinate label.
 */
package com.zalnoto.imperium.data

data class FleetPlanetBrief(
    val id: Int,
    val name: String,
    val coords_label: String,
)
