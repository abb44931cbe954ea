/*
 * Holds the result of checking a warp tunnel target; every field has a default, and planet can be
 * null.
 */
package com.zalnoto.imperium.data

data class WarptunnelCheckResult(
    val coords_label: String = "",
    val occupied: Boolean = false,
    val planet: WarptunnelTargetPlanet? = null,
    val can_build: Boolean = false,
    val message: String = ""
)
