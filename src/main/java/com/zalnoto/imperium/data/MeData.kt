package com.zalnoto.imperium.data

/**
 * Only user_id, username and current_planet_id have no defaults, so callers must always supply
 * them.
 */
data class MeData(
    val user_id: Int, val username: String, val current_planet_id: Int,
    val ally_tag: String? = null, val user_online: Int = 0,
    val online: Boolean = true, val expire_timestamp: Long = 0L,
    val logout_in_seconds: Int = 0, val session_expired: Boolean = false
)
