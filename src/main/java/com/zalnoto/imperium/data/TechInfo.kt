/*
 * Holds one technology's key, name, level and unlock state, with a nullable cost and a duration
 * that defaults to 0.
 */
package com.zalnoto.imperium.data

data class TechInfo(
    val tech_key: String,
    val name: String,
    val level: Int,
    val unlocked: Boolean,
    val cost: Map<String, Long>? = null,
    val duration_sec: Int = 0,
)
