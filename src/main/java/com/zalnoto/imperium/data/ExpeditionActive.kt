/*
 * Describes one active expedition; only id and status are required, and other fields default to
 * zero, empty or false.
 */
package com.zalnoto.imperium.data

data class ExpeditionActive(
    val id: Int,
    val status: String,
    val target_label: String = "",
    val ships: Int = 0,
    val ship_loss: Int = 0,
    val loot_m: Int = 0,
    val loot_k: Int = 0,
    val loot_t: Int = 0,
    val message: String = "",
    val ankunft_ts: Long = 0,
    val cancelable: Boolean = false
)
