/*
 * One navigation entry. badgeKey stays null when the entry has no badge count.
 */
package com.zalnoto.imperium.vm

data class GameNavItem(
    val key: String,
    val label: String,
    val emoji: String,
    val category: String,
    val badgeKey: String? = null,
)
