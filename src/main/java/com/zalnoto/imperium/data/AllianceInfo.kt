/*
 * Holds alliance details where every field defaults to zero or empty, so all are optional.
 */
package com.zalnoto.imperium.data

data class AllianceInfo(
    val id: Int = 0,
    val name: String = "",
    val tag: String = "",
    val about_text: String = "",
    val founder_id: Int = 0
)
