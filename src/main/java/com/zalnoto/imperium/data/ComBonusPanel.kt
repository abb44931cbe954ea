/*
 * Holds a count alongside bonus sections; nothing ties count to the number of sections.
 */
package com.zalnoto.imperium.data

data class ComBonusPanel(
    val count: Int = 0,
    val sections: List<ComBonusSection> = emptyList(),
)
