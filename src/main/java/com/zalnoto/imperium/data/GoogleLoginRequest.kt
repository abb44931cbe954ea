package com.zalnoto.imperium.data

// ── Google Auth Datenmodelle ─────────────────────────────────────────────────

data class GoogleLoginRequest(
    val id_token: String,
    val username: String? = null,
    val password: String? = null,
    val link_username: String? = null,
)
