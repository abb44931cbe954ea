/*
 * Holds an expedition launch outcome: started and requested counts, partial flag, fuel cost; every
 * field defaults to zero or false.
 */
package com.zalnoto.imperium.data

data class ExpeditionStartResult(
    val started: Int = 0, val requested: Int = 0,
    val partial: Boolean = false, val fuel_cost: Int = 0,
)
