package com.zalnoto.imperium.data

// ── Экспедиции ───────────────────────────────────────────────────────────────

data class ExpeditionsState(
    val planet: ExpeditionPlanetInfo? = null,
    val max_slots: Int = 5, val active_count: Int = 0, val slots_left: Int = 0,
    val default_target: CoordsParts = CoordsParts(),
    val active: List<ExpeditionActive> = emptyList(),
    val archive: List<ExpeditionArchiveEntry> = emptyList(),
    val archive_page: Int = 1, val archive_pages: Int = 1, val archive_total: Int = 0,
    val speed_options: List<Int> = emptyList(),
)
