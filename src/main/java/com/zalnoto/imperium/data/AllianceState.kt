/*
 * Holds a player's alliance view: membership flag, alliance details, members, chat and
 * permissions.
 */
package com.zalnoto.imperium.data

data class AllianceState(
    val in_alliance: Boolean = false,
    val alliance: AllianceInfo? = null,
    val members: List<AllianceMember> = emptyList(),
    val chat: List<AllianceChatMessage> = emptyList(),
    val permissions: AlliancePermissions = AlliancePermissions(),
)
