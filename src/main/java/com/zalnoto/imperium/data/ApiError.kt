package com.zalnoto.imperium.data

/**
 * code is what the app tests (UNAUTHORIZED, SESSION_EXPIRED); message is shown to the player.
 */
data class ApiError(val code: String? = null, val message: String = "")
