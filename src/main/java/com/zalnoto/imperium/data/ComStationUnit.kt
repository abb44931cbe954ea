/*
 * One stationed unit entry: the name is required, while the icon defaults to empty and the count
 * to zero.
 */
package com.zalnoto.imperium.data

data class ComStationUnit(
    val name: String,
    val icon: String = "",
    val count: Int = 0,
)
