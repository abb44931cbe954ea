package com.zalnoto.imperium.data

/** Reihenfolge eines Planeten ändern. */
data class PlanetReorderRequest(val planet_id: Int, val direction: String)
