/*
 * Pairs a key with a label; both have defaults, so it builds without arguments.
 */
package com.zalnoto.imperium.data

data class WarptunnelAction(
    val key: String = "",
    val label: String = ""
)
