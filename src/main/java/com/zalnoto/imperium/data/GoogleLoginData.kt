/*
 * Carries a Google login result; only step is required, and every other field may be null.
 */
package com.zalnoto.imperium.data

data class GoogleLoginData(
    val step: String,
    val token: String? = null,
    val username: String? = null,
    val user_id: Int? = null,
    val current_planet_id: Int? = null,
    val suggestion: String? = null,
    val email: String? = null,
)
