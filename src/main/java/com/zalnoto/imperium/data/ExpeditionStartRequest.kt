package com.zalnoto.imperium.data

// Запрос на запуск экспедиций: координаты цели и параметры миссий.
data class ExpeditionStartRequest(
    val row: String, val sector: Int, val col: Int,
    val stay_hours: Int = 1, val ships_per_mission: Int = 1,
    val mission_count: Int = 1, val flight_speed_pct: Int? = 100,
)
