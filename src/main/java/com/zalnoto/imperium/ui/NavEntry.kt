package com.zalnoto.imperium.ui

/**
 * Data-class equality covers all five fields; entries sharing only key are unequal.
 */
data class NavEntry(val key: String, val label: String, val short: String, val icon: String, val group: String)
