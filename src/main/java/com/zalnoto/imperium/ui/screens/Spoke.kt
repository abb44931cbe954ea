/*
 * Immutable spoke-target record in which type and name are required, and every other field
 * defaults to zero, empty, null or false.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.data.WarptunnelLink

data class Spoke(
    val type: SpokeType, val pid: Int = 0, val name: String, val coord: String = "", val owner: String = "",
    val dist: Int = 0, val tunnel: WarptunnelLink? = null, val note: String = "", val warn: Boolean = false,
    val slot: Boolean = false,
)
