/*
 * Holds the chat message list and latest_id, defaulting to empty and zero.
 */
package com.zalnoto.imperium.data

data class ChatState(
    val messages: List<ChatMessage> = emptyList(),
    val latest_id: Int = 0,
)
