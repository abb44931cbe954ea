/*
 * Pairs a message with a user_id; both have defaults, so no-argument construction works.
 */
package com.zalnoto.imperium.data

data class VerifyData(
    val message: String = "",
    val user_id: Int = 0
)
