/*
 * Research data: snapshot is required; technologies default empty, queue null.
 */
package com.zalnoto.imperium.data

data class ResearchState(
    val snapshot: ResourceSnapshot,
    val technologies: List<TechInfo> = emptyList(),
    val queue: QueueInfo? = null,
    val queue_busy: Boolean = false,
)
