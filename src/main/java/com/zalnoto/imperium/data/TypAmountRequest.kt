/*
 * Holds a typ string with an amount that defaults to one.
 */
package com.zalnoto.imperium.data

data class TypAmountRequest(
    val typ: String,
    val amount: Int = 1
)
