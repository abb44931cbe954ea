/*
 * Carries a single known flag that defaults to true when omitted.
 */
package com.zalnoto.imperium.data

data class WarptunnelMarkKnownRequest(val known: Boolean = true)
