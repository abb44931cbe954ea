package com.zalnoto.imperium.data

/**
 * Ein Warptunnel für die Liste — entweder ein eigener oder einer eines
 * anderen Spielers („is_known_foreign").
 */
data class WarptunnelLink(
    val id: Int,
    val category: String = "safe",
    val from_id: Int = 0,
    val to_id: Int = 0,
    val from_name: String = "",
    val to_name: String = "",
    val from_coords: String = "",
    val to_coords: String = "",
    val from_owner: String = "",
    val to_owner: String = "",
    val target_planet_id: Int = 0,
    val target_gx: Int = 0,
    val target_gy: Int = 0,
    val target_gz: Int = 0,
    val distance: Int = 0,
    val created_at: String = "",
    val is_double_own: Boolean = false,
    val is_alliance_tunnel: Boolean = false,
    val builder_is_me: Boolean = false,
    val can_dismantle: Boolean = false,
    val is_known_foreign: Boolean = false,
    val can_agents: Boolean = true,
    val actions: List<WarptunnelAction> = emptyList(),
)
