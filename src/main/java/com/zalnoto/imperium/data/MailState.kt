package com.zalnoto.imperium.data

/**
 * Starts on the "player" box with zero unread counts, no messages, and a null detail.
 */
data class MailState(
    val box: String = "player",
    val unread: MailUnread = MailUnread(),
    val messages: List<MailListItem> = emptyList(),
    val detail: MailListItem? = null
)
