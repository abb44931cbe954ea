/*
 * Immutable launch request: target, mission type and ship map are required, resources default to
 * three zero entries and speed to 100.
 */
package com.zalnoto.imperium.data

data class FleetLaunchRequest(
    val target_planet_id: Int,
    val mission_typ: String,
    val ships: Map<String, Int>,
    val ress: Map<String, Int> = mapOf("metall" to 0, "kristall" to 0, "tritium" to 0),
    val flight_speed_pct: Int = 100,
    val start_planet_id: Int? = null,
)
