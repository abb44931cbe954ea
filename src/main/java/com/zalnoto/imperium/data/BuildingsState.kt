/*
 * Building screen state: resource snapshot, buildings, optional queue and busy flag.
 */
package com.zalnoto.imperium.data

data class BuildingsState(
    val snapshot: ResourceSnapshot,
    val buildings: List<BuildingInfo> = emptyList(),
    val queue: QueueInfo? = null,
    val queue_busy: Boolean = false,
)
