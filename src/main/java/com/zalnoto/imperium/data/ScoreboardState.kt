/*
 * Holds entries and title; view and dim default "total", audience "all".
 */
package com.zalnoto.imperium.data

data class ScoreboardState(
    val view: String = "total",
    val dim: String = "total",
    val audience: String = "all",
    val title: String = "",
    val entries: List<ScoreboardEntry> = emptyList(),
)
