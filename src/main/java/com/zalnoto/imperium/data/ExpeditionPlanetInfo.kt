/*
 * Per-planet expedition figures; every field, including id, has a default.
 */
package com.zalnoto.imperium.data

data class ExpeditionPlanetInfo(
    val id: Int = 0,
    val name: String = "",
    val cloud_skimmer: Int = 0,
    val skimmer_load: Int = 0,
    val tritium: Int = 0
)
