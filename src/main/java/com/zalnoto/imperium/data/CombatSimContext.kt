/*
 * Pairs a unit list with a form, using an empty list and a default form when either is omitted.
 */
package com.zalnoto.imperium.data

data class CombatSimContext(
    val units: List<CombatSimUnit> = emptyList(),
    val form: CombatSimFormDto = CombatSimFormDto(),
)
