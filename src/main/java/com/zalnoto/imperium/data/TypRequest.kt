/*
 * Carries only a required typ string, with no amount or default.
 */
package com.zalnoto.imperium.data

data class TypRequest(
    val typ: String
)
