/*
 * Wraps one box string; Gson writes it as a {"box": ...} object.
 */
package com.zalnoto.imperium.data

data class MailDeleteRequest(val box: String)
