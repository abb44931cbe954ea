/*
 * Carries a single queue id, under the field name queue_id.
 */
package com.zalnoto.imperium.data

data class QueueIdRequest(val queue_id: Int)
