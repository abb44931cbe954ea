/*
 * Pairs a resource snapshot with defense units; queue fields default to null or false.
 */
package com.zalnoto.imperium.data

data class DefenseState(
    val snapshot: ResourceSnapshot,
    val defense_units: List<DefenseUnitInfo> = emptyList(),
    val queue: QueueInfo? = null,
    val queue_list: List<QueueInfo>? = null,
    val queue_busy: Boolean = false
)
