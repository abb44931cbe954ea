/*
 * Carries a simulation outcome alongside a form; by default attacker_won is false and both texts
 * are empty.
 */
package com.zalnoto.imperium.data

data class CombatSimResult(
    val attacker_won: Boolean = false,
    val outcome_message: String = "",
    val summary: String = "",
    val form: CombatSimFormDto = CombatSimFormDto(),
)
