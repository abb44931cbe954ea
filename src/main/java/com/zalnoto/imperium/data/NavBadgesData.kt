package com.zalnoto.imperium.data

/**
 * Badge-Zähler für die Navigation.
 * Alle Felder optional (default 0).
 */
data class NavBadgesData(
    // Kommunikation
    val chat:                     Int = 0,
    val mail:                     Int = 0,
    val planet_count:             Int = 0,
    val expedition_landed_count:  Int = 0,
    val expedition_nav_alert:     Int = 0,
    val enemy_tunnel_build_count: Int = 0,
    val com_incoming_fwarn_count:    Int = 0,
    val com_incoming_attack_count:   Int = 0,
    val com_incoming_recycle_count:  Int = 0
)
