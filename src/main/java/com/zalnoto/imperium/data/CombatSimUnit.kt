/*
 * Pairs a db_col key, which must always be given, with a label that defaults to empty.
 */
package com.zalnoto.imperium.data

data class CombatSimUnit(
    val db_col: String,
    val label: String = "",
)
