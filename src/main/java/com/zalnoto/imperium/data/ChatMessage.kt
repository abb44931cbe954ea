/*
 * One chat message with sender names, text, timestamp and an own-message flag.
 */
package com.zalnoto.imperium.data

data class ChatMessage(
    val id: Int,
    val username: String = "",
    val display_name: String = "",
    val message: String = "",
    val timestamp: String = "",
    val is_me: Boolean = false,
)
