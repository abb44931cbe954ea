/*
 * Immutable bundle of target coordinates, spy preview and speed percentage, defaulting to 100.
 */
package com.zalnoto.imperium.vm

import com.zalnoto.imperium.data.SpyPreview

data class SpyDialogState(val sector: Int, val y: Int, val z: Int, val preview: SpyPreview, val speedPct: Int = 100)
