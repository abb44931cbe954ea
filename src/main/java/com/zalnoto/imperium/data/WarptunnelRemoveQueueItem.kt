package com.zalnoto.imperium.data

/**
 * Eintrag einer Warptunnel-Abriss-Schlange.
 */
data class WarptunnelRemoveQueueItem(
    val id: Int,
    val tunnel_id: Int = 0,
    val a_name: String = "",
    val b_name: String = "",
    val dismantle_builders: Int = 1,
    val fertig_um: String = "",
    val fertig_ts: Long = 0,
    val seconds_remaining: Int = 0,
    val countdown_label: String = ""
)
