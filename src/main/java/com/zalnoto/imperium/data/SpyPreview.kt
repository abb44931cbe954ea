/*
 * Carries the figures shown before sending spies to one target planet: counts, travel time, fuel,
 * tritium and speed options.
 */
package com.zalnoto.imperium.data

/**
 * Every field has a default, so an instance builds with no arguments; launch_count starts at 1.
 */
data class SpyPreview(
    val target_planet_id: Int = 0,
    val target_name: String = "",
    val coords_label: String = "",
    val cipher_available: Int = 0,
    val launch_count: Int = 1,
    val base_travel_seconds: Int = 0,
    val base_fuel: Int = 0,
    val tritium_available: Int = 0,
    val speed_options: List<Int> = emptyList()
)
