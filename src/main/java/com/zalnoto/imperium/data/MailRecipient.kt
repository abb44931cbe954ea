package com.zalnoto.imperium.data

/** Mail-Empfänger. */
data class MailRecipient(
    val id: Int,
    val username: String,
    val ally_tag: String = ""
)
