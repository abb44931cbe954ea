/*
 * Holds one chat entry: id is required, and the other fields default to empty or false.
 */
package com.zalnoto.imperium.data

data class AllianceChatMessage(
    val id: Int,
    val username: String = "",
    val message: String = "",
    val timestamp: String = "",
    val is_me: Boolean = false
)
