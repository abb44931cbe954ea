/*
 * Wraps a form for a simulation request; unlike the form types, form has no default and must be
 * supplied.
 */
package com.zalnoto.imperium.data

data class CombatSimulateRequest(
    val form: CombatSimFormDto,
)
