/*
 * Agent counts for one tunnel, every field defaulted; coverage_complete and remaining_needed are
 * stored values, not computed from the other counts.
 */
package com.zalnoto.imperium.data

data class WarptunnelAgentsState(
    val tunnel_id: Int = 0,
    val tunnel_label: String = "",
    val distance: Int = 0,
    val required_agents: Int = 0,
    val total_my_agents: Int = 0,
    val stationed_on_planet: Int = 0,
    val remaining_needed: Int = 0,
    val cipher_available: Int = 0,
    val coverage_complete: Boolean = false,
)
