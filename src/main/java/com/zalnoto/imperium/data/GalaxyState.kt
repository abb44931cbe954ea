package com.zalnoto.imperium.data

// ── Galaxy-Map-Datenmodelle ──────────────────────────────────────────────────

data class GalaxyState(
    val sector: Int, val sector_max: Int = 100,
    val home_sector: Int = 1,
    val current_planet_id: Int = 0,
    val cells: List<GalaxyCell> = emptyList(),
)
