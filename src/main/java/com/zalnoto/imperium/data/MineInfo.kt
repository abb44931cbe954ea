package com.zalnoto.imperium.data

/**
 * upgrade_cost maps a string key to a Long amount and may be null; duration defaults to zero.
 */
data class MineInfo(
    val typ: String, val level: Int, val workers: Int, val max_workers: Int,
    val upgrade_cost: Map<String, Long>? = null, val upgrade_duration_sec: Int = 0
)
