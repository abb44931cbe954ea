/*
 * Holds an ID token with its mode, email, username and an optional error.
 */
package com.zalnoto.imperium.vm

data class GoogleStep(
    val idToken: String,
    val mode: String,
    val email: String,
    val username: String,
    val error: String? = null,
)
