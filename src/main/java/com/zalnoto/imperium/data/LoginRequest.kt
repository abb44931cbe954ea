/*
 * Login request body with username and password.
 */
package com.zalnoto.imperium.data

data class LoginRequest(val username: String, val password: String)
