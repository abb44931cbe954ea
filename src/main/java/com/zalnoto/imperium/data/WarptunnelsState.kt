/*
 * Groups all warp tunnel data for one view into a single immutable value: the current planet,
 * builder stock, slot usage and limit flags, tunnel lists split into categories, and the pending
 * build and remove queues.
 */
package com.zalnoto.imperium.data

/**
 * Every field has a default, so a no-argument instance is valid; current_planet then stays null
 * and every list empty.
 */
data class WarptunnelsState(
    val current_planet: WarptunnelPlanetInfo? = null,
    val has_warptunnel_source: Boolean = false,
    val warp_builder_stock: Int = 0,
    val at_tunnel_limit: Boolean = false,
    val cannot_build_tunnel: Boolean = false,
    val tunnel_slots_used: Int = 0,
    val tunnel_slots_max: Int = 0,
    /** Tunnel-Bau dauert mindestens so viele Sekunden */
    val min_build_seconds: Int = 300,
    val distance_per_builder_per_sec: Int = 1,
    val start_gx: Int = 1,
    val start_gy: Int = 1,
    val start_gz: Int = 1,
    val default_target: CoordsParts = CoordsParts(),
    val tunnels: List<WarptunnelLink> = emptyList(),
    val tunnels_safe: List<WarptunnelLink> = emptyList(),
    val tunnels_alliance: List<WarptunnelLink> = emptyList(),
    val tunnels_unsafe_own: List<WarptunnelLink> = emptyList(),
    val tunnels_unsafe_foreign: List<WarptunnelLink> = emptyList(),
    val build_queue: List<WarptunnelBuildQueueItem> = emptyList(),
    val remove_queue: List<WarptunnelRemoveQueueItem> = emptyList()
)
