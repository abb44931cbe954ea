package com.zalnoto.imperium.data

// ─── Preview ──────────────────────────────────────────────────────────────────
data class RecyclePreview(
    val coords_label: String = "",
    val debris: GalaxyDebris? = null,
    val collectors_available: Int = 0,
    val collector_load: Int = 0,
    val recommended_collectors: Int = 1,
    val count: Int = 1,
    val flight_seconds: Int = 0,
    val fuel_cost: Int = 0,
    val tritium_available: Int = 0,
    val speed_options: List<Int> = emptyList()
)
