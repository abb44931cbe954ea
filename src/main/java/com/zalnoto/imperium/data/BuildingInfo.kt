/*
 * Describes one building: type, name, level, optional cost and build seconds.
 */
package com.zalnoto.imperium.data

data class BuildingInfo(
    val typ: String,
    val name: String,
    val level: Int,
    val cost: Map<String, Long>? = null,
    val duration_sec: Int = 0,
)
