package com.zalnoto.imperium.data

/**
 * Every field has a default, so a request can set only some fields; the rest are zero or empty.
 */
data class MailSendRequest(
    val receiver_id: Int = 0,
    val receiver_name: String = "",
    val subject: String = "",
    val body: String = ""
)
