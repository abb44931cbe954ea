/*
 * Attacker input: ship counts keyed by string, plus three integer values that default to zero.
 */
package com.zalnoto.imperium.data

data class CombatSimAttacker(
    val ships: Map<String, Int> = emptyMap(),
    val biochemische_waffen: Int = 0,
    val nanoverbund_panzerung: Int = 0,
    val flotten_kommando: Int = 0,
)
