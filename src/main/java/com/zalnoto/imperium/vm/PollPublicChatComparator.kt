/*
 * compareValues accepts any Comparable id and puts null values before non-null ones.
 */
package com.zalnoto.imperium.vm

import com.zalnoto.imperium.data.ChatMessage

/** Sortiert Chat-Nachrichten aufsteigend nach ID. */
class PollPublicChatComparator : Comparator<ChatMessage> {
    override fun compare(a: ChatMessage, b: ChatMessage): Int = compareValues(a.id, b.id)
}
