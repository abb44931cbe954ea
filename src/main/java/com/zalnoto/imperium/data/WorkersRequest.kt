/*
 * Immutable request carrying a worker typ and amount, with action defaulting to "add".
 */
package com.zalnoto.imperium.data

data class WorkersRequest(
    val typ: String,
    val amount: Int,
    val action: String = "add",
)
