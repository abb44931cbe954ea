/*
 * Holds one count, which defaults to one when the caller omits it.
 */
package com.zalnoto.imperium.data

data class AgentStationRequest(val count: Int = 1)
