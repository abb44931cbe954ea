package com.zalnoto.imperium.data

/** Planet-Übersicht. */
data class PlanetSummary(
    val id: Int,
    val name: String,
    val galaxy: Int,
    val system: Int,
    val position: Int,
    val sort_order: Int,
    val metall: Double,
    val kristall: Double,
    val tritium: Double,
    val is_home: Boolean,
    val is_current: Boolean
)
