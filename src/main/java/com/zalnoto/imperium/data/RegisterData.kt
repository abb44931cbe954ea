package com.zalnoto.imperium.data

// ─── Register ─────────────────────────────────────────────────────────────────
data class RegisterData(
    val message: String = "",
    val coords: String = "",
    val email_sent: Boolean = false,
    val requires_verification: Boolean = true
)
