/*
 * Immutable value record for one mission, compared field by field.
 */
package com.zalnoto.imperium.data

/**
 * Only id, typ, status and ankunft_ts lack defaults; other fields default to null, false or zero.
 */
data class ComMission(
    val id: Int,
    val typ: String,
    val status: String,
    val ankunft_ts: Long,
    val ziel: ComZiel? = null,
    val start_name: String? = null,
    val cancelable: Boolean = false,
    val status_label: String? = null,
    val phase_label: String? = null,
    val is_return: Boolean = false,
    val target_label: String? = null,
    val start_label: String? = null,
    val fleet_line: String? = null,
    val travel_seconds: Int = 0,
    val collect_seconds: Int = 0,
)
