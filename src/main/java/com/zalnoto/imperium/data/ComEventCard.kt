/*
 * Describes an event card by key and title; it is inactive by default, and label and end_ts may be
 * null.
 */
package com.zalnoto.imperium.data

data class ComEventCard(
    val key: String,
    val title: String,
    val active: Boolean = false,
    val label: String? = null,
    val end_ts: Long? = null,
    val extra_count: Int = 0,
)
