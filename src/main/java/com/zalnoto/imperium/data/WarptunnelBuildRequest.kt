/*
 * Gives a row, sector and col, all required; warp_builders defaults to one.
 */
package com.zalnoto.imperium.data

data class WarptunnelBuildRequest(
    val row: String,
    val sector: Int,
    val col: Int,
    val warp_builders: Int = 1,
)
