/*
 * Archived expedition record; only id is required, and it has no status, arrival time or cancel
 * flag.
 */
package com.zalnoto.imperium.data

data class ExpeditionArchiveEntry(
    val id: Int,
    val target_label: String = "",
    val start_name: String = "",
    val ships: Int = 0,
    val ship_loss: Int = 0,
    val loot_m: Int = 0,
    val loot_k: Int = 0,
    val loot_t: Int = 0,
    val message: String = ""
)
