/*
 * Immutable value that bundles one resource snapshot with planet, mission, threat, fleet, bonus
 * and queue data; only the snapshot must be given.
 */
package com.zalnoto.imperium.data

data class ComState(
    val snapshot: ResourceSnapshot,
    val planet_name: String = "",
    val missions: List<ComMission> = emptyList(),
    val expeditions: List<ComExpedition> = emptyList(),
    val incoming_threats: List<ComIncomingThreat> = emptyList(),
    val event_cards: List<ComEventCard> = emptyList(),
    val stationed_fleet: List<ComStationUnit> = emptyList(),
    val stationed_defense: List<ComStationUnit> = emptyList(),
    val bonuses: ComBonusPanel? = null,
    val queues: Map<String, QueueInfo> = emptyMap(),
    val mission_count: Int = 0,
)
