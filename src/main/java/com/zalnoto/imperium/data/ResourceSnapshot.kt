/*
 * Resource counts default to zero; server_time is null unless given.
 */
package com.zalnoto.imperium.data

data class ResourceSnapshot(
    val metall: Long = 0,
    val kristall: Long = 0,
    val tritium: Long = 0,
    val freie_drohnen: Int = 0,
    val server_time: String? = null,
)
