package com.zalnoto.imperium.data

/**
 * snapshot is the only required field; production_per_minute and queue may be null.
 */
data class MiningState(
    val planet_name: String = "", val snapshot: ResourceSnapshot,
    val production_per_minute: Map<String, Double>? = null,
    val mines: List<MineInfo> = emptyList(),
    val queue: QueueInfo? = null, val queue_busy: Boolean = false
)
