/*
 * Pairs a section title with its rows, which default to an empty list.
 */
package com.zalnoto.imperium.data

data class ComBonusSection(val title: String, val rows: List<ComBonusRow> = emptyList())
