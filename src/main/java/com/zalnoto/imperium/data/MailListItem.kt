package com.zalnoto.imperium.data

/** Mail-Liste. */
data class MailListItem(
    val id: Int,
    val subject: String = "",
    val preview: String = "",
    val peer_label: String = "",
    val timestamp: String = "",
    val read: Boolean = false,
    val is_system: Boolean = false,
    val body: String? = null,
    val body_html: String? = null,
    val body_is_html: Boolean = false,
    val has_combat_simulator: Boolean = false,
    val report_type: String? = null,
    val can_reply: Boolean = false,
    val reply_to_id: Int = 0
)
