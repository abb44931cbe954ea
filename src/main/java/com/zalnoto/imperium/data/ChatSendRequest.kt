/*
 * Request body carrying one chat message to send.
 */
package com.zalnoto.imperium.data

data class ChatSendRequest(val message: String)
