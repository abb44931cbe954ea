/*
 * Models one galaxy map slot, located by y and z.
 */
package com.zalnoto.imperium.data

/**
 * Only the first four fields are required; the rest default to zero, null, false or empty.
 */
data class GalaxyCell(
    val y: Int,
    val z: Int,
    val coords_label: String,
    val occupied: Boolean,
    val planet_id: Int = 0,
    val planet_name: String? = null,
    val owner_id: Int = 0,
    val owner_name: String? = null,
    val ally_tag: String? = null,
    val is_me: Boolean = false,
    val is_alliance: Boolean = false,
    val is_current_planet: Boolean = false,
    val has_warptunnel: Boolean = false,
    val debris: GalaxyDebris? = null,
    val actions: List<String> = emptyList(),
    val planet_type: String? = null,
)
