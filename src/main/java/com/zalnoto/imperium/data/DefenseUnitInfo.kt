/*
 * Describes one unit type and its count; cost may be null, and unlocked defaults to false.
 */
package com.zalnoto.imperium.data

data class DefenseUnitInfo(
    val typ: String,
    val count: Int,
    val cost: Map<String, Long>? = null,
    val build_time_sec: Int = 0,
    val unlocked: Boolean = false
)
