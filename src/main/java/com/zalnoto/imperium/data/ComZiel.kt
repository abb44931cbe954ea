/*
 * Holds three integer coordinates plus a name, which default to zero and empty.
 */
package com.zalnoto.imperium.data

data class ComZiel(
    val x: Int = 0,
    val y: Int = 0,
    val z: Int = 0,
    val name: String = "",
)
