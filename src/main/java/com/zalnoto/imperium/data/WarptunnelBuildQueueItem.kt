/*
 * Queue entry whose id is required while every other field has a default, warp_builders starting
 * at one.
 */
package com.zalnoto.imperium.data

data class WarptunnelBuildQueueItem(
    val id: Int,
    val warp_builders: Int = 1,
    val a_name: String = "",
    val b_name: String = "",
    val fertig_um: String = "",
    val fertig_ts: Long = 0L,
    val seconds_remaining: Int = 0,
    val countdown_label: String = "",
    val cancelable: Boolean = false,
)
