package com.zalnoto.imperium.data

// ============================================================
// TheZalnoTo — Datenklassen
// ============================================================

data class RegisterRequest(
    val username: String,
    val email: String,
    val password: String,
    val password_confirm: String,
)
