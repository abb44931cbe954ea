/*
 * Request body naming the user to invite into an alliance.
 */
package com.zalnoto.imperium.data

data class AllianceInviteRequest(val username: String)
