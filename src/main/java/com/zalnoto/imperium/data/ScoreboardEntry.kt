package com.zalnoto.imperium.data

// ── Scoreboard (Rang-Liste) ────────────────────────────

data class ScoreboardEntry(
    val rank: Int,
    val id: Int,
    val name: String = "",
    val tag: String = "",
    val points: Int = 0,
    val members: Int = 0,
    val is_me: Boolean = false,
    val is_bot: Boolean = false,
)
