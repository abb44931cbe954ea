/*
 * Immutable value record for one incoming threat, compared field by field.
 */
package com.zalnoto.imperium.data

/**
 * Only id, typ and status lack defaults; the rest default to empty or zero.
 */
data class ComIncomingThreat(
    val id: Int,
    val typ: String,
    val status: String,
    val attacker_name: String = "",
    val target_label: String = "",
    val origin_line: String = "",
    val fleet_line: String = "",
    val ankunft_ts: Long = 0,
)
