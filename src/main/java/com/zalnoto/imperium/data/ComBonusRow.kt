package com.zalnoto.imperium.data

/**
 * One active bonus: what it affects and its value as the server formats it.
 */
data class ComBonusRow(val label: String = "", val value: String = "")
