package com.zalnoto.imperium.data

// Anzahl der Warp-Baumeister, die für den Abriss eingesetzt werden.
data class WarptunnelDismantleRequest(val warp_builders: Int = 1)
