/*
 * Immutable value type with FleetPlanetBrief's three fields plus owner_id, which defaults to 0.
 */
package com.zalnoto.imperium.data

data class FleetTargetPlanet(
    val id: Int,
    val name: String,
    val coords_label: String,
    val owner_id: Int = 0,
)
