/*
 * Holds debris amounts per resource plus a total, each defaulting to zero.
 */
package com.zalnoto.imperium.data

data class GalaxyDebris(
    val metall: Int = 0,
    val kristall: Int = 0,
    val total: Int = 0,
)
