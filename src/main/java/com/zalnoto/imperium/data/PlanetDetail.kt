package com.zalnoto.imperium.data

/** Einzelner Planet mit allen Ressourcen-Werten. */
data class PlanetDetail(
    val id: Int,
    val name: String,
    val galaxy: Int,
    val system: Int,
    val position: Int,
    val metall: Double,
    val kristall: Double,
    val tritium: Double,
    val drohne: Int = 0,
    val drohnen_im_einsatz: Int = 0
)
