/*
 * Groups a required resource snapshot with ships and queue data; all other fields default to
 * empty, null or false.
 */
package com.zalnoto.imperium.data

data class ShipyardState(
    val snapshot: ResourceSnapshot,
    val ships: List<ShipInfo> = emptyList(),
    val queue: QueueInfo? = null,
    val queue_list: List<QueueInfo>? = null,
    val queue_busy: Boolean = false
)
