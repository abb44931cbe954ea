/*
 * Immutable value type that bundles both planets with distance, flag, ship and speed data. Only
 * the mission type and the two planets have no defaults.
 */
package com.zalnoto.imperium.data

data class FleetContextState(
    val mission_typ: String,
    val start_planet: FleetPlanetBrief,
    val target_planet: FleetTargetPlanet,
    val distance_units: Int = 0,
    val distance_display: Int = 0,
    val has_tunnel: Boolean = false,
    val tunnel_required: Boolean = false,
    val fleet_no_tunnel: Boolean = false,
    val ally_attack_blocked: Boolean = false,
    val attack_rate: AttackRateInfo? = null,
    val tritium_available: Int = 0,
    val ships: List<FleetShipOption> = emptyList(),
    val speed_options: List<Int> = emptyList(),
)
