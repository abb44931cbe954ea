/*
 * Names the member to remove by numeric id, which is required and has no default.
 */
package com.zalnoto.imperium.data

data class AllianceKickRequest(val member_id: Int)
