/*
 * Request body carrying one alliance chat message.
 */
package com.zalnoto.imperium.data

data class AllianceChatRequest(val message: String)
