package com.zalnoto.imperium.data

/**
 * Zielplaneten-Auswahl.
 */
data class WarptunnelTargetPlanet(
    val id: Int = 0,
    val name: String = "",
    val owner_name: String = "",
    val coords_label: String = ""
)
