/*
 * Describes one member: id is required, and the other fields default to empty or false.
 */
package com.zalnoto.imperium.data

data class AllianceMember(
    val id: Int,
    val username: String = "",
    val rank: String = "",
    val is_online: Boolean = false
)
