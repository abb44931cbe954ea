package com.zalnoto.imperium.data

/**
 * Planeten-Auswahlliste fuer Warptunnel-Bau.
 */
data class WarptunnelPlanetInfo(
    val id: Int = 0,
    val name: String = "",
    val coords_label: String = "",
    val g_x: Int = 1,
    val g_y: Int = 1,
    val g_z: Int = 1,
    val warptunnel_level: Int = 0,
    val warp_builder: Int = 0,
    val can_build: Boolean = false
)
