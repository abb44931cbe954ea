/*
 * Carries one required invite token string with no default value.
 */
package com.zalnoto.imperium.data

data class AllianceJoinRequest(val invite_token: String)
