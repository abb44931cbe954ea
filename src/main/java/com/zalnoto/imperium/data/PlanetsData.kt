/*
 * Bundles the current and home planet ids with the current planet's detail and a list of planet
 * summaries.
 */
package com.zalnoto.imperium.data

data class PlanetsData(
    val current_planet_id: Int,
    val home_planet_id: Int,
    val current_planet: PlanetDetail,
    val planets: List<PlanetSummary>
)
