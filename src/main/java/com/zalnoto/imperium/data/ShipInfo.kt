/*
 * Pairs typ with count; cost is nullable and unlocked defaults false.
 */
package com.zalnoto.imperium.data

data class ShipInfo(
    val typ: String,
    val count: Int,
    val cost: Map<String, Long>? = null,
    val build_time_sec: Int = 0,
    val unlocked: Boolean = false,
)
