/*
 * Holds a session token with its expiry, plus user and planet ids.
 */
package com.zalnoto.imperium.data

data class LoginData(
    val token: String,
    val expires_at: String,
    val user_id: Int,
    val username: String,
    val current_planet_id: Int
)
