package com.zalnoto.imperium.data

/** Planet-ID einsenden. */
data class PlanetIdRequest(val planet_id: Int)
