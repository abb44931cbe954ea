/*
 * Holds five permission flags, each defaulting to false when not supplied.
 */
package com.zalnoto.imperium.data

data class AlliancePermissions(
    val can_create: Boolean = false,
    val can_edit_about: Boolean = false,
    val can_invite: Boolean = false,
    val can_kick: Boolean = false,
    val can_leave: Boolean = false
)
