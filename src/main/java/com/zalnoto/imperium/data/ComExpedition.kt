/*
 * Requires id, status and ankunft_ts; cancelable defaults to false, while coords_label and ziel
 * may be null.
 */
package com.zalnoto.imperium.data

data class ComExpedition(
    val id: Int,
    val status: String,
    val ankunft_ts: Long,
    val schiff_anzahl: Int = 0,
    val cancelable: Boolean = false,
    val coords_label: String? = null,
    val ziel: ComZiel? = null,
)
