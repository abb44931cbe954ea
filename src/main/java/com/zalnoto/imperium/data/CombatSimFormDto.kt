/*
 * Pairs attacker and defender inputs; both default to fresh instances, so a form can be built
 * without arguments.
 */
package com.zalnoto.imperium.data

data class CombatSimFormDto(
    val attacker: CombatSimAttacker = CombatSimAttacker(),
    val defender: CombatSimDefender = CombatSimDefender(),
)
