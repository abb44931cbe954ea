/*
 * Holds the defender inputs for a combat simulation; every field has a default, so an empty
 * defender has no ships or buildings and all other values at zero.
 */
package com.zalnoto.imperium.data

data class CombatSimDefender(
    val ships: Map<String, Int> = emptyMap(),
    val biochemische_waffen: Int = 0,
    val nanoverbund_panzerung: Int = 0,
    val turm_upgrade: Int = 0,
    val defence_tower: Int = 0,
    val flotten_kommando: Int = 0,
    val buildings: Map<String, Int> = emptyMap(),
)
