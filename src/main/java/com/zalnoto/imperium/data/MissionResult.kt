package com.zalnoto.imperium.data

/** Ergebnis einer gesendeten Mission. */
data class MissionResult(
    val mission_id:  Int     = 0,
    val arrival_at:  String? = null,
    val travel_seconds: Int  = 0,   // Reisedauer in Sekunden
    val fuel_cost:   Int     = 0
)
