/*
 * Request body carrying the token of a verification link.
 */
package com.zalnoto.imperium.data

data class VerifyRequest(val token: String)
