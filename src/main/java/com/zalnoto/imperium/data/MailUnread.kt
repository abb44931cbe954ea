package com.zalnoto.imperium.data

/**
 * There is one unread count per field, and each one defaults to zero.
 */
data class MailUnread(
    val player: Int = 0,
    val system: Int = 0,
    val spy: Int = 0,
    val combat: Int = 0,
    val outbox: Int = 0
)
